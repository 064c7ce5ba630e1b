/*
 * Starts an ad-data request task, on a shared thread pool when the SDK version is above 10 and
 * through plain execute otherwise.
 */
package com.netease.newad.request;

import android.os.Build;

import com.netease.newad.callback.ResultListener;
import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.device.AdLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告数据拉取任务类。
 *
 */
public class AdLocationRequest extends ParamRequestTask {
    private static final String TAG = "com.netease.newad.e.f";
    /**
     * Five core threads are used first, then up to 128 waiting tasks, then up to ten threads.
     * Extra threads end as soon as they are idle. When the pool is full, its default policy
     * rejects a task by throwing, and start's catch logs that.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(5, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(128));

	@Override
	@SuppressWarnings("deprecation")
	public void start(ResultListener resultListener) {
		try {
            // The listener is stored before starting so it is in place when the task runs.
            this.listener = resultListener;
            if (Build.VERSION.SDK_INT > 10) {
                executeOnExecutor(EXECUTOR);
            } else {
                execute();
            }
		} catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-StartRequest方法-Exception-", e);
		}
	}

    @Override
    public AdRequest createRequest() {
        return super.createRequest();
    }
}
