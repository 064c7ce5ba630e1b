/*
 * Process-wide entry point of the ad SDK, reached through a lazily created singleton. init runs
 * its setup only on its first call that passes the context check. That setup stores the context,
 * initializes AdConfig and logging, and writes app, user, channel, tracking and device settings
 * into AdConfig. It then starts OAID collection and may send device identifiers, at most once per
 * 24 hours. createAdFetch builds checked AdFetch objects for single requests. preload sends the
 * app ID and version stored by init and reports media grouped by type. The other setters forward
 * settings to AdConfig, AdLog, MmaTracker and HttpClientFactory.
 */
package com.netease.newad;

import android.content.Context;

import com.netease.newad.bo.PreloadItem;
import com.netease.newad.callback.AdGroupListener;
import com.netease.newad.callback.AdLoadListener;
import com.netease.newad.callback.ResultListener;
import com.netease.newad.cache.AdCache;
import com.netease.newad.comm.net.http.HttpClientFactory;
import com.netease.newad.config.AdConfig;
import com.netease.newad.data.AdDataConverter;
import com.netease.newad.data.PermissionUtils;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.DeviceInfo;
import com.netease.newad.monitor.MmaTracker;
import com.netease.newad.request.DeviceInfoRequestTask;
import com.netease.newad.request.PreloadRequestTask;
import com.netease.newad.response.AdListResponse;
import com.netease.newad.response.AdResponse;
import com.netease.oaid.OaidCallback;
import com.netease.oaid.OaidManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * @DESCRIPTION: 广告对外接口类，实现类的单例化
 */
