package com.synedex.ecarvideocall.call.utils;

import com.alibaba.fastjson.JSON;
import com.synedex.ecarvideocall.call.log.LogUtil;

public class JsonParsingUtils {

    /**
     * The object that json describes, or null when it can't be parsed.
     */
    public static <T> T jsonToObjectForFastJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogUtil.e("JsonParsingUtils", e.toString());
            return null;
        }
    }
}
