/*
 * Drives the upgrade-helper method channel through a running MainActivity, using the static invoke
 * and map helpers, to follow an install from refusal to installer intent. While the shadow package
 * manager refuses installs, install answers "request_permission". A request_permission call then
 * opens the unknown-app-sources settings screen for a result. The activity result, whether OK or
 * cancelled, retries the pending install once installs are allowed. The steps share one activity
 * and must run in this order, because each shadow queue of started activities is consumed as the
 * test reads it.
 */
package com.netease.cm.upgrade;

import static com.netease.cm.galaxy.AppChannels.invoke;
import static com.netease.cm.galaxy.AppChannels.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.netease.newsappf.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Job 16: "netease.cm.upgradehelper" install through the FileProvider, and request_permission. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperPluginTest {
    static final String CH = "netease.cm.upgradehelper";

    @Test
    public void installAskPermissionThenStartsInstallerWithContentUri() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The APK sits under the cache directory because the expected content URI maps that
        // directory to the provider's "cache" root; an empty file is enough, as only its existence
        // and location matter.
        File apk = new File(activity.getCacheDir(), "upgrade/app.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        String path = apk.getAbsolutePath();

        // Installs are not yet allowed here, so nothing is started and the channel answers with
        // the name of the next method to call.
        assertEquals("request_permission", invoke(activity, CH, "install", map("path", path)));
        assertNull(invoke(activity, CH, "request_permission", null));
        // The settings screen is started for a result, so it is read from the activity's
        // for-result queue, not the application's.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2333, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.netease.newsappf", settings.intent.getDataString());

        // Installs are allowed before the result is delivered, so the retry made by the result
        // handler can go through; that retry starts from the application context, which is why the
        // application's shadow is read.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent retried = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Expected form: authority "com.netease.newsappf.fileprovider.installer", then the "cache"
        // root, then the path relative to the cache directory.
        assertEquals("content://com.netease.newsappf.fileprovider.installer/cache/upgrade/app.apk", retried.getDataString());

        assertNull(invoke(activity, CH, "install", map("path", path)));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent must carry all three flags and no others, since the whole flag word
        // is compared.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK,
                install.getFlags());
        // A direct install and the retried one resolve the same file to the same content URI.
        assertEquals(retried.getData(), install.getData());

        // A path that does not exist, and an existing file outside the cache directory, both
        // answer "path_error" without starting an activity.
        assertEquals("path_error", invoke(activity, CH, "install", map("path", path + ".missing")));
        File outside = File.createTempFile("other", ".apk");
        assertEquals("path_error", invoke(activity, CH, "install", map("path", outside.getAbsolutePath())));
        outside.delete();

        // The user grants on the settings screen and leaves it with back: a cancelled result.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals("request_permission", invoke(activity, CH, "install", map("path", path)));
        invoke(activity, CH, "request_permission", null);
        settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is RESULT_CANCELED, but permission is granted by now, so the pending install
        // is still retried with the same content URI.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent afterBack = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(afterBack);
        assertEquals(install.getData(), afterBack.getData());
    }
}
