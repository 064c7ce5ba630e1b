package com.cmic.sso.sdk.config;

import android.content.Context;

/**
 * Device values configured for the SDK, per SIM slot. Nothing in the app configures any, so every
 * value is empty and the callers ask the platform.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private final DeviceInfo deviceInfo = new DeviceInfo();

    public static ConfigManager getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        return deviceInfo;
    }

    public static class DeviceInfo {
        private int simSlot;
        private final String[][] slots = new String[2][3];

        public int getSimSlot() {
            return simSlot;
        }

        public String getImsi(int slot) {
            return slots[slot][0];
        }

        public String getImei(int slot) {
            return slots[slot][1];
        }

        public String getOperator(int slot) {
            return slots[slot][2];
        }
    }
}
