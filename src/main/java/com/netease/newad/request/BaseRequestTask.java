/*
 * Runs one HTTP request on an AsyncTask and hands the parsed AdResponse to a ResultListener. start
 * stores the listener and executes the task, and doInBackground calls performRequest.
 * performRequest asks the subclass for an AdRequest, sends it through a client from
 * HttpClientFactory and passes the raw reply to the subclass's parseResponse. Failures become
 * responses with status -2, -7 or -8 instead of being thrown. onPostExecute then calls
 * deliverResult on the main thread, and onCancelled clears the listener.
 */
package com.netease.newad.request;

import android.os.AsyncTask;
import android.os.Build;

import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.comm.net.NetworkErrorException;
import com.netease.newad.comm.net.http.HttpClient;
import com.netease.newad.comm.net.http.HttpClientFactory;
import com.netease.newad.device.AdLog;
import com.netease.newad.callback.ResultListener;
import com.netease.newad.response.AdResponse;

public abstract class BaseRequestTask extends AsyncTask<Void, Object, Object> {
    protected static final String TAG = "com.netease.newad.e.a";
    /**
     * start sets this and only deliverResult reads it; while it is null, no one is told the
     * result.
     */
    ResultListener listener = null;

    /**
     * A new client is created for each request in performRequest. getTraceId, getSspReqId and the
     * subclasses' parseResponse read it, so they see it only once the request has been sent.
     */
    protected HttpClient connection = null;
    protected AdRequest request = null;
    /**
     * Subclasses set this, and it is copied into the response through setCode.
     */
    protected int requestType = 0;

    @Override
    protected Object doInBackground(Void... params) {
        return performRequest(params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((AdResponse) obj);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener = null;
    }

    protected void deliverResult(AdResponse response) {
        super.onPostExecute(response);
        // The listener is copied to a local so that the null check and the call use the same
        // reference.
        ResultListener temp = listener;
        if (temp != null) {
            temp.onResult(response);
        }
    }

    protected AdResponse performRequest(Void... params) {
        AdResponse response = null;
        try {
            request = createRequest();
            // A null request skips the network and yields a null response, which deliverResult
            // passes to the listener as it is.
            if (request == null) {
                return null;
            }

            connection = HttpClientFactory.getInstance().createHttpClient();
            // The client gets the AdRequest's own request info as its cookie and this task's
            // getRequestInfo as its request info.
            connection.setCookie(request.getRequestInfo());
            connection.setRequestInfo(getRequestInfo());
            String rawData = connection.execute(request);
            // A null reply is turned into NetworkErrorException so that it takes the -2 path
            // below, which means parseResponse never receives null.
            if (rawData == null) {
                AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_" + TAG + "-doInBackground方法-url-"
                        + request.getUrl() + "-返回响应的数据为空!-请求信息-"
                        + getRequestInfo() + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId());
                throw new NetworkErrorException();
            }
            response = parseResponse(rawData);
        } catch (NetworkErrorException e) {
            response = new AdResponse(e);
            response.status = -2;
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-doInBackground方法-url-" + (request == null ? null : request.getUrl()) + "-请求信息-"
                    + getRequestInfo() + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-NetworkErrorException-", e);
        } catch (Exception e) {
            response = new AdResponse(e);
            response.status = -7;
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-doInBackground方法-url-" + (request == null ? null : request.getUrl()) + "-请求信息-"
                    + getRequestInfo() + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-Exception-", e);
        } catch (Error e) {
            // Errors are caught as well and give status -8 instead of propagating out of
            // doInBackground.
            response = new AdResponse(e);
            response.status = -8;
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-doInBackground方法-url-" + (request == null ? null : request.getUrl()) + "-请求信息-"
                    + getRequestInfo() + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-Error-", e);
        }

        try {
            if (response != null && connection != null) {
                // This runs whenever both a response and a client exist, on failure paths too. An
                // HTTP code of -1 is stored as 0, so for example an HTTP 200 reply to
                // AdRequestTask gives type 200 and code 1.
                response.setType(connection.getResponseCode() == -1 ? 0 :  connection.getResponseCode());
                response.setCode(requestType);
            }
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_" + TAG + "-doInBackground方法-url-" + request.getUrl() + "-请求信息-"
                    + getRequestInfo() + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-setHttpCodeException-", e);

        }

        return response;
    }

    public void start(ResultListener listener) {
        try {
            this.listener = listener;
            // Above API level 10 the task runs on the shared thread pool, so several requests can
            // run at once, and older levels use execute. An exception here, such as from starting
            // the same task twice, is only logged, and the listener is never called.
            if (Build.VERSION.SDK_INT > 10) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-StartRequest方法-请求信息-"
                    + getRequestInfo() + "-Exception-", e);
        }
    }

    /**
     * Subclasses override this to describe the request in logs, and the base gives an empty
     * string.
     */
    protected String getRequestInfo() {
        return "";
    }

    /**
     * This id and the SSP request id both come from the client, so they stay empty until
     * performRequest has created it.
     */
    protected String getTraceId() {
        if (connection != null) {
            return connection.getTraceId();
        } else {
            return "";
        }
    }

    protected String getSspReqId() {
        if (connection != null) {
            return connection.getSspReqId();
        } else {
            return "";
        }
    }

    abstract AdRequest createRequest();

    abstract AdResponse parseResponse(String data);
}
