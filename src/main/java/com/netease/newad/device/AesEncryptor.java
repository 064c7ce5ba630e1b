package com.netease.newad.device;

import com.netease.newad.comm.net.http.HttpClient;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the SDK key HttpClient.key; the result is Base64 text (Base64Codec).
 */
public class AesEncryptor {

    /**
     * @param gzip compress the UTF-8 text with GzipUtil before encrypting
     * @return Base64 of the cipher text, or "" if encryption fails
     */
    public static String encrypt(String plain, boolean gzip) {
        try {
            byte[] data = gzip ? GzipUtil.compress(plain) : plain.getBytes("utf-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HttpClient.key, "AES"));
            return Base64Codec.encode(cipher.doFinal(data));
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AesEncryptor-encrypt-Exception-", e);
            return "";
        }
    }
}
