// Stand-in for the OPPO/HeyTap push SDK callback adapter (empty callbacks to override).
package com.heytap.mcssdk.callback;

public class PushAdapter {

    public void onRegister(int responseCode, String registerId) {
    }
}
