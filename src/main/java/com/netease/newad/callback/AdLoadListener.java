package com.netease.newad.callback;

import com.netease.newad.adinfo.AdInfo;

import java.util.List;

public interface AdLoadListener {

    /**
     * Receives the result code (1 when ads were loaded), the ads, their source (AdFrom) and
     * whether they came from the network.
     */
    void onAdsLoaded(int code, List<AdInfo> adInfos, int from, boolean isNet);
}
