/*
 * Runs one ad request for a category and a set of comma-separated locations with duplicates
 * removed, then reports the result to an AdLoadListener. loadServerAd cancels any earlier request
 * and clears the result lists. It then starts an AdRequestTask, and the task's result arrives in
 * responseListener. On a successful response, the returned slots may be written to AdCache on a
 * background thread. The slots are then filtered to those matching the requested category and
 * locations, turned into validated AdInfo objects and passed to the listener. adLocations and
 * adInfos are shared state reused across loads, so each load starts by emptying them.
 */
package com.netease.newad;

import android.os.Handler;
import android.os.Looper;

import com.netease.newad.adinfo.AdInfo;
import com.netease.newad.bo.AdItem;
import com.netease.newad.cache.AdCache;
import com.netease.newad.callback.AdLoadListener;
import com.netease.newad.callback.ResultListener;
import com.netease.newad.config.AdConfig;
import com.netease.newad.data.AdDataConverter;
import com.netease.newad.device.AdLog;
import com.netease.newad.em.AdFrom;
import com.netease.newad.request.AdRequestTask;
import com.netease.newad.response.AdResponse;
import com.netease.newad.response.AdSlotResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdFetch {
    /**
     * The running request. A new task is built on each load and cancel() stops it. It is set to
     * null only when a code-1 response arrives.
     */
    private AdRequestTask task;
    /**
     * Set on each call to loadServerAd and read later in parseAdResponse, where it decides whether
     * the returned slots are written to AdCache.
     */
    private boolean cacheEnabled = false;
    /**
     * Passed to AdInfo.validateAdInfo for each converted ad.
     */
    private boolean strictValidation;
    private String category = "";//广告分类
    private String location = "";//广告Location据ID集合内的ID
    private String province = "";//地区信息，如"北京市"
    private String city = "";//地区信息，如"北京市"
    /**
     * The distinct requested location IDs. splitAdLocations works on a copy of this set so that it
     * accepts at most one returned slot per ID.
     */
    private Set<String> locations = new HashSet<>();
    /**
     * The ads given to the listener. convertToAdInfos fills it and cancel() empties it, so the
     * same list instance is passed on every successful load.
     */
    private List<AdInfo> adInfos = new ArrayList<AdInfo>();
    /**
     * Slots from the current response that passed splitAdLocations. It is cleared at the start of
     * each onResult.
     */
    private List<AdLocation> adLocations = new ArrayList<AdLocation>();
    /**
     * These optional extras go into the AdRequestTask that loadServerAd builds, so they must be
     * set before that call.
     */
    private JSONObject extraJson = null;
    private JSONArray extraJsonArray = null;
    private JSONObject extraJsonObject = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdLoadListener callback;

    /**
     * Stores the request parameters and reduces location to its distinct IDs in the order first
     * seen. The IDs are kept both as the set locations and as the comma-joined string sent to the
     * server. For "a,b,a" the set is {a, b} and location becomes "a,b". If location is null, the
     * split throws and the error is logged; category, province, city and callback keep the values
     * already assigned, and location stays empty.
     */
    protected AdFetch(String category, String location, String province, String city, AdLoadListener callback){
        try {
            this.category = category;
            this.province = province;
            this.city = city;
            this.callback = callback;
            String[] locationSplits = location.split(",");
            this.location = "";
            for (String locationSplit : locationSplits) {
                if (locations.add(locationSplit)) {
                    // Each kept ID gets a trailing comma, and the substring below removes the last
                    // one. An empty location gives "," here and then "".
                    this.location += locationSplit + ",";
                }
            }
            this.location = this.location.substring(0, this.location.length()-1);
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdFetch-AdFetch方法-Exception-", e);
        }
    }
    /**
     * Starting a load first cancels any running task and clears the previous results. Extras set
     * after this call do not reach the request built here.
     */
    public void loadServerAd(boolean cacheEnabled){
        try {
            this.cancel();
            this.cacheEnabled = cacheEnabled;
            AdLog.info("[AD_EVENT]_#REQUEST#_AdFetch-向广告API发送POST请求-category=" + this.category + " location=" + this.location);
            this.task = new AdRequestTask(this.category, this.location, this.province, this.city, extraJson, extraJsonArray, extraJsonObject);
            this.task.start(responseListener);
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_AdFetch-loadServerAd方法-Exception-", e);
        }
    }

    /**
     * Receives the task's result and calls the listener at most once. If parsing or conversion
     * throws, the error is logged and the listener is not called. A code-1 response with a
     * positive status but no matching slots still reports 1 with an empty list.
     */
    private ResultListener responseListener = new ResultListener(){

        @Override
        public void onResult(AdResponse response) {
            AdLog.info("[AD_EVENT]_#RESPONSE#_AdFetch-OnAdRequestComplete-category=" + category + " location=" + location);
            if (response != null) {
                try {
                    adLocations.clear();
                    // Only code 1 can bring ads. Any other code, or a null response, is reported as
                    // no ads, like a status of 0 or below.
                    if (response.getCode() == 1) {
                        // Only a code-1 response drops the task reference; any other outcome
                        // leaves it for the next cancel() to handle.
                        task = null;
                        if (response.status > 0) {
                            // Treats a code-1 response as an AdSlotResponse and records its ID
                            // through AdConfig.setStore before parsing. A response of another type
                            // would throw here, the error would be logged below, and no callback
                            // would be made.
                            AdConfig.setStore(((AdSlotResponse) response).getId());
                            parseAdResponse(response);
                            // Passes the filtered field, not the raw response list, so only slots
                            // that match the request are converted.
                            convertToAdInfos(adLocations);
                            if (callback != null) {
                                callback.onAdsLoaded(1, adInfos, AdFrom.SSP.getFrom(), isEnabled());
                            }
                        } else {
                            if (callback != null) {
                                callback.onAdsLoaded(0, null, AdFrom.SSP.getFrom(), true);
                            }
                        }
                    } else if (callback != null) {
                        callback.onAdsLoaded(0, null, AdFrom.SSP.getFrom(), true);
                    }
                } catch (Exception e) {
                    AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_AdFetch-IAdResponseListener-OnAdRequestComplete方法-Exception-", e);
                }
            } else if (callback != null) {
                callback.onAdsLoaded(0, null, AdFrom.SSP.getFrom(), true);
            }
        }
    };

    /**
     * 把广告有效请求的category、location和和配置的相匹配，相同加入adLocations，不同或集合为空则抛弃
     * @param adLocations
     */
    private void splitAdLocations(List<AdLocation> adLocations) {
        // Works on a copy so the requested set stays whole for later loads. Removing each matched
        // ID means a repeat slot for the same location is rejected. Example: requested {a, b}, and
        // the response has slots a, a, c with the same category. The first a is kept. The second a
        // and c both fail the removal and are logged. Once every requested ID is used up, any
        // remaining slots go to the second log.
        Set<String> tmpLocations = new HashSet<String>(this.locations);
        if (adLocations != null && adLocations.size() > 0) {
            for (AdLocation al : adLocations) {
                String category = al.getCategory();
                String location = al.getLocation();
                if (category.equals(this.category) && tmpLocations.size() > 0) {
                    if (tmpLocations.remove(location)) {
                        this.adLocations.add(al);
                    } else {
                        AdLog.info("[AD_DATAHANDLING]_#BUILD#_AdFetch-splitAdLocations方法-Category = " + al.getCategory() + "-Location = "
                                + al.getLocation() + "信息在setLocation属性集合中删除失败。");
                    }
                } else {
                    AdLog.info("[AD_DATAHANDLING]_#BUILD#_AdFetch-splitAdLocations方法-Category = " + al.getCategory() + "-Location = "
                            + al.getLocation() + "与请求的category和location不同已被丢弃或集合为空。");
                }
            }
        }
    }

    /**
     * Runs on a new thread, so the listener may be called before the cache write finishes. It
     * first removes cached entries for every requested location, including ones the response no
     * longer returns. It then saves every returned slot, unfiltered, under that slot's own
     * category and location.
     */
    private void saveAdCache(final List<AdLocation> adLocations) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 删除本次要更新的广告信息
                    String[] locationSplits = location.split(",");
                    if (locationSplits.length > 0) {
                        for (String locationSplit : locationSplits) {
                            AdCache.remove(category, locationSplit);
                        }
                    }
                    if (adLocations != null && adLocations.size() > 0) {
                        for (AdLocation al : adLocations) {
                            AdCache.save(al.getCategory(), al.getLocation(), al);
                        }
                    }
                }catch (Exception e){
                    AdLog.error("[AD_DATAHANDLING]_#CACHE#_AdFetch-saveAdCache方法-Exception-", e);
                }
            }
        }).start();
    }

    /**
     * 处理广告API返回的状态
     * @param response
     */
    private void parseAdResponse(AdResponse response){
        try {
            List<AdLocation> adLocations = null;
            // The code is checked again here. For any other code adLocations stays null and
            // splitAdLocations adds nothing.
            if (response.getCode() == 1) {
                adLocations = ((AdSlotResponse) response).getLocations();
                if (this.cacheEnabled) {
                    // The cache gets the server's full list, before the request filter is applied.
                    saveAdCache(adLocations);
                }
            }
            splitAdLocations(adLocations);
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_AdFetch-parseAdResponse方法-Exception-", e);
        }
    }

    /**
     * 转化广告AdLocation内部的AdItem为AdInfo
     */
    private void convertToAdInfos(List<AdLocation> adLocations){
        try {
            if (adLocations != null && !adLocations.isEmpty()) {
                // A slot is skipped without logging if it is null, has no AdItem, cannot be
                // converted by AdDataConverter, or fails validation. An exception stops the loop
                // but keeps the ads already added.
                for (int i = 0; i < adLocations.size(); i++) {
                    AdLocation tempLoc = adLocations.get(i);
                    if (tempLoc != null) {
                        AdItem tempItem = tempLoc.getAdItem();
                        if (tempItem != null) {
                            AdInfo tempInfo = AdDataConverter.createAdInfo(tempItem);
                            if (tempInfo != null && tempInfo.validateAdInfo(strictValidation)) {
                                adInfos.add(tempInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdFetch-convertAdLocation2AdInfo方法-Exception-", e);
        }
    }

    /************* 外部请求控制 *******************/
    public void cancel(){
        try {
            if (task != null) {
                task.cancel(true);
            }
            adLocations.clear();
            adInfos.clear();
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_AdFetch-cancel方法-取消线程任务-Exception-", e);
        }
    }

    /*
     添加 JSON 类型参数
    */
    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }


    /*
     添加 JSON array 类型参数
    */
    public void setExtraJsonArray(JSONArray extraJsonArray) {
        this.extraJsonArray = extraJsonArray;
    }


    /*
     添加 JSON object 类型参数
    */
    public void setExtraJsonObject(JSONObject extraJsonObject) {
        this.extraJsonObject = extraJsonObject;
    }

    /**
     * 程序开关状态检测
     */
    private boolean isEnabled(){
        return true;
    }

}
