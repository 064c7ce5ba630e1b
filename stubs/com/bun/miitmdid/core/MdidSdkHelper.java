// Stand-in for the MSA OAID SDK (not served by any registry). The device's OAID service is
// played by the system property "msa.oaid": unset means the device has no OAID support.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** Answers the listener at once; returns 0 when supported, -1 when the device has no OAID support. */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        final String oaid = System.getProperty("msa.oaid");
        boolean supported = oaid != null;
        listener.OnSupport(supported, supported ? () -> oaid : null);
        return supported ? 0 : -1;
    }
}
