package com.netease.cm.snsset_flt.login

import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.loginapi.expose.URSAPI

/**
 * Sends a logout request. The reply is a no-op because logout returns nothing to the caller.
 */
class LogoutTask(onFinished: () -> Unit) : BaseLoginTask<Void?, Void?>(null, NoOpVoidReplyCallback , onFinished) {
    override fun performRequest() {
        loginApi.requestLogout()
    }

    override fun fail(code: String, msg: String) {
        // a failure ends the task like a success: logout returns nothing to the caller
        complete(null)
    }

    override fun onSuccess(ursapi: URSAPI?, data: Any?, extra: Any?) {
        complete(null)
    }

    private object NoOpVoidReplyCallback : SnsPigeonMessages.Result<Void?> {
        override fun success(o: Void?) {
            // no op
        }
    }

}
