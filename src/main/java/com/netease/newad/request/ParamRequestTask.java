/*
 * Builds a task's request from baseUrl, a useGetUrl flag and a string map. createRequest picks
 * GET, with the map encoded as a query by buildGetUrl, or POST to baseUrl with the map's "body"
 * entry as the payload from buildBody. Subclasses set the two fields in their constructors and may
 * override either builder. parseResponse here ignores the reply.
 */
package com.netease.newad.request;

import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.RequestHelper;
import com.netease.newad.response.AdResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ParamRequestTask extends BaseRequestTask {
    protected static final String TAG = "com.netease.newad.e.b";

    protected String baseUrl = null;
    protected boolean useGetUrl;

    protected Map<String, String> params = new HashMap<String, String>();

    public void setParams(Map<String, String> params) {
        // Replaces the whole map with a copy of the given entries, so later changes to the
        // caller's map do not reach the task.
        this.params.clear();
        this.params.putAll(params);
    }

    public AdRequest createRequest() {
        AdRequest request = new AdRequest();
        request.setUseGet(useGetUrl);
        if (useGetUrl) {
            request.setUrl(buildGetUrl());
        } else {
            request.setUrl(baseUrl);
            request.setBody(buildBody());
        }

        return request;
    }

    public String buildGetUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        try {
            // Empty keys or values are skipped, each kept pair gets a trailing "&", and the last
            // character is cut off after the loop. For example, {a=1, b=""} gives baseUrl?a=1, and
            // if every pair is skipped the lone "?" is cut, leaving baseUrl. The order of pairs
            // follows HashMap iteration.
            if (params != null && params.size() > 0) {
                urlBuilder.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (CommonUtils.isEmpty(key) || CommonUtils.isEmpty(value)) {
                        continue;
                    }
                    AdLog.info("params new:" + key + "=[" + value + "]");

                    urlBuilder.append(RequestHelper.urlEncode(key)).append("=").append(RequestHelper.urlEncode(value)).append("&");
                }

                urlBuilder = new StringBuilder(urlBuilder.substring(0, urlBuilder.length() - 1));
            }
        } catch (UnsupportedEncodingException e) {
            AdLog.error("[AD_DATAHANDLING]_#REQUEST#_" + TAG + "-createGetUrl方法-url-" + urlBuilder + "-UnsupportedEncodingException-", e);
        }
        return urlBuilder.toString();
    }

    public byte[] buildBody() {
        byte[] body = null;
        try {
            String bodyStr = params.get("body");
            // A missing body entry gives an empty array rather than null.
            body = (bodyStr == null ? "" : bodyStr).getBytes();
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#REQUEST#_" + TAG + "-createBody方法-Exception-", e);
        }
        return body;
    }

    @Override
    AdResponse parseResponse(String data) {
        // Returns a plain AdResponse(0) whatever the reply is.
        return new AdResponse(0);
    }
}
