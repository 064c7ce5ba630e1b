/*
 * Logs in with an email account and password through the login SDK. On success it returns the
 * session token, account details and NEConfig's init id and key; otherwise it returns an error
 * response.
 */
package com.netease.cm.snsset_flt.login

import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.loginapi.NEConfig
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.vo.LoginOptions
import com.netease.loginapi.expose.vo.URSMailAccount

class EmailLoginTask(
    arguments: SnsPigeonMessages.MailLoginRequest,
    reply: SnsPigeonMessages.Result<SnsPigeonMessages.MailLoginResponse>,
    onFinished: () -> Unit
) : BaseLoginTask<SnsPigeonMessages.MailLoginRequest, SnsPigeonMessages.MailLoginResponse>(
    arguments,
    reply,
    onFinished
) {
    override fun performRequest() {
        // A missing or empty account or password fails at once with an empty code and message, and
        // the SDK is not called.
        if (arguments.account.isNullOrEmpty() || arguments.password.isNullOrEmpty()) {
            fail("", "")
        } else {
            loginApi.requestURSLogin(
                arguments.account, arguments.password, LoginOptions(
                    LoginOptions.AccountType.EMAIL
                )
            )
        }
    }


    override fun fail(code: String, msg: String) {

        complete(SnsPigeonMessages.MailLoginResponse().apply {
            isSuccess = false
            errorCode = code
            errorDesc = msg
        })

    }

    override fun onSuccess(ursapi: URSAPI?, data: Any?, extra: Any?) {
        // Only a URSMailAccount counts as a login; any other result data is reported as a failure
        // with an empty code and message.
        if (data is URSMailAccount) {
            complete(SnsPigeonMessages.MailLoginResponse().apply {
                isSuccess = true
                token = data.token

                retAccount = data.ssn
                username = data.username
                // The init id and key are read from NEConfig when the reply is built.
                ursInitId = NEConfig.getId()
                ursInitKey = NEConfig.getKey()
            })
        } else {
            fail("", "")
        }
    }


}
