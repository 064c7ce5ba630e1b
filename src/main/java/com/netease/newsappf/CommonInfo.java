/*
 * Process-wide singleton holding app identity values, some mirrored into a private
 * shared-preferences file named common_info. Setters for the account, virtual id and privacy flag
 * write both the field and the file. The account and virtual id getters fall back to the file when
 * the field is empty, while the privacy getter rereads the file on every call. Preferences open
 * lazily through BaseApp, so before the application exists saves are dropped and loads return an
 * empty string or the given default. Channel id lives only in memory.
 */
package com.netease.newsappf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.cm.core.log.Logger;

public class CommonInfo {

    /**
     * volatile so the double-checked creation below publishes a fully built object to other
     * threads.
     */
    private static volatile CommonInfo instance;

    private String appId;

    private String channelId;

    private String account;

    private String virtualId;

    /**
     * Starts as true, the same default used when the stored flag is read.
     */
    private boolean rejectPrivacy = true;

    private SharedPreferences preferences;

    private CommonInfo() {

    }

    public static CommonInfo getInstance(){
        if (instance == null) {
            synchronized (CommonInfo.class){
                if (instance == null) {
                    instance = new CommonInfo();
                }
            }
        }
        return instance;
    }

    public void setRejectPrivacy(boolean rejectPrivacy) {
        this.rejectPrivacy = rejectPrivacy;
        saveBoolean("isRejectPrivacy", rejectPrivacy);
    }

    public boolean isRejectPrivacy() {
        // The field only caches the last read; with no stored value or no preferences the result
        // is true.
        rejectPrivacy = loadBoolean("isRejectPrivacy", true);
        return rejectPrivacy;
    }

    public void setAccount(String account) {
        this.account = account;
        saveString("account", account);
    }

    public String getAccount() {
        // An empty string counts as unset, so a stored empty account causes a file read on every
        // call.
        if (TextUtils.isEmpty(account)) {
            account = loadString("account");
        }
        return account;
    }

    public void setVirtualId(String virtualId) {
        Logger.log("CommonInfo","setVirtualId:" + virtualId);
        this.virtualId = virtualId;
        saveString("virtualId", virtualId);
    }

    public String getVirtualId() {
        if (TextUtils.isEmpty(virtualId)) {
            virtualId = loadString("virtualId");
        }
        Logger.log("CommonInfo","getVirtualId:" + virtualId);
        return virtualId;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private void initPreferences() {
        // Retried on each access until the application instance exists; after that one handle is
        // opened and reused.
        if (preferences == null && BaseApp.getInstance() != null) {
            preferences = BaseApp.getInstance().getSharedPreferences("common_info", Context.MODE_PRIVATE);
        }
    }

    private void saveString(String key, String value) {
        initPreferences();
        if (preferences == null) {
            return;
        }
        // apply writes asynchronously, but the field is already set, so later getters see the new
        // value at once.
        preferences.edit().putString(key, value).apply();
    }

    private void saveBoolean(String key, boolean value) {
        initPreferences();
        if (preferences == null) {
            return;
        }
        preferences.edit().putBoolean(key, value).apply();

    }

    private boolean loadBoolean(String key, boolean defaultValue) {
        initPreferences();
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    private String loadString(String key) {
        initPreferences();
        if (preferences == null) {
            // Matches the default of the lookup below, so callers cannot tell a missing key from
            // unavailable preferences.
            return "";
        }
        return preferences.getString(key, "");
    }

}
