/*
 * Checks the smaller rules under the shell jobs against the test Application: ConfigReader's
 * custom properties overriding the asset config unless blank, and CommonInfo's stored values and
 * defaults. It also covers ASMPrivacyUtil's switch between cached and live telephony reads, and
 * the iteration edges of the int range and progression classes. setUp resets the CommonInfo
 * singleton so every test reads preferences afresh. Static state reached through reflection, the
 * custom properties and the privacy cache, is cleared by the tests that touch it, since it
 * outlives a single test.
 */
package com.netease.newsappf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.ASMPrivacyUtil;
import com.netease.newsappf.config.ChannelUtils;
import com.netease.newsappf.config.ConfigReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kotlin.b.IntProgression;
import kotlin.b.IntRange;
import kotlin.collections.IntIterator;

/** Rules the shell jobs rest on: config override, stored common info, privacy helpers, int ranges. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        ShellJobsTest.resetSingleton(CommonInfo.class);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configReader_customOverridesUnlessEmpty() throws Exception {
        // Read from the asset config; an empty key gives null, not an empty string.
        assertEquals("netease_default", ConfigReader.getValue(app, "channel_id"));
        assertNull(ConfigReader.getValue(app, ""));
        // customProperties is a static Properties consulted ahead of the asset values; the test
        // fills it directly through reflection.
        Field f = ConfigReader.class.getDeclaredField("customProperties");
        f.setAccessible(true);
        Properties custom = (Properties) f.get(null);
        try {
            // An empty override counts as absent, so the asset value still comes through.
            custom.setProperty("channel_id", "");
            assertEquals("netease_default", ChannelUtils.getChannelId(app));
            custom.setProperty("channel_id", "custom");
            assertEquals("custom", ChannelUtils.getChannelId(app));
        } finally {
            // Cleared in finally so the override cannot reach later tests.
            custom.clear();
        }
    }

    @Test
    public void commonInfo_storedValuesAndDefaults() throws Exception {
        CommonInfo info = CommonInfo.getInstance();
        // Nothing stored: privacy counts as rejected, account and virtual id are "".
        assertTrue(info.isRejectPrivacy());
        assertEquals("", info.getAccount());
        assertEquals("", info.getVirtualId());
        // The setters write through to storage: after the reset below, a new instance reads them
        // back.
        info.setRejectPrivacy(false);
        info.setAccount("a@b");
        ShellJobsTest.resetSingleton(CommonInfo.class);
        assertFalse(CommonInfo.getInstance().isRejectPrivacy());
        assertEquals("a@b", CommonInfo.getInstance().getAccount());
    }

    @Test
    public void privacyUtil_realReadsOutsidePrivacyModeCachedInside() throws Exception {
        // The privacy cache lives for the process; earlier tests may have filled it.
        java.lang.reflect.Field cache = ASMPrivacyUtil.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // In privacy mode the first cached read stores this operator.
        shadowOf(tm).setSimOperator("46001");
        assertTrue(ASMPrivacyUtil.isPrivacyMode());
        assertEquals("46001", ASMPrivacyUtil.getCachedSimOperator());
        // After the live value changes, the cached getter keeps the first value while the plain
        // getter reads the new one.
        shadowOf(tm).setSimOperator("46002");
        assertEquals("46001", ASMPrivacyUtil.getCachedSimOperator());
        assertEquals("46002", ASMPrivacyUtil.getSimOperator());
        // With nothing cached, the cached device id getter gives an empty string.
        assertEquals("", ASMPrivacyUtil.getCachedDeviceId());
        // Accepting privacy turns privacy mode off, so mode follows CommonInfo's reject flag.
        CommonInfo.getInstance().setRejectPrivacy(false);
        assertFalse(ASMPrivacyUtil.isPrivacyMode());
    }

    /**
     * Walks a progression with its own IntIterator and nextInt, so the test exercises the
     * primitive iteration path.
     */
    private static List<Integer> values(IntProgression p) {
        List<Integer> out = new ArrayList<>();
        IntIterator it = p.iterator();
        while (it.hasNext()) out.add(it.nextInt());
        return out;
    }

    @Test
    public void intRange_iterationAndEdges() {
        assertEquals(List.of(1, 2, 3), values(new IntRange(1, 3)));
        // first above last with step 1 yields no values.
        assertEquals(List.of(), values(new IntRange(3, 1)));
        assertTrue(new IntRange(3, 1).isEmpty());
        // An empty range equals the EMPTY constant whatever its bounds.
        assertEquals(IntRange.Companion.getEMPTY(), new IntRange(5, 2));
        // A one-value range at MAX_VALUE must stop without its counter overflowing.
        assertEquals(List.of(Integer.MAX_VALUE), values(new IntRange(Integer.MAX_VALUE, Integer.MAX_VALUE)));
        // Stepped progressions stop at the last value reached, in either direction.
        assertEquals(List.of(1, 4, 7), values(new IntProgression(1, 9, 3)));
        assertEquals(7, new IntProgression(1, 9, 3).getLast());
        // Negative step: 5, 3, 1; the next value, -1, is below 0, so iteration stops.
        assertEquals(List.of(5, 3, 1), values(new IntProgression(5, 0, -2)));
        // Step MAX_VALUE from MIN_VALUE: MIN_VALUE + MAX_VALUE = -1, then -1 + MAX_VALUE =
        // MAX_VALUE - 1; one more step would overflow, so iteration ends there.
        assertEquals(List.of(Integer.MIN_VALUE, -1, Integer.MAX_VALUE - 1),
                values(new IntProgression(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE)));
    }
}
