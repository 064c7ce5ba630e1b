/*
 * A singleton handler for the "ntes/message/magic_box" basic message channel, built from a
 * Registrar. Incoming Maps carry a messageName and a params Map; onMessage switches on the name,
 * runs a Build lookup or a DeviceUtils call, and replies with the result. sendMessage pushes
 * native events back in the same messageName/params shape, and MagicBoxPlugin uses it for
 * permission, network and keyboard events. settingRequests is shared with MagicBoxPlugin:
 * gotoSystemSetting fills it here, and the plugin's activity-result listener drains it. register
 * must run before getInstance, or getInstance throws.
 */
package com.netease.cm.magicbox;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MagicBoxChannel implements BasicMessageChannel.MessageHandler<Object> {

    /**
     * One shared empty array, so before Lollipop the three ABI keys are still sent, as empty lists
     * instead of being left out.
     */
    private static final String[] EMPTY_ABIS = new String[0];
    /**
     * Set only by register; a second register replaces it, so getInstance callers then reach the
     * newest channel.
     */
    private static MagicBoxChannel instance;

    /**
     * Both are taken once from the registrar at construction; activity serves the calls that need
     * a window, such as hasNotch, the clipboard, the keyboard and the permission and settings
     * screens.
     */
    private Context context;
    private Activity activity;

    BasicMessageChannel channel;
    /** Permission asked for by each gotoSystemSetting request code, until its screen returns. */
    final Map<Integer, String> settingRequests = new HashMap<>();

    /**
     * Each call builds a new instance, which sets itself as the handler of the same channel name.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        instance = new MagicBoxChannel(registrar);

    }


    public static MagicBoxChannel getInstance() {
        if (instance == null) {
            throw new RuntimeException("MagicBoxChannel not register yet");
        }
        return instance;
    }

    /**
     * Private so that instances come only from register.
     */
    private MagicBoxChannel(PluginRegistry.Registrar registrar) {
        context = registrar.context();
        activity = registrar.activity();
        // StandardMessageCodec carries Maps, Lists, Strings, numbers and booleans; the Dart side
        // must use the same codec and channel name.
        channel = new BasicMessageChannel(registrar.messenger(), "ntes/message/magic_box", StandardMessageCodec.INSTANCE);
        channel.setMessageHandler(this);

    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Messages that are not a Map get no reply; an empty messageName is replied null.
        if (message instanceof Map) {
            Map map = (Map) message;
            String messageName = (String) map.get("messageName");
            // params is read only by the cases that need arguments, so for those cases the sender
            // must supply it.
            Map params = (Map) map.get("params");
            Object callbackMessage = null;
            if (!TextUtils.isEmpty(messageName)) {
                switch (messageName) {
                    case "getAndroidDeviceInfo": {
                        Map<String, Object> deviceInfo = new HashMap<String, Object>();
                        deviceInfo.put("board", android.os.Build.BOARD);
                        deviceInfo.put("bootloader", android.os.Build.BOOTLOADER);
                        deviceInfo.put("brand", android.os.Build.BRAND);
                        deviceInfo.put("device", android.os.Build.DEVICE);
                        deviceInfo.put("display", android.os.Build.DISPLAY);
                        deviceInfo.put("fingerprint", android.os.Build.FINGERPRINT);
                        deviceInfo.put("hardware", android.os.Build.HARDWARE);
                        deviceInfo.put("host", android.os.Build.HOST);
                        deviceInfo.put("id", android.os.Build.ID);
                        deviceInfo.put("manufacturer", android.os.Build.MANUFACTURER);
                        deviceInfo.put("model", android.os.Build.MODEL);
                        deviceInfo.put("product", android.os.Build.PRODUCT);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The SUPPORTED_*_ABIS fields exist from API 21 on; the arrays are
                            // wrapped with Arrays.asList because the codec writes Lists but not
                            // String arrays.
                            deviceInfo.put("supported32BitAbis", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
                            deviceInfo.put("supported64BitAbis", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));
                            deviceInfo.put("supportedAbis", Arrays.asList(Build.SUPPORTED_ABIS));
                        } else {
                            deviceInfo.put("supported32BitAbis", Arrays.asList(EMPTY_ABIS));
                            deviceInfo.put("supported64BitAbis", Arrays.asList(EMPTY_ABIS));
                            deviceInfo.put("supportedAbis", Arrays.asList(EMPTY_ABIS));
                        }


                        deviceInfo.put("tags", android.os.Build.TAGS);
                        deviceInfo.put("type", android.os.Build.TYPE);
                        // isRealDevice is the negation of DeviceUtils.isEmulator.
                        deviceInfo.put("isRealDevice", !DeviceUtils.isEmulator());
                        deviceInfo.put("androidId", DeviceUtils.getAndroidId(context));

                        // The three fields guarded by API 23 (M) are left out on older versions,
                        // so the Dart side sees no key rather than a null value.
                        Map<String, Object> version = new HashMap<>();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            version.put("baseOS", android.os.Build.VERSION.BASE_OS);
                            version.put("previewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
                            version.put("securityPatch", android.os.Build.VERSION.SECURITY_PATCH);
                        }
                        version.put("codename", android.os.Build.VERSION.CODENAME);
                        version.put("incremental", android.os.Build.VERSION.INCREMENTAL);
                        version.put("release", android.os.Build.VERSION.RELEASE);
                        version.put("sdkInt", android.os.Build.VERSION.SDK_INT);


                        deviceInfo.put("version", version);
                        deviceInfo.put("hasNotch", DeviceUtils.hasNotch(activity));
                        callbackMessage = deviceInfo;
                    }
                    break;

                    case "getAddressIp": {
                        callbackMessage = DeviceUtils.getIpAddress();
                    }
                    break;

                    case "checkAppInstalled": {
                        String packageName = (String) params.get("packageName");
                        callbackMessage = DeviceUtils.isAppInstalled(context, packageName);
                    }
                    break;

                    case "checkNetwork": {
                        callbackMessage = DeviceUtils.checkNetwork(context);
                    }
                    break;

                    case "isWifi": {
                        callbackMessage = DeviceUtils.isWifi(context);
                    }
                    break;

                    case "checkPermission": {
                        String permission = (String) params.get("permission");
                        if (!TextUtils.isEmpty(permission)) {
                            callbackMessage = DeviceUtils.checkPermission(context, permission);
                        }
                    }
                    break;

                    case "requestPermission": {
                        String permission = (String) params.get("permission");
                        // The cast unboxes the Integer from the codec. The answer comes later, as
                        // an onRequestPermissionsResult message with the same requestCode, sent by
                        // MagicBoxPlugin's permission listener.
                        int requestCode = (int) params.get("requestCode");
                        DeviceUtils.requestPermission(activity, permission, requestCode);
                    }
                    break;

                    case "hideSoftKeyBoard": {
                        DeviceUtils.hideSoftKeyBoard(activity);
                    }
                    break;

                    case "gotoSystemSetting": {
                        String permission = (String) params.get("permission");
                        int requestCode = (int) params.get("requestCode");
                        // Recorded before the screen opens, so the activity-result listener can
                        // tell this code apart from others; a second request with the same code
                        // overwrites the stored permission.
                        settingRequests.put(requestCode, permission);
                        DeviceUtils.gotoSystemSetting(activity, permission, requestCode);
                    }
                    break;

                    case "writeClipBoard": {
                        String msg = (String) params.get("msg");
                        callbackMessage = DeviceUtils.writeClipBoard(activity, msg);
                    }
                    break;

                    case "readClipBoard": {
                        callbackMessage = DeviceUtils.readClipBoard(activity);
                    }
                    break;

                }
            }

            // Cases that leave callbackMessage null reply null, so the sender's future completes.
            // Examples are requestPermission, gotoSystemSetting, an unknown name, and
            // checkPermission with an empty permission.
            reply.reply(callbackMessage);
        }
    }

    /**
     * Fire and forget: no reply is awaited, and an empty or null name sends nothing.
     */
    public void sendMessage(String name, Map<String, Object> params) {
        if (channel != null && !TextUtils.isEmpty(name)) {
            Map message = new HashMap<>();
            message.put("messageName", name);
            message.put("params", params);
            channel.send(message);
        }

    }
}
