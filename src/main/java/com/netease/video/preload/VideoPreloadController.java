/*
 * Preloads the opening segments of HLS videos into a disk cache on a dedicated background thread.
 * initCache must run first: it starts the thread, creates an LRU-evicting cache in the video cache
 * directory and reports it to the static listener. preload then builds an OkHttp-backed downloader
 * helper over that cache and posts one task per m3u8 URL to the thread, where cacheM3u8 runs an
 * HlsSegmentDownloader. Calls to preload made while no cache exists are ignored.
 */
package com.netease.video.preload;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.netease.cm.core.CoreContext;
import com.netease.cm.core.log.CoreLog;
import com.netease.cm.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class VideoPreloadController {

    private HandlerThread handlerThread;
    private Cache cache;
    private Handler handler;
    /**
     * Static, so a listener set before any controller exists still receives the cache.
     */
    private static CacheListener listener;
    private static String userAgent;
    public static void setListener(CacheListener listener) {
        VideoPreloadController.listener = listener;
    }

    public VideoPreloadController() {
        // Created here but started only in initCache; handler stays null until then.
        handlerThread = new HandlerThread("preload_thread");
    }

    public String initCache(int cacheMaxSize) {
        // initCache can run only once per controller, because starting the thread again throws
        // IllegalThreadStateException.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        File cacheDir = VideoCacheDir.getCacheDir(CoreContext.get());
        boolean dirReady = true;
        if(!cacheDir.exists()){
            // mkdir creates only the last directory, so a missing parent leaves dirReady false and
            // no cache is made.
            dirReady = cacheDir.mkdir();
        }
        if(dirReady){
            // cacheMaxSize is a byte limit for the evictor; as an int it cannot exceed
            // 2,147,483,647.
            cache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(cacheMaxSize));
            if(listener != null){
                listener.onCacheCreated(cache);
            }
        }

        // Null tells the caller no cache exists; later preload calls then return early.
        return dirReady ? cacheDir.getAbsolutePath() : null;
    }

    private boolean isM3u8Url(String url) {
        if (StringUtils.isNotEmpty(url)) {
            // Matches only text that ends in m3u8, so "a.m3u8?t=1" is skipped.
            return url.toLowerCase().endsWith("m3u8");
        } else {
            return false;
        }
    }

    public void preload(List<String> m3u8Urls, int segmentCount) {
        // A segmentCount of 0 is rejected here, while a negative one reaches HlsSegmentDownloader
        // and means every segment.
        if(m3u8Urls == null || m3u8Urls.size() == 0 || segmentCount == 0){
            return;
        }

        if(cache == null){
            return;
        }

        // One data-source factory and one helper are shared by all downloads started in this call.
        DataSource.Factory httpDataSourceFactory = new OkHttpDataSourceFactory(createHttpClient(),userAgent,null);
        DownloaderConstructorHelper constructorHelper = new DownloaderConstructorHelper(cache, httpDataSourceFactory,
                null, null, null);

        for(String url : m3u8Urls){
            if(isM3u8Url(url)){
                // Posted to the single preload thread, so the URLs download one after another in
                // list order.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            cacheM3u8(url,segmentCount,constructorHelper);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void cacheM3u8(String url, int segmentCount, DownloaderConstructorHelper helper) throws IOException, InterruptedException {
        if(helper == null){
            return;
        }
        try{
            CoreLog.log("VideoPreloadController","cacheM3u8Source url :" + url +"; segmentCount:" + segmentCount);
            Uri uri = Uri.parse(url);
            HlsSegmentDownloader segmentDownloader = new HlsSegmentDownloader(uri, helper,segmentCount);
            // download blocks this thread until the planned segments are cached; the null listener
            // means no progress is reported.
            segmentDownloader.download(null);
        }catch (Error err){
            // Errors are caught here and exceptions in the posted runnable, so one failing URL
            // does not end the preload thread or the downloads queued after it.
            err.printStackTrace();
        }
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder newBuilder = new  OkHttpClient.Builder();

        // all three timeouts of the client are set to 15 seconds
        newBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).writeTimeout(15000, TimeUnit.MILLISECONDS);
        return newBuilder.build();
    }

    /**
     * cache 生成监听
     */
    public interface CacheListener {
        void onCacheCreated(Cache cache);
    }
}
