/*
 * Asks the login SDK whether the current token is still valid. It takes no arguments and reports
 * only success or failure, with error details on failure.
 */
package com.netease.cm.snsset_flt.login

import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.vo.URSAccount

class CheckTokenTask(
    reply: SnsPigeonMessages.Result<SnsPigeonMessages.CheckTokenResponse>,
    onFinished: () -> Unit
) :
    BaseLoginTask<Void?, SnsPigeonMessages.CheckTokenResponse>(null, reply, onFinished) {
    override fun performRequest() {
        loginApi.requestCheckToken()
    }

    override fun fail(code: String, msg: String) {
        complete(with(SnsPigeonMessages.CheckTokenResponse()) {
            isSuccess = false
            errorCode = code
            errorDesc = msg
            this
        })
    }

    override fun onSuccess(ursapi: URSAPI?, data: Any?, extra: Any?) {
        // Only an URSAccount result counts as valid, and the account itself is not passed on. Any
        // other data fails with an empty code and message.
        if (data is URSAccount) {
            complete(with(SnsPigeonMessages.CheckTokenResponse()) {
                isSuccess = true
                this
            })
        } else {
            fail("", "")
        }
    }

}
