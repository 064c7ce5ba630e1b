package com.netease.cm.push;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PushPayloadParser {
    /**
     * Copies top-level keys only; nested values stay JSONObject or JSONArray. Null or malformed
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
                data.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
