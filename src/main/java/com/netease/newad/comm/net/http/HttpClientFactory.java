/*
 * Process-wide singleton that decides which HttpClient implementation ad requests run on.
 * getInstance uses double-checked locking on the volatile field so only one instance is created.
 * setClient and setUseOkHttp only affect later createHttpClient calls, each of which returns a new
 * client object.
 */
package com.netease.newad.comm.net.http;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    private static volatile HttpClientFactory instance;
    private OkHttpClient client;
    private boolean useOkHttp = true;

    private HttpClientFactory() {
    }

    public static HttpClientFactory getInstance() {
        if (instance == null) {
            synchronized (HttpClientFactory.class) {
                if (instance == null) {

                    instance = new HttpClientFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The stored OkHttpClient is passed on even when null; OkHttpClientImpl then builds its own
     * client with fixed timeouts.
     */
    public HttpClient createHttpClient() {
        if (useOkHttp) {
            return new OkHttpClientImpl(client);
        } else {
            return new UrlConnectionClient();
        }
    }


    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setUseOkHttp(boolean useOkHttp) {
        this.useOkHttp = useOkHttp;
    }

}
