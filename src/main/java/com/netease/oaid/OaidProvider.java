/*
 * Asks MdidSdkHelper.InitSdk for identifiers, filters the OAID from the returned IdSupplier
 * through OaidValidator, and passes it to the callback.
 */
package com.netease.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidProvider {
    public void requestOaid(Context context, final OaidCallback callback) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                String oaid = "";
                if (idSupplier != null) {
                    oaid = OaidValidator.filterOaid(idSupplier.getOAID());
                    Log.i("wgc","oaid="+oaid);
                }
                if (callback != null) {
                    callback.onOaidResult(oaid);
                }
            }
        });
    }
}
