package com.netease.loginapi.jsbridge;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the payload of a dispatch URL: jsbridge.js sends it through encodeURIComponent.
 * A malformed payload gives no bytes.
 */
class DataDecoder {

    static byte[] decode(String data) {
        try {
            return URLDecoder.decode(data, "UTF-8").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
