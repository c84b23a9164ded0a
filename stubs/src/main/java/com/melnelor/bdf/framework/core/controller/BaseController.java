// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.framework.core.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.result.Result;

import org.apache.commons.lang3.StringUtils;

public class BaseController {

    protected String success() {
        return success(null);
    }

    protected String success(Object data) {
        return JSON.toJSONString(new Result(true, data), SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * With isJson the data is a JSON text that is embedded as it is.
     */
    protected String success(Object data, boolean isJson) {
        if (isJson) {
            String text = (String) data;
            return success(StringUtils.isBlank(text) ? null : JSON.parse(text));
        }
        return success(data);
    }
}
