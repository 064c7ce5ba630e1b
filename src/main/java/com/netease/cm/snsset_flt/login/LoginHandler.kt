/*
 * Implements the auth host API by wrapping each call in a task, storing it as currentTask and
 * running it at once, so each new call replaces the previous current task. Null requests become
 * default-built ones and null results become callbacks that ignore the response. Each task gets a
 * finish callback that clears currentTask only if no newer task has started. Activity results, but
 * only for ThirdPartyOauthTask, and global URS errors from dispatchError are routed to
 * currentTask.
 */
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
     * The only task that onActivityResult and dispatchError can reach; earlier tasks are no longer
     * referenced here.
     */
    private var currentTask: LoginStep? = null

    /** Counts the tasks made current, so that a finishing task can tell whether it still is. */
    private var taskCount = 0

    /**
     * The finish callback of the task about to become current: it clears that task only while it
     * is still the current one.
     */
    private fun newFinishCallback(): () -> Unit {
        // Example: the first task captures 1 and the second captures 2; when the first finishes
        // after that, 1 != 2, so the second stays current.
        val task = ++taskCount
        return { if (task == taskCount) currentTask = null }
    }

    override fun acquireSmsCode(
        request: AcquireSmsCodeRequest?,
        result: Result<AcquireSmsCodeResponse>?
    ) {
        val req = request ?: AcquireSmsCodeRequest()
        val callback = result ?: NoOpAcquireSmsCodeCallback
        // The task is assigned before execute runs, so a task that finishes synchronously clears
        // itself rather than being set as current after it has finished.
        currentTask = SmsCodeRequestTask(req, callback, newFinishCallback())
        currentTask?.execute()
    }

    override fun verifySmsCode(
        request: VerifySmsCodeRequest?,
        result: Result<VerifySmsCodeResponse>?
    ) {
        val req = request ?: VerifySmsCodeRequest()
        val callback = result ?: NoOpVerifySmsCodeCallback
        currentTask = SmsCodeVerifyTask(req, callback, newFinishCallback())
        currentTask?.execute()
    }

    override fun checkToken(result: Result<CheckTokenResponse>?) {
        val callback = result ?: NoOpCheckTokenCallback
        currentTask = CheckTokenTask(callback, newFinishCallback())
        currentTask?.execute()
    }

    override fun mailLogin(
        request: MailLoginRequest?,
        result: Result<MailLoginResponse>?
    ) {
        val req = request ?: MailLoginRequest()
        val callback = result ?: NoOpMailLoginCallback
        currentTask = EmailLoginTask(req, callback, newFinishCallback())
        currentTask?.execute()
    }

    override fun logout() {
        // Logout has no result, so nothing replies to Dart.
        currentTask = LogoutTask(newFinishCallback())
        currentTask?.execute()
    }

    override fun thirdLogin(
        request: ThirdLoginRequest?,
        result: Result<ThirdLoginResponse>?
    ) {
        // Read once, so the task keeps the reference held at this moment even if
        // refreshActivityRefs later swaps the property.
        val ref = activityRef
        if (ref != null) {
            val req = request ?: ThirdLoginRequest()
            val callback = result ?: NoOpThirdLoginCallback
            currentTask = ThirdPartyOauthTask(ref, req, callback, newFinishCallback())
            currentTask?.execute()
        } else {
            // The failure is reported directly, and currentTask is left as it was.
            result?.success(ThirdLoginResponse().apply {
                success = false
            })
        }
    }

    /**
     * Only an OAuth task receives results, using its own authChannel; if URSOauth throws, that
     * task fails with an empty code. Returning false leaves the result unclaimed for other
     * listeners.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        (currentTask as? ThirdPartyOauthTask)?.let { task ->
            try {
                URSOauth.obtain().onActivityResult(task.authChannel, requestCode, resultCode, data)
            } catch (ex: Exception) {
                ex.printStackTrace()
                currentTask?.fail("", "urs sdk crash ${ex.message}")
            }
        }
        return false
    }

    fun dispatchError(code: String, msg: String) {
        // With no current task, the error is dropped.
        currentTask?.fail(code, msg)
    }

    /**
     * Used when Dart passes no result, so tasks can call success unconditionally; the response is
     * discarded.
     */
    private object NoOpAcquireSmsCodeCallback : Result<AcquireSmsCodeResponse> {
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
