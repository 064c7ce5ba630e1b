/*
 * Parses one preload entry from JSON into a date string and a list of resource strings. The entry
 * is exposed only through toString, which starts with blank lines for log output. A parse error is
 * logged and leaves the fields as far as parsing got.
 */
package com.netease.newad.bo;

import java.util.ArrayList;
import java.util.List;

import com.netease.newad.device.AdLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreloadItem {

    private static final String TAG = "com.netease.newad.bo.i";

    private String date = "";

    private List<String> resources;

    public PreloadItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // optString gives an empty string when the key is missing, so a missing date still
                // replaces the default with "".
                setDate(jsonObject.optString("date"));

                JSONArray resourcesArray = jsonObject.optJSONArray("resources");
                // Without a resources array the list stays null, and toString prints it as null.
                if (resourcesArray != null) {
                    List<String> resources = new ArrayList<>();
                    for (int i = 0; i < resourcesArray.length(); i++) {
                        resources.add(resourcesArray.optString(i));
                    }
                    setResources(resources);
                }
            } catch (Exception e) {
                AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-PreloadItem方法-Exception-", e);
            }
        }
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setResources(List<String> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "\r\n\r\nPreloadItem{" +
                "date='" + date + '\'' +
                ", resources=" + resources +
                '}';
    }
}
