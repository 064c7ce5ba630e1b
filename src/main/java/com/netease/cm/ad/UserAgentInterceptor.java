/*
 * OkHttp interceptor that sets the User-Agent header of every request to the string it was given,
 * replacing any existing value, then passes the request down the chain.
 */
package com.netease.cm.ad;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.header("User-Agent", userAgent);
        return chain.proceed(builder.build());
    }
}
