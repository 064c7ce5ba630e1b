/*
 * Each upload started by NosUploadPlugin gets its own instance, built around that upload's buffer.
 * Every map it sends names the event and adds the file path or error text as strings when they are
 * present.
 */
package com.netease.nos.flutter;

import com.netease.cloud.nos.android.b.b_2;
import com.netease.cloud.nos.android.b.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns upload callbacks into maps with an "event" key and sends them through the upload's own
 * EventBuffer.
 */
public class NosProgressListener implements c {

    /**
     * Shared with the upload's event channel handler, so events sent before Flutter listens are
     * held there.
     */
    EventBuffer eventBuffer;

    public NosProgressListener(EventBuffer eventBuffer) {
        this.eventBuffer = eventBuffer;
    }

    @Override
    public void a(Object userData, long uploadedBytes, long totalBytes) {
        // Progress is a percentage computed in double arithmetic: 512 of 2048 bytes gives 25.0. A
        // totalBytes of zero yields Infinity or NaN rather than an exception.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", "onProcess");
        map.put("progress", (uploadedBytes * 100.0 / totalBytes));
        if (userData != null) {
            map.put("filePath", userData.toString());
        }
        eventBuffer.success(map);
    }

    @Override
    public void b(b_2 response) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", "onFailure");
        // Each key is added only when its source is non-null. A null response, as sent when an
        // upload can't be created, gives a map holding just the event name.
        if(response != null && response.a() != null){
            map.put("filePath", response.a().toString());
        }
        if(response != null && response.c() != null){
            map.put("exception", response.c().toString());
        }
        eventBuffer.success(map);
    }

    @Override
    public void c(b_2 response) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", "onCanceled");
        if(response != null && response.a() != null){
            map.put("filePath", response.a().toString());
        }
        eventBuffer.success(map);
    }

    /**
     * Sends nothing, and the two context strings are ignored.
     */
    @Override
    public void a(Object userData, String oldUploadContext, String newUploadContext) {

    }

    @Override
    public void a(b_2 response) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", "onSuccess");
        if(response != null && response.a() != null){
            map.put("filePath", response.a().toString());
        }
        eventBuffer.success(map);
    }
}
