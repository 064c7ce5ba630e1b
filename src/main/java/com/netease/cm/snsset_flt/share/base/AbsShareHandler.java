/*
 * Base for platform share handlers. init keeps the activity weakly and registers for application
 * lifecycle callbacks. share builds the platform message on a background thread and hands it to
 * the subclass on the main thread. If no message can be built, "failed" is reported to
 * ShareResultDispatcher. Registration ends when the init activity is destroyed or a share
 * finishes. The image helpers use the same activity for the external cache directory and the app
 * icon.
 */
package com.netease.cm.snsset_flt.share.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.cm.snsset_flt.SnsPigeonMessages;
import com.netease.cm.snsset_flt.share.ShareResultDispatcher;
import com.netease.cm.snsset_flt.util.BitmapUtils;
import com.netease.cm.snsset_flt.util.FileUtils;
import com.netease.cm.snsset_flt.util.ImageTypeChecker;
import com.netease.cm.snsset_flt.util.ShareEventNotifier;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * T is the platform message. createShareMessage builds it on a background thread, and
 * sendShareMessage receives it on the main thread. The handler registers for lifecycle callbacks in
 * init and unregisters on any activity destroy or after a share completes.
 */
public abstract class AbsShareHandler<T> implements Application.ActivityLifecycleCallbacks, ShareHandler {

    /**
     * Weak, so holding the handler does not keep the activity alive; once cleared or collected,
     * getActivity returns null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by init and read by subclasses while they build or send messages.
     */
    protected SnsPigeonMessages.SdkConfigBean shareInitConfig;

    protected abstract T createShareMessage(ShareBean shareBean);

    protected abstract void sendShareMessage(T message);

    /**
     * The platform counts as installed if any one of these packages is found.
     */
    protected abstract String[] getPackageNames();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // This fires for every activity in the application; only the one given to init ends it.
        if (activityRef != null && activityRef.get() == activity) {
            unregisterLifecycle();
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        // getPackageInfo throws for a missing package, and the catch sits outside the loop, so the
        // first missing name ends the search with false.
        try {
            String[] packageNames = getPackageNames();
            for (String pn : packageNames) {
                PackageInfo info = manager.getPackageInfo(pn, 0);
                if (info != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void init(Activity activity, SnsPigeonMessages.SdkConfigBean initConfig) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        if (initConfig == null) {
            throw new IllegalArgumentException("initConfig must not be null");
        }
        activityRef = new WeakReference<>(activity);
        // The handler stays registered with the application until unregisterLifecycle runs.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        shareInitConfig = initConfig;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void share(ShareBean shareBean, ResultCallback callback) {
        // A destroyed activity (finishing, below API 17) ends the share with no result or
        // callback; if init never ran, the share still goes ahead.
        if (isActivityGone()) {
            return;
        }
        log("start share " + shareBean);
        // doInBackground runs off the main thread; onPostExecute runs on the main thread with its
        // return value.
        new AsyncTask<ShareBean, Void, T>() {
            @SafeVarargs
            @Override
            protected final T doInBackground(ShareBean... shareBeans) {
                T shareMessage = null;
                if (shareBeans == null || shareBeans.length == 0) {
                    return null;
                }

                try {
                    // shareBean and shareBeans[0] are the same object, because execute is passed
                    // shareBean.
                    log("create share message for "+shareBean.getPlatform());
                    //创建
                    shareMessage = createShareMessage(shareBeans[0]);
                } catch (Exception e) {
                    // An exception leaves shareMessage null, which onPostExecute reports as
                    // "failed".
                    e.printStackTrace();
                }
                return shareMessage;
            }

            @Override
            protected void onPostExecute(T t) {
                if (t != null) {
                    //唤起分享
                    log(String.format("wake up %s share sdk", shareBean.getPlatform()));
                    sendShareMessage(t);
                } else {
                    log(String.format("share %s failed because share result is null", shareBean.getPlatform()));
                    ShareResultDispatcher.getInstance().notifyFailed(shareBean.getPlatform());
                }
                // The callback fires after both success and failure with the platform only, so it
                // marks the end of the attempt, not its outcome.
                if (callback != null) {
                    callback.onResult(shareBean.getPlatform());
                }
                //最后 unregisterLifecycle
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        unregisterLifecycle();
                    }
                });
            }
        }.execute(shareBean);
    }

    /**
     * Does nothing once the activity has been collected, so the callbacks then stay registered;
     * clear() makes later calls no-ops.
     */
    public void unregisterLifecycle() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().getApplication().unregisterActivityLifecycleCallbacks(this);
            activityRef.clear();
        }
    }

    /**
     * Returns null for an empty or missing path, the copy's path on success, and "" when there is
     * no activity or cache directory, or the copy fails.
     */
    protected String saveImageToCache(String imgLocalPath) {
        if (TextUtils.isEmpty(imgLocalPath)) {
            return null;
        }
        File dirFile = new File(imgLocalPath);
        if (!dirFile.exists()) {
            return null;
        }
        if (getActivity() != null&&getActivity().getExternalCacheDir() != null) {
            String cachePath = getActivity().getExternalCacheDir().getPath();
            // Example: a GIF becomes <cache>/netease_share_pic/SHARE_IMAGE<millis>.gif; any other
            // image type gets .jpg.
            String savePath = cachePath + "/" + "netease_share_pic" + "/" + "SHARE_IMAGE" + System.currentTimeMillis() + (ImageTypeChecker.isGif(imgLocalPath) ? ".gif" : ".jpg");
            if (FileUtils.copyFile(imgLocalPath, savePath)) {
                return savePath;
            }
        }
        return "";
    }

    protected Activity getActivity() {
        return activityRef != null && activityRef.get()!=null ? activityRef.get() : null;
    }

    private boolean isActivityGone() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            // isDestroyed exists from API 17 (JELLY_BEAN_MR1); older devices fall back to
            // isFinishing.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing();
        }
        // Without a known activity the handler reports it as not gone.
        return false;
    }

    protected void log(String content) {
        ShareEventNotifier.getInstance().notifyShare(content);
    }


    protected byte[] readImageBytes(String imgLocalPath) {
        // An empty or missing path makes the application's icon the share image.
        if (TextUtils.isEmpty(imgLocalPath) || !new File(imgLocalPath).exists()) {
            //如果分享的图片不存在 使用app的icon
            if (activityRef == null || activityRef.get() == null) {
                return null;
            } else {
                Activity activity = activityRef.get();
                // The icon is decoded, scaled to 128x128 and encoded as PNG.
                return BitmapUtils.toPngBytes(BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getApplication().getApplicationInfo().icon), 128, 128, true));

            }
        } else {
            // An existing file is read and encoded by BitmapUtils with these fixed arguments.
            return BitmapUtils.decodeFileToBytes(imgLocalPath, 90, 128, 32768);
        }
    }

}
