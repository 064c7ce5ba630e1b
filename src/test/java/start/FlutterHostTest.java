package start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;

/** The app started the way the start console starts it, driven by console lines as the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostTest {

    static String run(String lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StartConsole.run(new BufferedReader(new StringReader(lines)),
                new PrintStream(bytes, true, "UTF-8"), StartConsole.MAIN);
        return bytes.toString("UTF-8");
    }

    @Test
    public void channelIdFromAssetsEveryPluginReachedAndUnhandledChannelAnswersNull() throws Exception {
        String[] pluginCalls = {
                "ntesad setAccount \"u\"", "ntes/galaxy getVersion", "push push_support_xiao_mi",
                "netease.cm.upgradehelper request_permission", "media insertVideo2MediaStore {\"path\":\"/no.mp4\",\"name\":\"v\"}",
                "video getSystemVolume", "dev.flutter.pigeon.SnsAuthHostApi.logout null",
                "ntes/message/magic_box {\"messageName\":\"isWifi\"}", "nos cancel {\"fileName\":\"x\"}",
                "ntes/video_preload init {\"maxSize\":1048576}"};
        String out = run("interact_message {\"messageName\":\"channelId\"}\n"
                + "interact_message {\"messageName\":\"\"}\n"
                + "no/such/channel call {\"a\":1}\n"
                + String.join("\n", pluginCalls) + "\n");
        assertTrue(out, out.contains("reply interact_message: \"netease_default\""));
        // an empty messageName gets no reply at all
        assertEquals(out, 1, out.split("reply interact_message").length - 1);
        assertTrue(out, out.contains("reply no/such/channel call: MissingPluginException(No implementation found for method call on channel no/such/channel)"));
        for (String call : pluginCalls) {
            String[] words = call.split(" ");
            String reply = "reply " + words[0] + (StartConsole.isMessageChannel(words[0]) ? ": " : " " + words[1] + ": ");
            assertTrue(out, out.contains(reply));
            assertFalse(out, out.contains(reply + "MissingPluginException") || out.contains(reply + "null\n") && StartConsole.isMessageChannel(words[0]));
        }
    }

    @Test
    public void codecsCarryTheirTypesAndRefuseOthers() {
        Map<String, Object> message = new HashMap<>();
        message.put("int", 7);
        message.put("long", 1L << 40);
        message.put("list", Arrays.asList("a", null, 2.5, true));
        message.put("bytes", new byte[] {1, 2});
        Map<?, ?> back = (Map<?, ?>) StandardMessageCodec.INSTANCE.decodeMessage(
                StandardMessageCodec.INSTANCE.encodeMessage(message));
        assertEquals(7, back.get("int"));
        assertEquals(1L << 40, back.get("long"));
        assertEquals(Arrays.asList("a", null, 2.5, true), back.get("list"));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) back.get("bytes"));

        message.put("thread", new Thread());
        assertThrows(IllegalArgumentException.class, () -> StandardMessageCodec.INSTANCE.encodeMessage(message));
        assertThrows(IllegalArgumentException.class,
                () -> JSONMethodCodec.INSTANCE.encodeSuccessEnvelope(this));
        MethodCall call = JSONMethodCodec.INSTANCE.decodeMethodCall(JSONMethodCodec.INSTANCE.encodeMethodCall(
                new MethodCall("getVideoInfo", Map.of("lastVideoId", "v1"))));
        assertEquals("v1", call.argument("lastVideoId"));
    }
}
