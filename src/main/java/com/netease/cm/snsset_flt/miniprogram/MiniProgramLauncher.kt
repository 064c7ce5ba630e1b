/*
 * Launches a WeChat mini program for a host call, using an activity and an SDK config that the two
 * setters must supply first. openWxMiniProgram reads both and builds a WeChat API for the
 * configured app id. It copies user name, path and type from the request into a launch request,
 * sends it, and reports the outcome through the callback.
 */
package com.netease.cm.snsset_flt.miniprogram

import android.app.Activity
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsOtherHostApi
import com.netease.cm.snsset_flt.SnsPigeonMessages.OpenWxMiniProgramRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.OpenWxMiniProgramResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.Result
import com.netease.cm.snsset_flt.SnsPigeonMessages.SdkConfigBean
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference

class MiniProgramLauncher : SnsOtherHostApi {

    /**
     * Held weakly so the launcher does not keep the activity alive; once it is collected, launches
     * report failure.
     */
    private var activity: WeakReference<Activity>? = null
    private var config: SdkConfigBean? = null

    /**
     * 设置关联的宿主{@link Activity}.
     */
    fun setActivity(activity: WeakReference<Activity>?) {
        this.activity = activity
    }

    /**
     * 设置SDK配置.
     */
    fun setConfig(config: SdkConfigBean?) {
        this.config = config
    }

    override fun openWxMiniProgram(
        request: OpenWxMiniProgramRequest?,
        callback: Result<OpenWxMiniProgramResponse>?
    ) {
        val activity = this.activity?.get()
        val config = this.config
        // 收集调用结果.
        var success = false
        // 校验参数.
        if (request != null && activity != null && config != null) {
            // 构建参数.
            val api = WXAPIFactory.createWXAPI(
                activity,
                config.wechatAppId
            )
            // 启动小程序.
            val reqData = WXLaunchMiniProgram.Req()
            reqData.userName = request.userName
            reqData.path = request.path
            // The request type is narrowed to Int because the SDK field takes an Int.
            reqData.miniprogramType = request.type.toInt()
            // 标记结果: sendReq is false when WeChat is missing or rejects the request.
            success = api?.sendReq(reqData) == true
        }
        // 通知调用结果.
        callback?.run {
            // The callback still fires with success false when the request, activity or config is
            // missing.
            val response = OpenWxMiniProgramResponse()
            response.success = success
            this.success(response)
        }
    }
}
