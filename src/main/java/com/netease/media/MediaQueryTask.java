/*
 * Background task that runs MediaUtils.queryVideos off the main thread and hands the full list to
 * an optional listener on the main thread. Per-video events go out through the EventSinkQueue
 * while the query is still running, so the listener only ever sees the complete list.
 */
package com.netease.media;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class MediaQueryTask extends AsyncTask<Void, Void, List<MediaInfo>> {
    public interface MediaQueryListener {
        void onResult(List<MediaInfo> mediaList);
    }

    private Context context;
    private ContentResolver resolver;
    private long lastId;

    private MediaQueryListener listener;
    private EventSinkQueue callback;

    public MediaQueryTask(Context context, long lastId, MediaQueryListener listener,
                          EventSinkQueue callback) {
        this.context = context;
        // The resolver is taken at construction, so the context must be non-null here.
        this.resolver = context.getContentResolver();
        this.lastId = lastId;

        this.listener = listener;
        this.callback = callback;
    }

    @Override
    protected List<MediaInfo> doInBackground(Void... voids) {
        return queryMedia();
    }

    @Override
    protected void onPostExecute(List<MediaInfo> result) {
        deliverResult(result);
    }

    protected List<MediaInfo> queryMedia(Void... voids) {
        return MediaUtils.queryVideos(context, resolver, lastId, callback);
    }

    /**
     * Nothing happens when the result or the listener is null. MediaPlugin always passes a null
     * listener.
     */
    protected void deliverResult(List<MediaInfo> result) {
        super.onPostExecute(result);
        if (result == null || listener == null) {
            return;
        }
        listener.onResult(result);
    }
}
