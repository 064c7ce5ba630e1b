/*
 * Detects the device ROM by probing system properties in a fixed order and keeping the first match
 * in static fields. If no property matches, it checks Build.DISPLAY for FLYME and then falls back
 * to the upper-cased manufacturer. Properties are read by running getprop in a child process, and
 * non-empty results are kept in a concurrent cache.
 */
package com.netease.cm.push.channel;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RomUtil {

    private static String romName;
    private static String romVersion;
    private static Map<String, String> propertyCache = new ConcurrentHashMap<>();

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isRom(String name) {
        // Only the first call probes; later calls compare against the stored romName, whatever
        // name they ask about.
        if (null != romName) {
            return romName.equals(name);
        }

        // Order matters: a device exposing both the MIUI and EMUI properties is named MIUI.
        romVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "MIUI";
            return romName.equals(name);
        }

        romVersion = getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "EMUI";
            return romName.equals(name);
        }

        romVersion = getSystemProperty("ro.build.version.opporom");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "OPPO";
            return romName.equals(name);
        }

        romVersion = getSystemProperty("ro.vivo.os.version");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "VIVO";
            return romName.equals(name);
        }

        romVersion = getSystemProperty("ro.smartisan.version");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "SMARTISAN";
            return romName.equals(name);
        }

        romVersion = getSystemProperty("ro.rom.version");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "ONEPLUS";
            return romName.equals(name);
        }

        // flyme
        romVersion = Build.DISPLAY;
        if (romVersion.toUpperCase().contains("FLYME")) {
            romName = "FLYME";
            return romName.equals(name);
        }

        // not match
        romVersion = "unknown";
        // Example: a manufacturer "Acme" gives romName "ACME", so only an upper-case name can
        // match.
        romName = Build.MANUFACTURER.toUpperCase();


        return romName.equals(name);
    }

    public static String getSystemProperty(String propName) {
        String cacheValue = propertyCache.get(propName);
        // Empty results are never cached, so a missing property runs getprop again on each lookup.
        if (!TextUtils.isEmpty(cacheValue)) {
            return cacheValue;
        }

        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is used; with no output, readLine gives null.
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            // Any failure to start getprop or read its output returns null and caches nothing.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(line)) {
            propertyCache.put(propName, line);
        }
        return line;
    }
}
