package com.netease.cm.galaxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.galaxy.GalaxyCore;
import com.netease.galaxy.GalaxyConfigProvider;

import java.util.Map;

public class GalaxyHelper {

    /**
     * Each call adds another callback and none is removed here. Calling it twice makes
     * GalaxyCore.onActivityStarted and onActivityStopped run twice for every activity start and stop.
     */
    public static void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Runs once per activity start, so with several activities it runs once for each
                // of them.
                GalaxyCore.onActivityStarted();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                GalaxyCore.onActivityStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void init(Context context,boolean isRejectPrivacy, final String appId,  final String channelId,final String account,final String userAgent) {
        // 防止重复初始化 如果已经初始化的APPID和本次初始化的APPId一直的话 直接return
        if (appId != null && appId.equals(GalaxyCore.getAppKey())) {
            return;
        }
        // A null appId never matches GalaxyCore.getAppKey(), so a null appId always reaches this point.
        GalaxyCore.stop();
        GalaxyCore.init(context,isRejectPrivacy, buildConfig(appId, channelId,account,userAgent));
        GalaxyCore.setAccount(account);
    }

    /**
     * Answers only the "APPKEY" and "Channel" keys, with values captured at build time; any other
     * key gets null. The "i" field carries the core's current account, so a later setAccount shows.
     */
    public static GalaxyConfigProvider buildConfig(final String appId, final String channelId,final String account,final String userAgent) {
        return new GalaxyConfigProvider() {
            @Override
            public long getSendInterval() {
                return -1;
            }

            @Override
            public String getSetting(Context context, String s) {
                if ("APPKEY".equals(s)) {
                    return appId;
                } else if ("Channel".equals(s)) {
                    return channelId;
                }
                return null;
            }

            @Override
            public String getUserAgent() {
                return userAgent;
            }

            @Override
            public String getServerUrl() {
                return null;
            }

            @Override
            public boolean isDebug() {
                return false;
            }

            @Override
            public void onInit(Context context) {
            }

            @Override
            public void addEventFields(Context context, Map<String, Object> map) {
                if (map != null) {
                    // The current account (GalaxyCore.setAccount keeps it; "" when none) is stored under "i".
                    map.put("i", GalaxyCore.encodeAccount(GalaxyCore.getAccount()));
                }
            }
        };
    }
}
