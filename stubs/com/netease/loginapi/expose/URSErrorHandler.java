// Stand-in for the URS sign-in SDK: a global handler for the errors of one type.
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    int getErrorType();

    /** True when the error is handled; the request's own callback is then not called. */
    boolean handle(Context context, URSAPI ursapi, int stage, int statusCode, Object errorInfo);
}
