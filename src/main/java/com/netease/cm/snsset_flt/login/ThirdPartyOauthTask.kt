/*
 * Signs in through QQ or WeChat by OAuth. It picks the channel from the request type, checks that
 * the matching app is installed, and starts URSOauth authorization with this task as the callback.
 * onSuccess then reads a token whose kind depends on the API. The reply combines the third-party
 * open id and access token with the URS user name, token and NEConfig's init id and key.
 */
package com.netease.cm.snsset_flt.login

import android.app.Activity
import com.netease.cm.snsset_flt.SnsPigeonMessages
import com.netease.cm.snsset_flt.share.QqShareBase
import com.netease.cm.snsset_flt.share.WxShareBase
import com.netease.loginapi.NEConfig
import com.netease.loginapi.expose.OauthToken
import com.netease.loginapi.expose.URSAPI
import com.netease.oauth.URSOauth
import com.netease.oauth.expose.AuthConfig
import com.netease.oauth.tencent.QQOauthAccessToken
import com.netease.oauth.tencent.WechatAccessToken
import java.lang.ref.WeakReference

/**
 * The activity is held weakly, so it may already be gone when the request starts.
 */
class ThirdPartyOauthTask(
    private val activity: WeakReference<Activity>,
    arguments: SnsPigeonMessages.ThirdLoginRequest,
    reply: SnsPigeonMessages.Result<SnsPigeonMessages.ThirdLoginResponse>,
    onFinished: () -> Unit
) : BaseLoginTask<SnsPigeonMessages.ThirdLoginRequest, SnsPigeonMessages.ThirdLoginResponse>(
    arguments, reply, onFinished
) {
    
    /**
     * Holds the channel chosen by the last performRequest. It stays null until then and is UNKNOWN
     * for unsupported types.
     */
    var authChannel: AuthConfig.AuthChannel? = null
        private set
    
    override fun performRequest() {
        // If the activity is gone, the task fails with empty code and message.
        if (activity.get() == null) {
            fail("", "")
            return
        }
        val activity = this.activity.get()!!
        authChannel = AuthConfig.AuthChannel.UNKNOWN

        // Only "qq" and "weixin" are supported. Any other type leaves the channel UNKNOWN and
        // counts as not installed, so the task fails with "-1001".
        val isInstalledTarget = when (arguments.type) {
            "qq" -> {
                authChannel = AuthConfig.AuthChannel.QQ_UNIONID

                QqShareBase.QqShare().isInstalled(activity)
            }

            "weixin" -> {
                authChannel = AuthConfig.AuthChannel.WEIXIN
                WxShareBase.WxSessionShare().isInstalled(
                    activity

                )

            }

            else -> false
        }
        if (!isInstalledTarget) {
            fail("-1001", "target app not install")
            return
        }
        // Exceptions from the OAuth SDK are caught here, so the message reads "urs sdk crash ..."
        // rather than the base class's "error : ...".
        try {
            URSOauth.obtain().authorize(
                this.activity.get()!!,
                authChannel!!, this
            )
        } catch (e: Exception) {
            e.printStackTrace()
            fail("", "urs sdk crash ${e.message}")
        }

    }

    override fun onSuccess(ursapi: URSAPI?, data: Any?, extra: Any?) {
        if (data is OauthToken && ursapi != null) {
            val oauthTokenObject = data.oauthTokenObject
            complete(with(SnsPigeonMessages.ThirdLoginResponse()) {
                // The open id and access token are filled only when the token object matches the
                // API's kind. Otherwise the reply still succeeds, just without them.
                when (ursapi) {
                    URSAPI.AUTH_QQ, URSAPI.AUTH_QQ_UNIONID -> {
                        if (oauthTokenObject is QQOauthAccessToken) {
                            thirdOpenId = oauthTokenObject.openId
                            thirdAccessToken = oauthTokenObject.accessToken
                        }

                    }

                    URSAPI.AUTH_WX -> {
                        if (oauthTokenObject is WechatAccessToken) {
                            thirdOpenId = oauthTokenObject.openId
                            thirdAccessToken = oauthTokenObject.accessToken
                        }
                    }

                    else -> {}
                }

                isSuccess = true
                ursUserName = data.username
                ursToken = data.token
                ursInitId = NEConfig.getId()
                ursInitKey = NEConfig.getKey()

                this
            })
        } else {
            fail("", "")
        }
    }

    override fun fail(code: String, msg: String) {
        complete(with(SnsPigeonMessages.ThirdLoginResponse()) {
            isSuccess = false
            errorCode = code
            errorDesc = msg
            this
        })
    }


}
