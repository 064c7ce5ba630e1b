// Stand-in for the QQ SDK's login screen (not served): plays QQ's authorization of the app id it is given and
// sets the result (open id for this app and user, a fresh access token) that Tencent.onActivityResultData reads.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.SecureRandom;

public class AssistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra("appid");
        Intent data = new Intent();
        if (TextUtils.isEmpty(appId) || !appId.matches("\\d+")) {
            data.putExtra("ret", 100044).putExtra("msg", "invalid appid " + appId);
        } else {
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            data.putExtra("ret", 0)
                    .putExtra("openid", String.format("%032X", Math.abs((long) (appId + getPackageName()).hashCode())))
                    .putExtra("access_token", String.format("%032X", new java.math.BigInteger(1, token)))
                    .putExtra("expires_in", 7776000L);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
