/*
 * Default text for LogInterceptor entries. Request logs show the trace-id header plus headers
 * whose names start with User-. Response logs show all headers. Failures show duration, URL,
 * exception and trace id. Each line is indented by twelve spaces to line up with
 * FormatUtil.indent.
 */
package com.netease.galaxy.http;

import android.text.TextUtils;

import com.netease.galaxy.NetworkHelper;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class DefaultLogFormatter implements LogInterceptor.LogFormatter {
    @Override
    public String requestHeaders(Interceptor.Chain chain, Request request) {
        if (request == null) {
            return "";
        }
        Headers requestHeaders = request.headers();
        // Without a trace-id header nothing is shown, even if User- headers are present.
        if (requestHeaders == null || TextUtils.isEmpty(requestHeaders.get("X-NR-Trace-Id"))) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("            ").append("X-NR-Trace-Id").append(":")
                .append(requestHeaders.get("X-NR-Trace-Id")).append("\n");

        for (int i = 0, count = requestHeaders.size(); i < count; i++) {
            String name = requestHeaders.name(i);
            // Headers.get returns one value per name, so a repeated header prints that same value
            // on each of its lines.
            if (!TextUtils.isDigitsOnly(name) && name.startsWith("User-")) {
                sb.append("            ").append(name).append(":")
                        .append(requestHeaders.get(name)).append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public String responseHeaders(Interceptor.Chain chain, Response response) {
        // The prefix indents the first header line; format indents the lines after it.
        return "            " + LogInterceptor.FormatUtil.format(response.headers());
    }

    @Override
    public String failure(Interceptor.Chain chain, Throwable t, long duration) {
        Request request = chain.request();
        // A missing trace-id header prints as null here.
        return "<<[Failed] duration:" + duration + "ms" +
                " url:" + request.url() + "\n" +
                "errormsg:" + t + " \n" +
                "            " + "X-NR-Trace-Id" + ":" + request.header("X-NR-Trace-Id")
                + "\n            " + extraInfo(chain, request, null);
    }

    @Override
    public String sdkInfo() {
        return NetworkHelper.networkInfo();
    }

    @Override
    public String extraInfo(Interceptor.Chain chain, Request request, Response response) {
        return "";
    }
}
