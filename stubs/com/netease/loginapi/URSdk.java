// Stand-in for the URS sign-in SDK entry: checks the RSA key pair, keeps the app's context and the global error
// handlers; requests are answered by URSService (the account service played in-process).
package com.netease.loginapi;

import android.content.Context;
import android.util.Base64;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class URSdk {
    static Context context;
    static final List<URSErrorHandler> handlers = new CopyOnWriteArrayList<>();

    /** The keys are base64 RSA keys (X.509 public, PKCS#8 private, PEM armour allowed); others throw. */
    public static void createAPI(Context ctx, String product, String pubKey, String priKey) {
        try {
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            rsa.generatePublic(new X509EncodedKeySpec(decode(pubKey)));
            rsa.generatePrivate(new PKCS8EncodedKeySpec(decode(priKey)));
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid RSA key: " + e.getMessage(), e);
        }
        context = ctx.getApplicationContext();
    }

    private static byte[] decode(String key) {
        return Base64.decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
    }

    public static Context getContext() {
        return context;
    }

    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        handlers.add(handler);
    }

    public static void removeGlobalErrorHandler(URSErrorHandler handler) {
        handlers.remove(handler);
    }

    public static URSAPIBuilder customize(URSAPICallback callback) {
        return new URSAPIBuilder(callback);
    }
}
