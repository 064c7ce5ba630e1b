/*
 * Verifies an SMS code for a phone number through the login SDK. On success it returns the mobile
 * account, its ssn and token, plus NEConfig's init id and key.
 */
package com.netease.cm.snsset_flt.login

import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.cm.snsset_flt.util.formattedPhoneNumber
import com.netease.loginapi.NEConfig
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.vo.URSAccount

class SmsCodeVerifyTask(
    arguments: SnsPigeonMessages.VerifySmsCodeRequest,
    reply: SnsPigeonMessages.Result<SnsPigeonMessages.VerifySmsCodeResponse>,
    onFinished: () -> Unit
) : BaseLoginTask<SnsPigeonMessages.VerifySmsCodeRequest, SnsPigeonMessages.VerifySmsCodeResponse>(
    arguments,
    reply,
    onFinished
) {
    override fun performRequest() {
        // Both the code and the phone number must be non-empty. Otherwise the task fails with an
        // empty code and message, and the SDK is not called.
        if (arguments.code.isNullOrEmpty() || arguments.phoneNumber.isNullOrEmpty()) {
            fail("", "")
        } else {
            loginApi.vertifySmsCode(arguments.formattedPhoneNumber,arguments.code,null)
        }
    }

    override fun onSuccess(ursapi: URSAPI?, data: Any?, extra: Any?) {
        // Success needs an URSAccount; any other result data is turned into a failure.
        if (data is URSAccount) {
            complete(with(SnsPigeonMessages.VerifySmsCodeResponse()) {
                isSuccess = true
                mobileYdAccount = data.mobileAccount
                mobileSsn = data.ssn
                mobileToken = data.token
                ursInitId = NEConfig.getId()
                ursInitKey = NEConfig.getKey()
                this
            })
        } else {
            fail("", "")
        }
    }

    override fun fail(code: String, msg: String) {
        complete(with(SnsPigeonMessages.VerifySmsCodeResponse()) {
            isSuccess = false
            errorCode = code
            errorDesc = msg
            this
        })
    }


}
