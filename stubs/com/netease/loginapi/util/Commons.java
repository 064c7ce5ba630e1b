// Stand-in for the URS sign-in SDK's helpers: membership of an int in an array.
package com.netease.loginapi.util;

public class Commons {
    public static boolean inArray(int value, int[] array) {
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
