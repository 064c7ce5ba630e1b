/*
 * Adds each plug-in to the engine inside its own try block, so a plug-in whose construction or
 * registration throws is logged under TAG and the plug-ins after it still register. The first
 * seven are added directly through getPlugins().add. The last three use the registrar style
 * instead: each gets a registrar from one ShimPluginRegistry built over the same engine, keyed by
 * that plug-in's class name.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plug-ins with the engine (the file Flutter's tool writes from the plug-in list).
 * FlutterActivity calls registerWith after attaching the engine to the activity.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    // Built once, before any plug-in is added, and shared by the three registrar-style plug-ins at
    // the end of the method.
    ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
    try {
      // Only Exception is caught, so an Error thrown here would still leave the method and skip
      // every plug-in after this one.
      flutterEngine.getPlugins().add(new com.netease.cm.ad.NtesAdPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.cm.ad.NtesAdPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.netease.cm.galaxy.GalaxyPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.cm.galaxy.GalaxyPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.netease.cm.push.PushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.cm.push.PushPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.netease.cm.upgrade.UpgradeHelperPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.cm.upgrade.UpgradeHelperPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.netease.media.MediaPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.media.MediaPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.netease.video.VideoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.video.VideoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.netease.cm.snsset_flt.SnssetFltPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.cm.snsset_flt.SnssetFltPlugin", e);
    }
    try {
      // The key given to registrarFor is the plug-in's full class name, written out as a string
      // literal rather than taken from the class.
      com.netease.cm.magicbox.MagicBoxPlugin.register(shimPluginRegistry.registrarFor("com.netease.cm.magicbox.MagicBoxPlugin"));
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.cm.magicbox.MagicBoxPlugin", e);
    }
    try {
      com.netease.nos.flutter.NosUploadPlugin.register(shimPluginRegistry.registrarFor("com.netease.nos.flutter.NosUploadPlugin"));
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.nos.flutter.NosUploadPlugin", e);
    }
    try {
      com.netease.video.preload.VideoPreloadPlugin.registerWith(shimPluginRegistry.registrarFor("com.netease.video.preload.VideoPreloadPlugin"));
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.netease.video.preload.VideoPreloadPlugin", e);
    }
  }
}
