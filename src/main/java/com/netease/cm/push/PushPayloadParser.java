package com.netease.cm.push;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushPayloadParser {
    /**
     * Copies top-level keys only; nested objects and arrays stay JSON text. Null or malformed
     * input gives an empty map, never null.
     */
    static Map<String, Object> parseJson(String json) {
        Map<String, Object> data = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keyIterator = object.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object value = object.get(key);
                // The channel codec takes no JSON types: nested values go on as their JSON text.
                data.put(key, value == JSONObject.NULL ? null : value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
