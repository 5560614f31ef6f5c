/*
 * Wraps one shared Gson instance. It turns objects into JSON text, and JSON text into beans or
 * into maps keyed by strings or by integers.
 */
package com.velrezo.baselib.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON helpers over Gson. Maps keep the key order of the JSON text.
 */
public class GsonTools {

    /**
     * Gson instances are thread-safe, so this one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    public static String beanToJson(Object bean) {
        return gson.toJson(bean);
    }

    /**
     * Null or empty text gives null.
     */
    public static <T> T getBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * {"无":"0","有":"1"} gives a map of those pairs in that order. Null or empty text gives null.
     */
    public static Map<String, String> getMap(String json) {
        // The anonymous TypeToken subclass keeps the full generic type, which a plain Map.class
        // would lose; Gson needs that type to build the map with String values.
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * {"0":"Neutral","1":"Drive"} gives {0=Neutral, 1=Drive}: the keys are read as decimal
     * numbers. Null or empty text gives null.
     */
    public static Map<Integer, String> getIntStrMap(String json) {
        return gson.fromJson(json, new TypeToken<Map<Integer, String>>() {
        }.getType());
    }
}
