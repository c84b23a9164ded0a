package com.melnelor.dasc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.transaction.annotation.Transactional;

/**
 * The started program against the seed (data.sql); each test rolls back.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
public abstract class DascTestSupport {
    protected static final String DASC_APP = "43972DD7-CF57-46AF-9D60-CED094C9E738";

    @Autowired
    protected MockMvc mvc;

    @Autowired
    CacheManager cacheManager;

    @BeforeEach
    void clearCaches() {
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    protected JSONObject call(RequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    protected JSONObject get(String url) throws Exception {
        return call(MockMvcRequestBuilders.get(url));
    }

    /**
     * POSTs the body as JSON.
     */
    protected JSONObject post(String url, Object body) throws Exception {
        return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    /**
     * The message of the exception the request ends with.
     */
    protected String failure(RequestBuilder request) {
        try {
            mvc.perform(request);
        } catch (Exception e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            return cause.getMessage();
        }
        throw new AssertionError("the request did not fail");
    }

    protected String postFailure(String url, Object body) {
        return failure(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }
}
