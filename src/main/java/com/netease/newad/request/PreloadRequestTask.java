/*
 * Fetches preload lists of images, videos and zip packages with a GET request whose query comes
 * from the given params map. The constructor copies the map and picks the API, and
 * ParamRequestTask.buildGetUrl turns the map into the query. parseResponse turns the reply into an
 * AdListResponse with one PreloadItem list per key. BaseRequestTask records request type 4 on the
 * response.
 */
package com.netease.newad.request;

import com.netease.newad.bo.PreloadItem;
import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.RequestHelper;
import com.netease.newad.response.AdListResponse;
import com.netease.newad.response.AdResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadRequestTask extends ParamRequestTask {
    private static final String TAG = "com.netease.newad.e.e";

    public PreloadRequestTask(Map<String, String> params, boolean lazy) {
        // Copies the map into params, and buildGetUrl reads that copy when the request is created.
        setParams(params);

        useGetUrl = true;
        // lazy selects API 12 instead of 11.
        baseUrl = RequestHelper.getApiUrl(lazy ? 12 : 11);
        requestType = 4;
    }

    @Override
    public AdRequest createRequest() {
        // Delegates unchanged; with useGetUrl true, the request is the URL from buildGetUrl and
        // has no body.
        return super.createRequest();
    }

    @Override
    AdResponse parseResponse(String data) {
        AdListResponse res = new AdListResponse();
        try {
            AdLog.info("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                    + "-parseResponse方法-返回数据-" + data + "-预加载数据请求成功");
            // An empty body with HTTP 200 gives status 3, while an empty body with any other code
            // fails in new JSONObject and gives -3.
            if (CommonUtils.isEmpty(data) && connection.getResponseCode() == 200) {
                res.status = 3;
            } else {
                // The success path sets no status, so the listener sees whatever status
                // AdListResponse starts with.
                JSONObject jsonObject = new JSONObject(data);
                // 解析图片数据
                JSONArray imageData = jsonObject.optJSONArray("images");
                // Each missing array is logged and its list left unset, while a present but empty
                // array gives an empty list. getJSONObject throws on an element that is not an
                // object, which ends the parse with -3 while lists already set stay on the
                // response.
                if (imageData != null) {
                    List<PreloadItem> images = new ArrayList<PreloadItem>();
                    for (int i = 0; i < imageData.length(); i++) {
                        PreloadItem item = new PreloadItem(imageData.getJSONObject(i));
                        images.add(item);
                    }
                    res.setImages(images);
                } else {
                    AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                            + "-parseResponse方法-Json字符串-" + data + "-预加载开屏图片为空！");
                }
                // 解析视频数据
                JSONArray videoData = jsonObject.optJSONArray("videos");
                if (videoData != null) {
                    List<PreloadItem> videos = new ArrayList<PreloadItem>();
                    for (int i = 0; i < videoData.length(); i++) {
                        PreloadItem item = new PreloadItem(videoData.getJSONObject(i));
                        videos.add(item);
                    }
                    res.setVideos(videos);
                } else {
                    AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                            + "-parseResponse方法-Json字符串-" + data + "-预加载开屏视频为空！");
                }
                // 解析压缩包数据
                JSONArray zipData = jsonObject.optJSONArray("zips");
                if (zipData != null) {
                    List<PreloadItem> zips = new ArrayList<PreloadItem>();
                    for (int i = 0; i < zipData.length(); i++) {
                        PreloadItem item = new PreloadItem(zipData.getJSONObject(i));
                        zips.add(item);
                    }
                    res.setZips(zips);
                } else {
                    AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                            + "-parseResponse方法-Json字符串-" + data + "-预加载开屏压缩包为空！");
                }
            }
        } catch (JSONException e) {
            // Both catches give -3 with the cause attached, so they differ only in the log line.
            res.status = -3;
            res.setError(e);
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG + "-parseResponse方法-Json字符串-"
                    + data + "-JSONException-", e);
        } catch (Exception e) {
            res.status = -3;
            res.setError(e);
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG + "-parseResponse方法-Json字符串-"
                    + data + "-Exception-", e);
        }
        return res;
    }
}
