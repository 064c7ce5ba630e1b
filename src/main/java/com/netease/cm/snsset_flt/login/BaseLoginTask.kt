/*
 * Runs one login SDK request and sends at most one reply. execute calls the subclass's
 * performRequest. The SDK answers through this class's URSAPICallback methods, and each subclass
 * maps success or failure to a response passed to complete. complete sends that response and then
 * runs onFinished.
 */
package com.netease.cm.snsset_flt.login

import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.loginapi.INELoginAPI
import com.netease.loginapi.URSdk
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSAPICallback

abstract class BaseLoginTask<Args, Response : Any?>(
    protected val arguments: Args,
    private var reply: SnsPigeonMessages.Result<Response>,
    private var onFinished: () -> Unit
) : LoginStep, URSAPICallback {
    /**
     * Built on first use, with this task handed to URSdk.customize.
     */
    protected val loginApi: INELoginAPI by lazy {
        URSdk.customize(this).build()
    }

    protected abstract fun performRequest()

    override fun execute() {
        try {
            performRequest()
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception thrown while starting the request becomes a failure with an empty code,
            // so a message "boom" yields errorDesc "error : boom".
            fail("", "error : ${e.message}")
        }
    }

    protected fun complete(response: Response) {
        reply.success(response)
        onFinished()
        // replace the callbacks so that any later result is ignored
        reply = NoOpReplyCallback as SnsPigeonMessages.Result<Response>
        onFinished = NoOpFinishCallback
    }

    override fun onError(ursapi: URSAPI?, type: Int, code: Int, data: Any?, extra: Any?) {
        // Default error mapping: SDK code 7 becomes "7", and null data gives an empty message.
        fail(code.toString(), data?.toString() ?: "")
    }

    private object NoOpReplyCallback : SnsPigeonMessages.Result<Any?> {
        override fun success(o: Any?) {
        }
    }

    private object NoOpFinishCallback : () -> Unit {
        override fun invoke() {
        }
    }
}
