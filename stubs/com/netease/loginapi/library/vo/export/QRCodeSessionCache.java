// Stand-in for the URS sign-in SDK: session keys of QR-code logins, by QR uuid, for the life of the process.
package com.netease.loginapi.library.vo.export;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QRCodeSessionCache {
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void put(String qrUuid, String sk) {
        sessions.put(qrUuid, sk);
    }

    public static String get(String qrUuid) {
        return sessions.get(qrUuid);
    }
}
