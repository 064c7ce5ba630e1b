package com.netease.newad.callback;

import com.netease.newad.adinfo.AdInfo;

import java.util.List;

public interface AdLoadListener {

    /**
     * Receives the load state, the ads, the request id and a completed flag.
     */
    void onAdsLoaded(int state, List<AdInfo> info, int requestId, boolean completed);
}
