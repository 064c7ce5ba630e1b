// Stand-in for the URS sign-in SDK's log: errors through android.util.Log.
package com.netease.loginapi;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NELog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String stackWriter(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