public class AdManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdManager instance = null;
    public static boolean enabled;
    /**
     * Static guard so that init's setup runs once per process. It is cleared only after the
     * context check passes.
     */
    private static boolean firstInit = true;
    /**
     * Static, so setAppVersion and getAppVersion work without the instance. preload sends this
     * value as "appversion".
     */
    private static String appVersion = "";
    private Context context;

    private AdManager(){

    }

    public static AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // A null context is ignored, so an existing context is never replaced by null.
        if(context != null){
            this.context = context;
        }
    }

    public AdFetch createAdFetch(Map<String, String>  params, AdLoadListener callback) {
        return createAdFetchWithCache(params, callback, false);
    }

    public AdFetch createAdFetchWithCache(Map<String, String>  params, AdLoadListener callback, boolean cacheEnabled){
        // Returns null when params has no non-empty category or location, when params itself is
        // null, or on any other exception. A missing province or city becomes an empty string. The
        // cacheEnabled flag here only adds the Wi-Fi list and cell info as request extras. Whether
        // results are written to AdCache is decided later, by the flag passed to
        // AdFetch.loadServerAd.
        try {
            String category = params.get("category");
            String location = params.get("location");
            String province = params.get("province");
            String city = params.get("city");

            if (CommonUtils.isEmpty(category)) {
                AdLog.warn("[AD_DATAHANDLING]_#BUILD#_AdManager-getAdFetch方法-参数category为空！");
                return null;
            }
            if (CommonUtils.isEmpty(location)) {
                AdLog.warn("[AD_DATAHANDLING]_#BUILD#_AdManager-getAdFetch方法-参数location为空！");
                return null;
            }
            if (province == null) {
                province = "";
            }
            if (city == null) {
                city = "";
            }
            final AdFetch adFetch = new AdFetch(category, location, province, city, callback);
            if (cacheEnabled) {
                adFetch.setExtraJsonArray(AdDataConverter.toJsonArray(AdDataConverter.getWifiInfoList(getContext())));
                adFetch.setExtraJsonObject(AdDataConverter.toJsonObject(AdDataConverter.getCellInfo(getContext())));
            }
            return adFetch;

        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdManager-getAdFetch方法-Exception-", e);
        }
        return null;
    }

    public void removeAdCache(final String category, final String location){
        // Removes cached slots on a background thread, so the cache may still hold them when this
        // method returns. location is a comma-separated list: "a,b" removes (category, a) and
        // (category, b). A null location throws inside the thread and is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] locationSplits = location.split(",");
                    if (locationSplits.length > 0) {
                        for (String locationSplit : locationSplits) {
                            AdLog.info("[AD_DATAHANDLING]_#CACHE#_AdManager-removeAdCache方法-Category = " + category + "-Location = " + locationSplit);
                            AdCache.remove(category, locationSplit);
                        }
                    }
                } catch (Exception e) {
                    AdLog.error("[AD_DATAHANDLING]_#CACHE#_AdManager-removeAdCache方法-Exception-", e);
                }
            }
        }).start();
    }

    public void setUrs(String ursKey){
        try {
            AdConfig.setUrs(ursKey);
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdManager-setURS方法-Exception-", e);
        }
    }

    public void setTrackingInfo(String trackingAppId, String trackingSlotId, int trackingType, String trackingPkg){
        AdConfig.setTrackingInfo(trackingAppId, trackingSlotId, trackingType, trackingPkg);
    }

    /**
     * 广告sdk初始化入口
     * @param context         上下文
     * @param appId           广告媒体ID
     * @param logEnabled      是否开启log
     * @param ursKey          URS
     * @param appVersion      应用版本
     * @param channelId       应用渠道号
     *
     * ***************mma监测************************    
     * @param trackingAppId   监测ID
     * @param trackingSlotId  监测位ID
     * @param trackingType    监测类型
     * @param trackingPkg     包名
     *
     * ***************广告sdk初始化参数添加***********************
     * @param deviceId  设备id
     * @param secret    appSecret
     */
    public void init(Context context, String appId, boolean logEnabled, String ursKey, String appVersion, String channelId, String trackingAppId, String trackingSlotId, int trackingType, String trackingPkg, String deviceId, String secret){
        try {
            // Once setup has passed the context check, later calls do nothing, even with different
            // arguments. A null context returns before the flag is cleared, so a later call can
            // try again. The flag is cleared before the remaining setters run, so if one of them
            // throws, the error is logged and the rest of setup never runs.
            if(firstInit){
                if(context == null){
                    AdLog.warn("[AD_DATAHANDLING]_#BUILD#_AdManager-init方法-参数context为空！");
                    return;
                }
                setContext(context);
                // AdConfig and AdLog are initialized with the context and log flag before any
                // other AdConfig setter runs.
                AdConfig.init(logEnabled, context);
                AdLog.init();
                firstInit = false;

                AdConfig.setAppId(appId);
                setUrs(ursKey);
                setAppVersion(appVersion);
                setChannel(channelId);
                setTrackingInfo(trackingAppId, trackingSlotId, trackingType, trackingPkg);

                AdConfig.setDeviceId(deviceId);
                AdConfig.setSecret(secret);

                // Missing permissions are only logged; setup continues.
                if (!PermissionUtils.hasPermissions(context)) {
                    AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdManager-init方法-申请系统权限异常，请检查AndroidManifest.xml中的权限配置");
                }

                //采集OAID信息
                initOaid(context);

                // Device identifiers are sent only from here, so at most one attempt is made per
                // process.
                sendCollectIds();
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdManager-init方法-Exception-", e);
        }
    }

    /**
     * 采集OAID信息并设置
     *
     * @param context
     */
    private void initOaid(final Context context) {
        // The callback stores whatever OAID value it receives into AdConfig.
        OaidManager.getInstance().init(context, new OaidCallback() {

            @Override
            public void onOaidResult(String oaid) {
                AdConfig.setOaid(oaid);
            }
        });
    }

    //设备ID相关信息的采集与发送
    private static void sendCollectIds(){
        try{
            // Time of the last successful send in milliseconds, stored as a decimal string by the
            // success branch below.
            String lastTime = AdConfig.get(null, "ad_prev_collect_time");
            boolean bCanSend = false;
            if( CommonUtils.isEmpty(lastTime) ){
                bCanSend = true;
                AdLog.info("[AD_EVENT]_#REQUEST#_AdManager-sendCollectIDs方法-first time to send collect id.");
            }
            else{
                // A stored value that is not a valid long throws here; the catch below logs it and
                // nothing is sent.
                long prevTime = Long.parseLong(lastTime);
                //上次发送时间距离现在的超过24个小时
                long elapsed = System.currentTimeMillis() - prevTime;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. With a stored time of 1,000 and a current
                // time of 86,401,001, elapsed is 86,400,001 and the IDs are sent. An elapsed time
                // of exactly 86,400,000 does not send. A clock set back gives a negative elapsed
                // time and no send.
                if(elapsed > 24 * 60 * 60 * 1000){
                    bCanSend = true;
                    AdLog.info("[AD_EVENT]_#REQUEST#_AdManager-sendCollectIDs方法-临时变量elapsed为"+elapsed+" should send id again.");
                }
            }

            if(bCanSend){
                //发送请求
                new DeviceInfoRequestTask().start(new ResultListener() {
                    @Override
                    public void onResult(AdResponse response) {
                        if (response != null && response.isSuccess()) {
                            AdLog.info("[AD_EVENT]_#RESPONSE#_AdManager-sendCollectIDs方法-collected id send success, update the send time.");
                            // The timestamp moves forward only on a success response. A failed or
                            // null result keeps the old value, so the next process start tries
                            // again.
                            AdConfig.put(null, "ad_prev_collect_time", Long.toString(System.currentTimeMillis()));
                        } else if (response != null) {
                            AdLog.warn("[AD_EVENT]_#RESPONSE#_AdManager-sendCollectIDs方法-collected id send failed, 临时变量result为" + response.status);
                        }
                    }
                });
            }
            else
                AdLog.info("[AD_EVENT]_#REQUEST#_AdManager-sendCollectIDs方法-collected id do not send.临时变量bCanSend为"+bCanSend);
        }catch(Exception e){
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_AdManager-sendCollectIDs方法-Exception-", e);
        }
    }

    /**
     * @DESCRIPTION: 设置sdk的日志等级
     */
    public void setLogLevel(int level){
        // Writes a static field, so the level applies to all AdLog output in the process.
        AdLog.logLevel = level;
    }

    public void setServerConfig(String configUrl, int cpuType) {
        MmaTracker.setCpuType(cpuType);
        MmaTracker.init(configUrl);
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public void setChannel(String channel) {
        // A null or empty channel is ignored, leaving whatever value AdConfig already holds.
        if (!CommonUtils.isEmpty(channel)) {
            AdConfig.setChannel(channel);
        }
    }

     /**
     * preload 预加载
     * @param groupListener
     * @param lazy 是否懒加载
     */
    public void preload(final AdGroupListener groupListener, final boolean lazy) {
        try {
            // netstat is "0" on Wi-Fi and "1" otherwise. dq replaces colons with "x", so a
            // resolution of "1080:1920" is sent as "1080x1920".
            Map<String, String> params = new HashMap<>();
            params.put("app", AdConfig.getAppId());
            params.put("platform", "android");
            params.put("netstat", DeviceInfo.isWifiConnected() ? "0" : "1");
            params.put("appversion", getAppVersion());
            params.put("dq", DeviceInfo.getScreenResolution().replace(":", "x"));

            PreloadRequestTask preloadRequestTask = new PreloadRequestTask(params, lazy);
            preloadRequestTask.start(new ResultListener() {
                        @Override
                        public void onResult(AdResponse response) {
                            try {
                                // Only an AdListResponse reaches the listener; a null or other
                                // response, or any exception, gives no callback. The listener
                                // receives images, videos, zips, which differs from the order they
                                // are read.
                                if(response instanceof AdListResponse) {
                                    List<PreloadItem> images = ((AdListResponse) response).getImages();
                                    List<PreloadItem> zips = ((AdListResponse) response).getZips();
                                    List<PreloadItem> videos = ((AdListResponse) response).getVideos();
                                    if (groupListener != null) {
                                        groupListener.onGroupsLoaded(images, videos, zips);
                                    }
                                }
                            } catch (Exception e) {
                                AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_AdManager-preload方法-Exception- LAZY: " + lazy, e);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_AdManager-preload方法-Exception- LAZY: " + lazy, e);
        }
    }

    public void setHttpClient(OkHttpClient client) {
        // Both HTTP settings are stored in the HttpClientFactory singleton, not in this object.
        HttpClientFactory.getInstance().setClient(client);
    }

    public void setUseOkHttp(boolean useOkHttp) {
        HttpClientFactory.getInstance().setUseOkHttp(useOkHttp);
    }

    public void setUserAgent(String userAgent) {
        AdConfig.setUserAgent(userAgent);
    }

    public static String getSdkVersion(){
        return "13.8.0";
    }

}
