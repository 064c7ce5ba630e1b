package com.netease.cm.galaxy;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.galaxy.GalaxyCore;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

/**
 * Bridges the "ntes/galaxy" method channel to the GalaxyCore calls. Every handled method answers with
 * success, even when its arguments are ignored.
 */
public class GalaxyPlugin implements FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  private Application application;

  private boolean lifecycleRegistered;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ntes/galaxy");
    channel.setMethodCallHandler(this);
    Context applicationContext = flutterPluginBinding.getApplicationContext();
    // application stays null when the binding's context is not an Application. The getter cases
    // below pass it on as is.
    if (applicationContext instanceof Application) {
      application = (Application) applicationContext;
    }
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    switch (call.method) {
      case "init":
        initGalaxy(application,call.arguments);
        result.success(null);
        break;
      case "track":
        handleTrack(call.arguments);
        result.success(null);
        break;
      case "duChange":
        handleDuChange(call.arguments);
        result.success(null);
        break;
      case "duStart":
        handleDuStart(call.arguments);
        result.success(null);
        break;
      case "duStop":
        handleDuStop(call.arguments);
        result.success(null);
        break;
      case "getDeviceId":
        result.success(GalaxyCore.getDeviceId(application));
        break;
      case "getVirtualId":
        result.success(GalaxyCore.getVirtualId(application));
        break;
      case "getImei":
        result.success(GalaxyCore.getImei(application));
        break;
      case "getSessionId":
        result.success(GalaxyCore.getSessionId());
        break;
      case "getVersion":
        result.success(GalaxyCore.getVersion());
        break;
      case "getMac":
        result.success(GalaxyCore.getMac(application));
        break;
      case "updateRejectPrivacy":
        // Non-Map arguments are skipped but still answered with success. The map must hold a
        // boolean under isRejectPrivacy, because casting a missing value to boolean throws.
        if (call.arguments instanceof Map) {
          Map dic = (Map) call.arguments;
          boolean isRejectPrivacy = (boolean) dic.get("isRejectPrivacy");
          GalaxyCore.setRejectPrivacy(isRejectPrivacy);
        }
        result.success(null);
        break;
      case "setAccount":
        // Anything that is not a non-empty String, null included, is passed on as "". One call
        // path therefore covers both setting and clearing the account.
        if(call.arguments instanceof String && !((String)call.arguments).isEmpty()){
          GalaxyCore.setAccount((String)call.arguments);
        } else {
          GalaxyCore.setAccount("");
        }
        result.success(null);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  public void initGalaxy(Context context,Object data){
    // Without a Map nothing is set up, yet the "init" case still replies with success.
    if (!(data instanceof Map)) {
      return;
    }
    Map dic = (Map) data;

    final String appId = (String) dic.get("appId");
    String channelId = (String) dic.get("channelId");
    String account = (String) dic.get("account");
    String userAgent = (String) dic.get("userAgent");
    // sendDataInterval, logEnable and isRejectPrivacy must all be present, since casting a missing
    // value to a primitive throws.
    int sendDataInterval = (int) dic.get("sendDataInterval");
    boolean logEnable = (boolean) dic.get("logEnable");
    boolean isRejectPrivacy = (boolean) dic.get("isRejectPrivacy");
    Log.i("GalaxyPlugin", "Galaxy init with appId " + appId
            + " channelId:" + channelId
            + " account:" + account
            + " userAgent:" + userAgent
            + " logEnable:" + logEnable);

    // GalaxyHelper.init returns early when appId matches the one already set, but the lines after
    // it still run on every call; the lifecycle callbacks are registered only once.
    GalaxyHelper.init(context,isRejectPrivacy,appId, channelId, account, userAgent);
    if (!lifecycleRegistered) {
      GalaxyHelper.registerLifecycleCallbacks(application);
      lifecycleRegistered = true;
    }

    GalaxyCore.setLogEnabled(logEnable);
    GalaxyCore.start();
  }

  private void handleDuChange(Object data) {
    if (data instanceof Map) {
      Map d = (Map) data;
      String eventId = (String) d.get("eventId");
      String tag = (String) d.get("tag");
      GalaxyCore.durationChange(eventId, tag);
    }
  }

  private void handleDuStart(Object data) {
    if (data instanceof Map) {
      Map d = (Map) data;
      String eventId = (String) d.get("eventId");
      String tag = (String) d.get("tag");
      GalaxyCore.durationStart(eventId, tag);
    }
  }

  private void handleDuStop(Object data) {
    if (data instanceof Map) {
      Map d = (Map) data;
      String eventId = (String) d.get("eventId");
      String tag = (String) d.get("tag");
      GalaxyCore.durationStop(eventId, tag);
    }
  }

  /**
   * du arrives as an Integer (a Dart int that fits in 32 bits) and is widened to long. A Dart
   * double arrives as a Double. When absent, tp defaults to "" and pg to -1. Without du, the
   * two-argument GalaxyCore.event is used instead.
   */
  private void handleTrack(Object data) {
    if (data instanceof Map) {
      Map dic = (Map) data;
      String eventId = (String) dic.get("eventId");
      Map kv = (Map) dic.get("kv");
      if (dic.containsKey("du")) {
        long du = ((Integer) dic.get("du")).longValue();

        String tp = "";
        if (dic.containsKey("tp")) {
          tp = (String) dic.get("tp");
        }

        float pg = -1;
        if (dic.containsKey("pg")) {
          pg = ((Double) dic.get("pg")).floatValue();
        }
        GalaxyCore.event(eventId, kv, tp, du, pg);
      } else {
        GalaxyCore.event(eventId, kv);
      }
    }
  }



  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the handler is cleared. The channel field is kept.
    channel.setMethodCallHandler(null);
  }
}
