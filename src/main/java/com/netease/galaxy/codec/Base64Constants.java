/*
 * Shared standard Base64 alphabet and padding character for the encoder.
 */
package com.netease.galaxy.codec;

public class Base64Constants {
    static String sAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static char sPad = '=';
}
