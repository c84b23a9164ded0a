/*
 * Base class for tests that drive the started program's HTTP endpoints through MockMvc. It reads
 * responses with fastjson. Before each test it empties every cache. Helpers send GET and JSON POST
 * requests and return the parsed body, or the root-cause message of a request that throws.
 * withSetting puts one property in front of the environment for the length of a block and then
 * removes it.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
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
    /**
     * A fixed GUID constant that subclass tests can use in requests.
     */
    protected static final String DASC_APP = "43972DD7-CF57-46AF-9D60-CED094C9E738";

    @Autowired
    protected MockMvc mvc;

    @Autowired
    CacheManager cacheManager;

    @Autowired
    ConfigurableEnvironment environment;

    /**
     * Unlike Runnable, this lets a lambda body throw checked exceptions from MockMvc calls.
     */
    protected interface Body {
        void run() throws Exception;
    }

    @BeforeEach
    void clearCaches() {
        // The test transaction's rollback undoes rows but not cache entries. Clearing every cache
        // keeps values from an earlier test's data out of the next test.
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    protected JSONObject call(RequestBuilder request) throws Exception {
        // Parses the body whatever the status code. A body that is not a JSON object makes parsing
        // fail.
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
        // MockMvc rethrows an exception that escapes request handling, often wrapped. The loop
        // follows getCause down to the innermost exception.
        try {
            mvc.perform(request);
        } catch (Exception e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            return cause.getMessage();
        }
        // Reached when perform returns normally. An error status without a thrown exception
        // therefore counts as "did not fail".
        throw new AssertionError("the request did not fail");
    }

    protected String postFailure(String url, Object body) {
        return failure(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    /**
     * Sets only the login name. Every other CurrentAction property keeps its default.
     */
    protected static CurrentAction action(String login) {
        CurrentAction action = new CurrentAction();
        action.setCurrentUserLoginName(login);
        return action;
    }

    /**
     * Runs the body with one setting changed; the strategy settings are read at each call.
     */
    protected void withSetting(String name, String value, Body body) throws Exception {
        // addFirst gives this source precedence over every other property source.
        environment.getPropertySources().addFirst(new MapPropertySource("test", Collections.singletonMap(name, value)));
        try {
            body.run();
        } finally {
            // Runs in finally, so the setting is gone even when the body throws.
            environment.getPropertySources().remove("test");
        }
    }
}
