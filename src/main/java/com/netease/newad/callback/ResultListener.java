/*
 * Callback that receives the AdResponse produced by a finished ad request.
 */
package com.netease.newad.callback;

import com.netease.newad.response.AdResponse;

public interface ResultListener {
    void onResult(final AdResponse response);
}
