package com.fenvatro.network;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the backend's JSON into beans with fastjson.
 */
public class FastJsonUtils {

    public static <T> T getSingleBean(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    /** The array as a list that callers may change (an ArrayList). */
    public static <T> List<T> getBeanList(String json, Class<T> cls) {
        List<T> list = JSON.parseArray(json, cls);
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }
}
