/*
 * Serves the save-to-album host call, asking for the storage write permission where needed before
 * handing the request to ImageSaveTask. setContext must run before any save, because both the
 * permission checks and the task use the application context. setActivity supplies the Activity
 * that shows the permission dialog. Saves waiting on that dialog are chained in pendingAction, and
 * onRequestPermissionsResult runs them all when the matching reply arrives.
 */
package com.netease.image.save;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.netease.media.MediaPigeon;

import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

public class SaveImageHandler implements MediaPigeon.MediaHostApi, PluginRegistry.RequestPermissionsResultListener {

    private Context appContext;
    /**
     * Weak, so a destroyed Activity is not retained; once the reference is cleared, saves skip the
     * dialog.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Non-null only while a permission dialog is outstanding; it holds every save queued since the
     * dialog was shown.
     */
    private Runnable pendingAction;

    public void setContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void setActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void saveImageToAlbum(MediaPigeon.SaveImageRequest request, MediaPigeon.Result<MediaPigeon.SaveImageResponse> callback) {
        // Only API 23 to 28 need the runtime permission: below 23 it is granted at install, and
        // from 29 ImageSaveTask writes through MediaStore.
        boolean needPermission = false;
        if (Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT >= 23) {
                needPermission = true;
            }
        }
        final boolean finalNeedPermission = needPermission;
        Runnable action = () -> {
            performSave(finalNeedPermission, callback, request);
        };
        if (needPermission
                && ContextCompat.checkSelfPermission(appContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // With no live Activity, the permission can't be requested, so the save runs at once and
            // reports "no permission". A request while the dialog is pending waits for its answer.
            if (activityRef != null && activityRef.get() != null) {
                Runnable previous = this.pendingAction;
                // A second request during the dialog wraps the first, so both run in arrival order
                // and only one dialog is shown.
                this.pendingAction = previous == null ? action : () -> { previous.run(); action.run(); };
                if (previous == null) {
                    String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE};
                    // This request code must match the one checked in onRequestPermissionsResult.
                    activityRef.get().requestPermissions(permissions, 100 * 1024);
                }
            } else {
                action.run();
            }
        } else {
            action.run();
        }
    }

    private void performSave(boolean needsPermission, MediaPigeon.Result<MediaPigeon.SaveImageResponse> callback, MediaPigeon.SaveImageRequest request) {
        // Permission is checked again when the save runs, so a denied dialog ends here with a
        // failure response instead of a save attempt.
        if (needsPermission && ContextCompat.checkSelfPermission(appContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                MediaPigeon.SaveImageResponse saveImageResponse = new MediaPigeon.SaveImageResponse();
                saveImageResponse.setSuccess(false);
                saveImageResponse.setMsg("no permission");
                saveImageResponse.setCode(2047L);
                callback.success(saveImageResponse);
            }
        } else {
            new ImageSaveTask(appContext, callback).execute(request);
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the deferred saves whatever the user chose, and performSave decides the outcome.
        // Requests made before the reply are chained in pendingAction, so each gets its answer.
        if (requestCode == 100 * 1024) {
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
            return true;
        }
        return false;
    }
}
