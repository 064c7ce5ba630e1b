/*
 * Asks the login SDK to send an SMS code to a phone number and reports whether that worked. A
 * failure can also carry an unlock number and code from the SDK.
 */
package com.netease.cm.snsset_flt.login

import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.cm.snsset_flt.util.formattedPhoneNumber
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.vo.SmsUnlockCode

class SmsCodeRequestTask(
    arguments: SnsPigeonMessages.AcquireSmsCodeRequest,
    reply: SnsPigeonMessages.Result<SnsPigeonMessages.AcquireSmsCodeResponse>,
    onFinished: () -> Unit
) : BaseLoginTask<SnsPigeonMessages.AcquireSmsCodeRequest, SnsPigeonMessages.AcquireSmsCodeResponse>(
    arguments,
    reply,
    onFinished
) {
    override fun performRequest() {
        // An empty or missing phone number fails before any SDK call.
        if (arguments.phoneNumber.isNullOrEmpty()) {
            fail("", "")
        } else {
            loginApi.aquireSmsCode(arguments.formattedPhoneNumber)
        }
    }

    /**
     * Any SDK success completes as sent; the result data is not inspected.
     */
    override fun onSuccess(ursapi: URSAPI?, data: Any?, extra: Any?) {
        complete(with(SnsPigeonMessages.AcquireSmsCodeResponse()) {
            isSuccess = true
            this
        })
    }

    /**
     * Replaces the base error mapping so that SmsUnlockCode data can be returned. Unlike the
     * default, null data leaves errorDesc null rather than empty.
     */
    override fun onError(ursapi: URSAPI?, type: Int, code: Int, data: Any?, extra: Any?) {
        complete(with(SnsPigeonMessages.AcquireSmsCodeResponse()) {
            isSuccess = false

            errorCode = code.toString()
            errorDesc = data?.toString()
            if (data is SmsUnlockCode) {
                unlockNumber = data.number
                unlockCode = data.unlockCode
            }
            this
        })
    }

    override fun fail(code: String, msg: String) {
        complete(with(SnsPigeonMessages.AcquireSmsCodeResponse()) {
            isSuccess = false
            errorCode = code
            errorDesc = msg
            this
        })
    }
}
