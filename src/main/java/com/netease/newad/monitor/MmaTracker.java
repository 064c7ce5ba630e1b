/*
 * Wraps the MMA tracking SDK behind static calls. Each call first checks that MMA tracking is
 * enabled for the context and that the device's CPU family is allowed by the cpuType mask.
 * Initialization runs at most once: it reads the CPU ABI and then starts the SDK with a config
 * URL. canEnable reads cpuAbi, which stays empty until init has run. An empty ABI falls back to
 * the arm flag.
 */
package com.netease.newad.monitor;

import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.DeviceInfo;
import com.netease.newad.em.MonitorTracking;

import cn.mmatracking.sdk.core.client.api.TrackingSdk;

public class MmaTracker {
    private static boolean mmaInitialized = false;
    private static String cpuAbi = "";
    /**
     * Bit mask of allowed CPU families: 1 is arm, 2 is x86 and 4 is mips. Because canEnable tests
     * with &, values can be combined; for example, 3 allows both arm and x86.
     */
    private static int cpuType = 1;

    private static synchronized void initTrackManager(String configUrl) {
        try {
            if (!mmaInitialized) {
                if (MonitorTracking.MMA.checkTracking(AdConfig.context)) {
                    cpuAbi = DeviceInfo.getCpuAbi();
                    // The flag is set before canEnable is checked, so on a disallowed CPU init is
                    // still marked done and later init calls do nothing.
                    mmaInitialized = true;
                    if (canEnable()) {
                        if (configUrl == null) {
                            configUrl = "http://mma.example/special/newsclient/mmaconfig.xml";
                        }
                        TrackingSdk.getInstance().init(
                                AdManager.getInstance().getContext().getApplicationContext(), configUrl);
                        if (AdLog.logLevel >= 2) {
                            TrackingSdk.getInstance().setLogEnabled(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error("InitTrackManager error", e);
        } catch (Error e) {
            // Errors as well as exceptions are logged here rather than passed to the caller.
            AdLog.error("InitTrackManager error", e);
        }
    }

    /**
     * 初始化MMA Track
     *
     * @param configUrl mma配置的url，传null时使用默认配置
     */
    public static void init(String configUrl) {
        initTrackManager(configUrl);
    }

    /**
     * 点击追踪
     *
     * @param tcUrl 点击Url地址
     */
    public static void onClick(String tcUrl) {
        try {
            if (!MonitorTracking.MMA.checkTracking(AdConfig.context)) return;
            // A URL of length 0 or 1 is ignored.
            if (tcUrl == null || tcUrl.length() <= 1) return;
            AdLog.info("OnClick : MMA : " + tcUrl);
            if (canEnable()) {
                TrackingSdk.getInstance().onClick(tcUrl);
            }
        } catch (Exception e) {
            AdLog.error("OnClick error", e);
        } catch (Error e) {
            AdLog.error("OnClick error", e);
        }
    }

    /**
     * 曝光追踪
     *
     * @param imUrl 曝光Url
     */
    public static void onExpose(String imUrl) {
        try {
            if (!MonitorTracking.MMA.checkTracking(AdConfig.context)) return;
            if (imUrl == null || imUrl.length() <= 1) return;
            AdLog.info("OnExpose : MMA : " + imUrl);
            if (canEnable()) {
                TrackingSdk.getInstance().onExpose(imUrl);
            }
        } catch (Exception e) {
            AdLog.error("OnExpose error", e);
        } catch (Error e) {
            AdLog.error("OnExpose error", e);
        }
    }

    /**
     * 设置mma支持的cpu类型，默认只支持arm
     *
     * @param cpuType 取值为1,2,4 对应不同的cpu
     */
    public static void setCpuType(int cpuType) {
        MmaTracker.cpuType = cpuType;
        AdLog.info("set cpu flag type:" + MmaTracker.cpuType);
    }


    /**
     * 根据当前cpu架构与设置的cpu类型判断是否启用MMA
     */
    protected static boolean canEnable() {
        // Picks one flag by first match, so an ABI containing both arm and x86 counts as arm, and
        // an unrecognised ABI counts as arm. Example: x86_64 gives 2, and with the default cpuType
        // of 1, 2 & 1 is 0, so MMA stays off.
        int cpuFlag = 1;
        try {
            if (cpuAbi.contains("arm")) {
                cpuFlag = 1;
            } else if (cpuAbi.contains("x86")) {
                cpuFlag = 2;
            } else if (cpuAbi.contains("mips")) {
                cpuFlag = 4;
            } else {
                cpuFlag = 1;
            }
        } catch (Exception e) {
            AdLog.error("canEnableMMA error", e);
            cpuFlag = 1;
        } catch (Error e) {
            AdLog.error("canEnableMMA error", e);
            cpuFlag = 1;
        }
        return (cpuFlag & cpuType) != 0;
    }
}
