/*
 * Installs an APK whose path Dart passes over the "netease.cm.upgradehelper" channel. "install"
 * stores the path, then either replies "request_permission" when Android 8.0+ will not let the app
 * install packages, replies "path_error" when no launchable URI exists, or starts the system
 * installer and replies null. Dart then calls "request_permission", which opens the
 * unknown-sources settings screen for a result. onActivityResult retries the install with the same
 * stored path, so installPath and activityBinding are the state shared across calls.
 */
package com.netease.cm.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.netease.ASMPrivacyUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;

/**
 * UpgradeHelperPlugin
 */
public class UpgradeHelperPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener {
    private static String TAG = "UpgradeHelperPlugin";
    private MethodChannel channel;
    private String installPath;
    private ActivityPluginBinding activityBinding;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "netease.cm.upgradehelper");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("install")) {
            // Kept in a field because the retry in onActivityResult reuses it after the settings
            // screen closes.
            installPath = call.argument("path");
            if (lacksInstallPermission()) {
                result.success("request_permission");
                return;
            } else {
                if (!installApk()) {
                    result.success("path_error");
                    return;
                }
            }
            result.success(null);
        } else if (call.method.equals("request_permission")) {
            // The unknown-sources settings action exists only from API 26, so on older versions
            // this call just replies null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                openInstallPermissionSettings();
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Registering here lets onActivityResult see the return from the settings screen. The
        // binding is kept so the listener can be removed later and the screen can be started.
        binding.addActivityResultListener(this);
        activityBinding = binding;
    }

    /**
     * A configuration change removes the listener from the old binding, and reattaching adds it to
     * the new one, so it is never registered twice.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
            activityBinding = null;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2333 must match the request code used in openInstallPermissionSettings. The screen is
        // left with back and so returns a cancelled result, so the permission itself is checked.
        // Returning false leaves the result for other listeners too.
        if (requestCode == 2333 && !lacksInstallPermission()) {
            installApk();
        }
        return false;
    }

    private Uri getFileUri(Context context, File file) {
        if (file == null || context == null) {
            return null;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider.installer", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 检查是否有安装权限
     */
    private boolean lacksInstallPermission() {
        // Before API 26 there is no per-app install permission, so false lets the install go ahead
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !context.getPackageManager().canRequestPackageInstalls();
        } else {
            return false;
        }
    }

    /**
     * 打开系统“安装未知应用”权限界面
     */
    private void openInstallPermissionSettings() {
        Log.d(TAG, "toInstallPermissionSetting");
        // The "package:" URI opens the settings page for this app rather than the general list.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Without an attached activity no screen opens, but Dart still gets a null reply.
        if (activityBinding != null) {
            activityBinding.getActivity().startActivityForResult(intent, 2333);
        }
    }

    /**
     * Returns false for an empty path, a missing file or a null URI. True means only that the
     * installer was launched, not that the install finished.
     */
    private boolean installApk() {
        if (TextUtils.isEmpty(installPath)) {
            return false;
        }
        File destination = new File(installPath);
        if (destination.exists()) {
            final Uri fileUri = getFileUri(context, destination);
            if (fileUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI, and NEW_TASK is needed
                // because the application context is not an Activity.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!(context instanceof Activity) && !ASMPrivacyUtil.hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

}
