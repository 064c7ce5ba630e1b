/*
 * Initializes the vivo push client and turns push on, passing a lazily created listener. The
 * listener turns the returned state code into a readable message and logs it; nothing else is done
 * with the result.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.netease.push.newpush.util.Logger;

/**
 * Vivo push service
 */
public class VivoChannel extends BasePushChannel {

    /**
     * Built once by getListener and reused for every later turnOnPush call on this instance.
     */
    private IPushActionListener listener;

    public VivoChannel(Context c) {
        super(c);
    }

    @Override
    protected void onStartPush() throws Exception {
        // initialize runs before turnOnPush on the client returned for this same context.
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(getListener());
    }

    /**
     * Synchronized so that concurrent callers cannot each build a listener. The null check and the
     * assignment both happen under the instance lock, so every caller gets the same object.
     */
    private synchronized IPushActionListener getListener() {
        if (listener == null) {
            listener = new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    String message;
                    // Code 10000 is tested before any switch and maps to the unknown-error text.
                    if (state == 10000) {
                        message = "未知异常";
                    } else {
                        // The nested switches act as one lookup. 0 and 1 mean success, with 1
                        // meaning it was already set beforehand. 101 and 102 mean unsupported
                        // system and init failure. 1001 to 1005 mean daily call limit, calls too
                        // frequent, timeout, blacklisted app and service unavailable.
                        switch (state) {
                            case 0: {
                                message = "操作成功";
                                break;
                            }
                            case 1: {
                                message = "操作成功，未操作前已设置成功";
                                break;
                            }
                            default:
                                switch (state) {
                                    case 101: {
                                        message = "系统不支持";
                                        break;
                                    }
                                    case 102: {
                                        message = "初始化异常";
                                        break;
                                    }
                                    default:
                                        switch (state) {
                                            case 1001: {
                                                message = "一天内调用次数超标";
                                                break;
                                            }
                                            case 1002: {
                                                message = "操作频率过快";
                                                break;
                                            }
                                            case 1003: {
                                                message = "操作超时";
                                                break;
                                            }
                                            case 1004: {
                                                message = "应用处于黑名单";
                                                break;
                                            }
                                            case 1005: {
                                                message = "当前Push服务不可用";
                                                break;
                                            }
                                            default:
                                                // Any code not listed, e.g. 2, falls through every
                                                // default and logs the literal "default".
                                                message = "default";
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    // Both the message and the raw code are logged, so an unmapped code is still
                    // visible.
                    Logger.info(tag, "startPush response state: message=" + message + " code=" + state);
                }
            };
        }
        return listener;
    }
}
