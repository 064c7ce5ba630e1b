/*
 * Adapts a callback to the URS global error handler: it reports its fixed error type and, on every
 * call, passes the status code as text plus a message built from the API, stage and error info,
 * then returns true.
 */
package com.netease.cm.snsset_flt.login

import android.content.Context
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSErrorHandler

/** 简单封装对 URSdk 全局错误回调的监听 */
class ErrorHandler(
    private val errorType: Int,
    private val onError: (String, String) -> Unit
) : URSErrorHandler {

    override fun getErrorType(): Int = errorType

    override fun handle(
        context: Context?,
        ursapi: URSAPI?,
        stage: Int,
        statusCode: Int,
        errorInfo: Any?
    ): Boolean {
        onError(statusCode.toString(), "$ursapi Runtime Error: $stage, $errorInfo")
        return true
    }
}
