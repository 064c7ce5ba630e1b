package com.netease.cm.snsset_flt.login

import android.app.Activity
import android.content.Intent
import com.netease.cm.snsset_flt.SnsPigeonMessages.AcquireSmsCodeRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.AcquireSmsCodeResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.CheckTokenResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.MailLoginRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.MailLoginResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.Result
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsAuthHostApi
import com.netease.cm.snsset_flt.SnsPigeonMessages.ThirdLoginRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.ThirdLoginResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.VerifySmsCodeRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.VerifySmsCodeResponse
import com.netease.oauth.URSOauth
import io.flutter.plugin.common.PluginRegistry
import java.lang.ref.WeakReference

/** 登录/登出相关 pigeon 接口实现 */
class LoginHandler(
    var activityRef: WeakReference<Activity>? = null
) : SnsAuthHostApi, PluginRegistry.ActivityResultListener {

    /**
     * Only the latest task is tracked, and each new call replaces it, so fail, dispatchError and
     * activity results reach only that task.
     */
    private var currentUseCase: LoginStep? = null

    /** Counts the tasks made current, so that a finishing task can tell whether it still is. */
    private var taskCount = 0

    /**
     * The finish callback of the task about to become current: it clears that task only while it
     * is still the current one.
     */
    private fun onCancel(): () -> Unit {
        val task = ++taskCount
        return { if (task == taskCount) currentUseCase = null }
    }

    override fun acquireSmsCode(
        request: AcquireSmsCodeRequest?,
        result: Result<AcquireSmsCodeResponse>?
    ) {
        val req = request ?: AcquireSmsCodeRequest()
        // A missing request or callback becomes an empty request or a no-op callback, so the task
        // always runs and its result may be discarded.
        val callback = result ?: NoOpVoidCallback
        currentUseCase = SmsCodeRequestTask(req, callback, onCancel())
        currentUseCase?.execute()
    }

    override fun verifySmsCode(
        request: VerifySmsCodeRequest?,
        result: Result<VerifySmsCodeResponse>?
    ) {
        val req = request ?: VerifySmsCodeRequest()
        val callback = result ?: NoOpVerifySmsCodeCallback
        currentUseCase = SmsCodeVerifyTask(req, callback, onCancel())
        currentUseCase?.execute()
    }

    override fun checkToken(result: Result<CheckTokenResponse>?) {
        val callback = result ?: NoOpCheckTokenCallback
        currentUseCase = CheckTokenTask(callback, onCancel())
        currentUseCase?.execute()
    }

    override fun mailLogin(
        request: MailLoginRequest?,
        result: Result<MailLoginResponse>?
    ) {
        val req = request ?: MailLoginRequest()
        val callback = result ?: NoOpMailLoginCallback
        currentUseCase = EmailLoginTask(req, callback, onCancel())
        currentUseCase?.execute()
    }

    override fun logout() {
        // Logout has no callback, yet it still replaces the current task.
        currentUseCase = LogoutTask(onCancel())
        currentUseCase?.execute()
    }

    override fun thirdLogin(
        request: ThirdLoginRequest?,
        result: Result<ThirdLoginResponse>?
    ) {
        // Only a null reference fails here; a reference whose Activity has been collected still
        // passes.
        val ref = activityRef
        if (ref != null) {
            val req = request ?: ThirdLoginRequest()
            val callback = result ?: NoOpThirdLoginCallback
            currentUseCase = ThirdPartyOauthTask(ref, req, callback, onCancel())
            currentUseCase?.execute()
        } else {
            // The failure is reported directly, and currentUseCase is left as it was.
            result?.success(ThirdLoginResponse().apply {
                success = false
            })
        }
    }

    /**
     * Results are forwarded only while an OAuth task is current. Returning false lets other
     * listeners still see the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        (currentUseCase as? ThirdPartyOauthTask)?.let { useCase ->
            try {
                URSOauth.obtain().onActivityResult(useCase.authChannel, requestCode, resultCode, data)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // An SDK exception becomes a task failure with an empty code.
                currentUseCase?.fail("", "urs sdk crash ${ex.message}")
            }
        }
        return false
    }

    fun dispatchError(code: String, msg: String) {
        // Has no effect when no task is current.
        currentUseCase?.fail(code, msg)
    }

    /**
     * These no-op callbacks are used when Dart passes no callback.
     */
    private object NoOpVoidCallback : Result<AcquireSmsCodeResponse> {
        override fun success(response: AcquireSmsCodeResponse?) {
        }
    }

    private object NoOpVerifySmsCodeCallback : Result<VerifySmsCodeResponse> {
        override fun success(response: VerifySmsCodeResponse?) {
        }
    }

    private object NoOpCheckTokenCallback : Result<CheckTokenResponse> {
        override fun success(response: CheckTokenResponse?) {
        }
    }

    private object NoOpMailLoginCallback : Result<MailLoginResponse> {
        override fun success(response: MailLoginResponse?) {
        }
    }

    private object NoOpThirdLoginCallback : Result<ThirdLoginResponse> {
        override fun success(response: ThirdLoginResponse?) {
        }
    }
}
