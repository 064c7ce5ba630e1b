/*
 * Forwards Android system events to the magic box channel for a Registrar-based host. A
 * connectivity broadcast receiver reports network type, a global-layout listener on the activity's
 * decor view reports keyboard visibility, and permission-result and activity-result listeners
 * report permission outcomes. Each of them sends a named message through
 * MagicBoxChannel.getInstance().sendMessage, which is why register creates the channel first.
 * dispose, run when the view is destroyed, unregisters the receiver and removes the layout
 * listener.
 */
package com.netease.cm.magicbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewTreeObserver;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.flutter.view.FlutterNativeView;

import java.util.HashMap;
import java.util.Map;

public class MagicBoxPlugin {
    Context context;
    NetworkReceiver networkReceiver;
    KeyboardListener keyboardListener;

    /**
     * registrar.activity() must not be null here, because KeyboardListener calls getWindow on it
     * at once.
     */
    public MagicBoxPlugin(Registrar registrar) {
        this.context = registrar.context();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        context.registerReceiver(networkReceiver, intentFilter);
        keyboardListener = new KeyboardListener(registrar.activity());

        registrar.addRequestPermissionsResultListener(new PluginRegistry.RequestPermissionsResultListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                Map params = new HashMap();
                params.put("requestCode", requestCode);
                // Only the first permission is considered; an empty grantResults, as when the
                // request is cancelled, gives false.
                params.put("hasPermission", grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]);


                MagicBoxChannel.getInstance().sendMessage("onRequestPermissionsResult", params);
                // Returning false leaves the result open to other registered listeners.
                return false;
            }
        });


        registrar.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only the settings screens opened by gotoSystemSetting are reported; the settings
                // screen returns no result, so the permission, where one was named, is checked again.
                if (!MagicBoxChannel.getInstance().settingRequests.containsKey(requestCode)) {
                    return false;
                }
                // Removed so that each request code is reported only once.
                String permission = MagicBoxChannel.getInstance().settingRequests.remove(requestCode);
                Map params = new HashMap();
                params.put("requestCode", requestCode);
                // With no permission stored, the message carries only requestCode.
                if (permission != null) {
                    params.put("hasPermission", DeviceUtils.checkPermission(context, permission));
                }
                MagicBoxChannel.getInstance().sendMessage("onRequestPermissionsResult", params);
                return false;
            }
        });

    }

    /**
     * Order matters: the plugin's listeners call getInstance, which throws until
     * MagicBoxChannel.register has run.
     */
    public static void register(Registrar registrar) {
        MagicBoxChannel.register(registrar);
        MagicBoxPlugin plugin = new MagicBoxPlugin(registrar);

        registrar.addViewDestroyListener(new PluginRegistry.ViewDestroyListener() {
            @Override
            public boolean onViewDestroy(FlutterNativeView flutterNativeView) {
                // Unregistering here keeps the receiver and layout listener from outliving the
                // view.
                plugin.dispose();
                return false;
            }
        });

    }

    void dispose() {
        context.unregisterReceiver(networkReceiver);
        if (keyboardListener != null) {
            keyboardListener.removeListener();
        }
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which leaves status at
            // 0.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            // 0 means no usable network or another type, 1 means mobile and 2 means Wi-Fi; for
            // example, an active Ethernet link is reported as 0.
            int status = 0;
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                int type = activeNetInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        status = 1;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        status = 2;
                        break;
                    default:
                        break;
                }
            }

            Map params = new HashMap();
            params.put("networkStatus", status);
            MagicBoxChannel.getInstance().sendMessage("network", params);

        }
    }

    class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The last state sent; it starts false, so a first layout with the keyboard hidden sends
         * nothing.
         */
        boolean keyboardShown = false;

        private View decorView;

        KeyboardListener(Activity activity) {
            decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // Example: with a root height of 2000 and r.bottom at 1100, heightDiff is 900, above
            // 300 (15%), so the keyboard counts as shown.
            int screenHeight = decorView.getRootView().getHeight();
            // 输入法打开后，可见区域就会变小，所以这两个值的差值就是输入法的高度
            int heightDiff = screenHeight - (r.bottom);
            //当屏幕高度和布局高度差值大于整个屏幕高度的15%，即可判定为键盘弹出了
            boolean keyboardShown = heightDiff > screenHeight * 0.15;
            //当键盘的弹出状态和之前记录的不同时，更新记录
            if (keyboardShown != this.keyboardShown) {
                // Messages are sent only on a change, never on every layout pass.
                this.keyboardShown = keyboardShown;

                Map params = new HashMap();
                params.put("keyboardStatus", this.keyboardShown);
                MagicBoxChannel.getInstance().sendMessage("keyboard", params);
            }
        }

        void removeListener() {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // decorView is dropped so the listener no longer holds the activity's view tree.
            decorView = null;
        }
    }
}
