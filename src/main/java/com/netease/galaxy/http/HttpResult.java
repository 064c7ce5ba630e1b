/*
 * Immutable outcome of an HttpTask: status code, the whole body as text, and response headers with
 * one value per name.
 */
package com.netease.galaxy.http;

import java.util.Map;

public class HttpResult {
    public final int statusCode;
    public final String body;
    public final Map<String, String> headers;

    public HttpResult(int statusCode, String body, Map<String, String> headers){
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
    }
}
