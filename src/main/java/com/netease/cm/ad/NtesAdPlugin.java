/*
 * Connects the "ntesad" Flutter channel to the AdManager singleton so Dart can initialise the SDK,
 * request ad lists, report shows and clicks, and cancel or release requests. Every call is
 * answered at once, and results come back later through invokeMethod as "onGetAdInfo" or
 * "onGetPreloadInfo". Two maps keyed by requestId hold the state: requests tracks fetches still
 * loading, and adCache keeps loaded AdInfo lists, which show and click reports search by category
 * and location. "init" has to run before the other ad calls.
 */
package com.netease.cm.ad;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.netease.newad.AdFetch;
import com.netease.newad.AdManager;
import com.netease.newad.adinfo.AdInfo;
import com.netease.newad.bo.PreloadItem;
import com.netease.newad.callback.AdGroupListener;
import com.netease.newad.callback.AdLoadListener;
import com.netease.newad.em.MonitorAction;
import com.netease.newad.em.MonitorTracking;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/** NtesAdPlugin */
public class NtesAdPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private MethodChannel channel;
  /**
   * Application context, used for SDK init and for reading the WebView default user agent when the
   * HTTP client is built.
   */
  private Context context;
  /**
   * Holds at most one fetch per requestId. An entry is replaced by a new request with the same id
   * and removed on cancel or when its listener fires.
   */
  private Map<String, AdFetch> requests = new HashMap<>();
  /**
   * Filled only by a successful, non-empty load and cleared only by releaseAdInfo, so show and
   * click reports work only while an entry is here.
   */
  private Map<String, List<AdInfo>> adCache = new HashMap<>();

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the name the Dart side uses.
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "ntesad");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
  }

  private void setAccount(String account) {
    AdManager.getInstance().setUrs(account);
  }

  /**
   * Show and click reports both go through exposeAd and differ only in the MonitorAction they
   * pass.
   */
  private void reportShow(final Map<String, Object> map) {
    exposeAd(MonitorAction.SHOW, map);
  }

  private void reportClick(final Map<String, Object> map) {
    exposeAd(MonitorAction.CLICK, map);
  }

  /**
   * Reports are dropped without error when no cached AdInfo matches, for example before the load
   * finishes or after releaseAdInfo.
   */
  private void exposeAd(MonitorAction action, final Map<String, Object> map) {
    final String requestId = (String) map.get("requestId");
    String tag = (String) map.get("tag");
    String category = (String) map.get("category");
    String location = (String) map.get("location");
    Object time = map.get("time");
    long adTime = 0;
    // The channel codec sends small Dart ints as Integer and large ones as Long, so both are
    // widened. For example, 1500 becomes 1500L, while null or a double leaves 0.
    if (time instanceof Integer) {
      adTime = ((Integer) time).longValue();
    } else if (time instanceof Long) {
      adTime = (long) time;
    }
    Log.i("NtesAdPlugin","doAdExpose action: " + action + " ;requestId: " + requestId + " category: " + category + " ;location: " + location + " ;tag: " + tag + " ;time: " + adTime);
    AdInfo info = findAdInfo(requestId, category, location);
    if (info != null) {
      info.expose(action, tag == null ? "" : tag, adTime);
    }
  }

  /**
   * Scans the list cached for requestId and returns the first entry whose category and location
   * both match. It returns null for an unknown id or an empty list and skips null entries.
   */
  private AdInfo findAdInfo(String requestId, String category, String location) {
    List<AdInfo> adInfos = adCache.get(requestId);
    if (adInfos == null || adInfos.isEmpty()) {
      return null;
    }
    for (AdInfo adInfo : adInfos) {
      if (adInfo != null) {
        if (category.equals(adInfo.getCategory()) && location.equals(adInfo.getLocation())) {
          return adInfo;
        }
      }
    }
    return null;
  }

  /**
   * Uses the appId, isTest, account, appVersion, channelId and userAgent keys. isTest is unboxed,
   * so it must be present. The OkHttp client is installed before init is called.
   */
  private void initAd(Context context, Map<String, Object> map) {
    AdManager.getInstance().setUseOkHttp(true);
    AdManager.getInstance().setHttpClient(buildHttpClient());
    AdManager.getInstance().init(context,
            (String) map.get("appId"),
            (boolean) map.get("isTest"),
            (String) map.get("account"),
            (String) map.get("appVersion"),
            (String) map.get("channelId"), null, null, 1, null, null, null);
    AdManager.getInstance().setLogLevel(MonitorTracking.ALL.getType());
    AdManager.getInstance().setServerConfig("http://m.example/special/newsclient/mmaconfig.xml", 3);
    AdManager.getInstance().setUserAgent((String) map.get("userAgent"));
  }

  /**
   * Returns null for a missing or empty list, which String.format prints as the JSON literal null,
   * e.g. {"images":null,...}.
   */
  private String toJsonList(List<PreloadItem> adItems) {
    if (adItems == null || adItems.isEmpty()) {
      return null;
    }
    Gson gson = new Gson();
    return gson.toJson(adItems);
  }

  /**
   * The listener answers once and Dart receives a JSON string with images, videos and zips arrays.
   */
  private void requestPreloadInfo() {
    AdManager.getInstance().preload(new AdGroupListener() {
      @Override
      public void onGroupsLoaded(List<PreloadItem> images, List<PreloadItem> videos, List<PreloadItem> zips) {
        if (channel != null) {
          channel.invokeMethod("onGetPreloadInfo", String.format("{\"images\":%s,\"videos\":%s,\"zips\":%s}",
                  toJsonList(images), toJsonList(videos), toJsonList(zips)));
        }
      }
    }, false);
  }

  private void cancelAdRequest(final Map<String, String> map) {
    if (map == null) {
      return;
    }
    String requestId = map.get("requestId");
    cancelRequest(requestId);
  }

  /**
   * Frees only the cached ads; an in-flight fetch for the same id is not cancelled and can fill
   * the entry again if it succeeds.
   */
  private void releaseAdInfo(final Map<String, String> map) {
    if (map == null) {
      return;
    }
    String requestId = map.get("requestId");
    adCache.remove(requestId);
  }

  private void cancelRequest(String requestId) {
    AdFetch fetch = requests.get(requestId);
    if (fetch != null) {
      fetch.cancel();
      requests.remove(requestId);
    }
  }

  /**
   * Builds the category and location params, replaces any earlier fetch for this requestId,
   * applies the optional extParams JSON, then starts the server load.
   */
  private void requestAdInfo(final Map<String, Object> map) {
    if (map == null) {
      return;
    }
    Boolean doCache = (Boolean) map.get("doCache");
    final String requestId = (String) map.get("requestId");
    final String category = (String) map.get("category");
    final String location = (String) map.get("location");
    Map<String, String> params = new HashMap<>();
    params.put("category", category);
    params.put("location", location);
    // Cancelling first keeps the requests map pointing only at the newest fetch for this id.
    cancelRequest(requestId);
    final AdFetch fetch = AdManager.getInstance().createAdFetch(params, new AdLoadListener() {
      @Override
      public void onAdsLoaded(int code, List<AdInfo> adInfos, int from, boolean isNet) {
        if (channel != null) {
          // Only code 1 counts as success. Any other code sends success false with an empty data
          // list.
          boolean success = code == 1;
          List<String> ads = new ArrayList<>();
          if (success && adInfos != null && !adInfos.isEmpty()) {
            for (AdInfo info : adInfos) {
              // Each ad is sent as its own JSON string, which Dart must decode.
              ads.add(info.getAdItem().getAdItemJsonStr());
              adCache.put(requestId, adInfos);
            }
          }
          Map<String, Object> resultMap = new HashMap<>();
          resultMap.put("success", success);
          resultMap.put("requestId", requestId);
          resultMap.put("category", category);
          resultMap.put("location", location);
          resultMap.put("data", ads);
          channel.invokeMethod("onGetAdInfo", resultMap);
        }
        // Removed even when the channel is null, so finished fetches never stay in the map.
        requests.remove(requestId);
      }
    });

    requests.put(requestId, fetch);

    String extParams = (String) map.get("extParams");
    // If extParams is not valid JSON, the stack trace is printed and the load goes on without
    // extras.
    if (extParams != null && !extParams.isEmpty()) {
      try {
        fetch.setExtraJson(new JSONObject(extParams));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // A missing doCache is treated as false.
    fetch.loadServerAd(doCache == null ? false : doCache);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each known method replies success(null) right away, even if its work finishes later. Unknown
    // names get notImplemented.
    switch (call.method) {
      case "init":
        initAd(context, (Map<String, Object>) call.arguments);
        result.success(null);
        break;
      case "requestPreloadInfo":
        requestPreloadInfo();
        result.success(null);
        break;
      case "requestAdInfo":
        requestAdInfo((Map<String, Object>) call.arguments);
        result.success(null);
        break;
      case "setAccount":
        setAccount((String) call.arguments);
        result.success(null);
        break;
      case "doAdShow":
        reportShow((Map<String, Object>) call.arguments);
        result.success(null);
        break;
      case "doAdClick":
        reportClick((Map<String, Object>) call.arguments);
        result.success(null);
        break;
      case "cancelAdRequest":
        cancelAdRequest((Map<String, String>) call.arguments);
        result.success(null);
        break;
      case "releaseAdInfo":
        releaseAdInfo((Map<String, String>) call.arguments);
        result.success(null);
        break;
      default:
        result.notImplemented();
    }
  }

  /**
   * Sets read, connect and write timeouts of 10, 45 and 15 seconds and stamps the WebView default
   * user agent on every request. It reads the context field, so it needs onAttachedToEngine to
   * have run.
   */
  private OkHttpClient buildHttpClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.readTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new UserAgentInterceptor(WebSettings.getDefaultUserAgent(context)));
    return builder.build();
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the handler is cleared; the maps and SDK state are left as they are.
    channel.setMethodCallHandler(null);
  }
}
