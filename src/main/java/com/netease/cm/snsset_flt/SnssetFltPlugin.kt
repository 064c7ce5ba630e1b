/*
 * Handles Flutter plugin set-up for social login, share and mini-program features. On engine
 * attach it registers this object and three handlers as the host APIs and gives the shared
 * share-result and share-event singletons the messenger. It tracks the current activity through
 * weak references, which it passes to those handlers. The URS SDK is created only when Dart calls
 * setUpWithConfigBean with a usable config. Global URS errors flow through ErrorHandler into
 * reportError and on to whichever login task loginHandler holds as current.
 */
package com.netease.cm.snsset_flt

import android.app.Activity
import android.content.Context
import com.netease.cm.snsset_flt.SnsPigeonMessages.Result
import com.netease.cm.snsset_flt.SnsPigeonMessages.SdkConfigBean
import com.netease.cm.snsset_flt.SnsPigeonMessages.SdkConfigResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsAuthHostApi
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsBaseApi
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsOtherHostApi
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsShareHostApi
import com.netease.cm.snsset_flt.login.ErrorHandler
import com.netease.cm.snsset_flt.login.LoginHandler
import com.netease.cm.snsset_flt.miniprogram.MiniProgramLauncher
import com.netease.cm.snsset_flt.share.ShareRequestHandler
import com.netease.cm.snsset_flt.share.ShareResultDispatcher
import com.netease.cm.snsset_flt.util.ShareEventNotifier
import com.netease.cm.snsset_flt.util.createOauthConfigs
import com.netease.loginapi.URSdk
import com.netease.loginapi.expose.URSErrorHandler
import com.netease.oauth.URSOauth
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import java.lang.ref.WeakReference

/** 统一插件入口：协调各分组 HostApi 的注册与生命周期，并初始化 URS SDK */
class SnssetFltPlugin : SnsBaseApi, FlutterPlugin, ActivityAware {
    /**
     * Set in onAttachedToEngine and read by setUpWithConfigBean; if that call came first, the
     * lateinit access would throw, be caught there and come back as a failed response.
     */
    private lateinit var appContext: Context

    /**
     * The same WeakReference object is handed to every handler, so clearing it here also empties
     * it for them.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var bindingRef: WeakReference<ActivityPluginBinding>? = null

    private val loginHandler = LoginHandler()
    private val shareHandler = ShareRequestHandler()
    private val miniProgramLauncher = MiniProgramLauncher()

    // 按 URS 错误类型注册的全局错误回调，统一转发给当前登录流程
    private val errorHandlers: List<URSErrorHandler> = listOf(
        ErrorHandler(1073741824, ::reportError),
        ErrorHandler(1610612736, ::reportError),
        ErrorHandler(536870912, ::reportError),
        ErrorHandler(7, ::reportError),
    )

    /**
     * Each host API group gets its own implementer: the base API is this class, auth goes to
     * loginHandler, share to shareHandler and the remaining calls to miniProgramLauncher.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContext = flutterPluginBinding.applicationContext
        val messenger = flutterPluginBinding.binaryMessenger
        ShareResultDispatcher.getInstance().setMessenger(messenger)
        ShareEventNotifier.getInstance().init(messenger)
        SnsBaseApi.setUp(messenger, this)
        SnsAuthHostApi.setUp(messenger, loginHandler)
        SnsShareHostApi.setUp(messenger, shareHandler)
        SnsOtherHostApi.setUp(messenger, miniProgramLauncher)
    }

    /**
     * Removes the same instances that setUpWithConfigBean added, so the removal calls match the
     * added handlers.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        errorHandlers.forEach(URSdk::removeGlobalErrorHandler)
    }

    /**
     * Goes to the login task current at that moment; when there is none, dispatchError does
     * nothing.
     */
    private fun reportError(code: String, msg: String) {
        loginHandler.dispatchError(code, msg)
    }

    /**
     * The activity reaches the handlers before the binding is stored; loginHandler listens for
     * activity results so that OAuth results reach it.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
        refreshActivityRefs()
        bindingRef = WeakReference(binding)
        binding.addActivityResultListener(loginHandler)
    }

    /**
     * Nothing is released here; the stored binding and activity stay for
     * onReattachedToActivityForConfigChanges to compare against.
     */
    override fun onDetachedFromActivityForConfigChanges() = Unit

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The listener is moved only when the binding changed, so loginHandler is registered on a
        // single binding; if the old binding was already collected, get() is null and nothing is
        // removed.
        if (binding != bindingRef?.get()) {
            bindingRef?.get()?.removeActivityResultListener(loginHandler)
            bindingRef?.clear()
            bindingRef = WeakReference(binding)
            binding.addActivityResultListener(loginHandler)
        }
        if (binding.activity != activityRef?.get()) {
            // Clearing the old reference also empties the copy the handlers hold, before the new
            // one is passed to them.
            activityRef?.clear()
            activityRef = WeakReference(binding.activity)
            refreshActivityRefs()
        }
    }

    override fun onDetachedFromActivity() {
        // The references are cleared but not set to null, so the handlers keep a reference whose
        // get() now returns null.
        bindingRef?.get()?.removeActivityResultListener(loginHandler)
        activityRef?.clear()
        bindingRef?.clear()
    }

    private fun refreshActivityRefs() {
        loginHandler.activityRef = activityRef
        shareHandler.setActivity(activityRef)
        miniProgramLauncher.setActivity(activityRef)
    }

    /**
     * A null config fails without a message; otherwise product, private key and public key are
     * checked in that order, and the first empty one gives "init info invalid". A null result
     * still runs the set-up but reports nothing.
     */
    override fun setUpWithConfigBean(config: SdkConfigBean?, result: Result<SdkConfigResponse>?) {
        val resp = SdkConfigResponse()
        if (config == null) {
            resp.success = false
            result?.success(resp)
            return
        }

        try {
            if (config.product.isNullOrEmpty()) {
                resp.success = false
                resp.msg = "init info invalid"
            } else if (config.ursPriKey.isNullOrEmpty()) {
                resp.success = false
                resp.msg = "init info invalid"
            } else if (config.ursPubKey.isNullOrEmpty()) {
                resp.success = false
                resp.msg = "init info invalid"
            } else {
                // Steps already done are not undone if a later one throws: if createOauthConfigs
                // throws, the global error handlers stay added while the response reports failure.
                URSdk.createAPI(appContext, config.product, config.ursPubKey, config.ursPriKey)
                errorHandlers.forEach(URSdk::addGlobalErrorHandler)

                val oauthConfigs = config.createOauthConfigs()
                // The array is spread into the vararg parameter.
                URSOauth.setup(*oauthConfigs)

                URSdk.customize(null).build().requestInitMobApp()

                // Stored only after every SDK step has returned without throwing.
                initInfo = config
                shareHandler.setConfig(config)
                miniProgramLauncher.setConfig(config)
                resp.success = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            resp.success = false
            resp.msg = e.message
        }

        // The single reply for every non-null config, whether it was accepted, rejected or failed.
        result?.success(resp)
    }

    private var initInfo: SdkConfigBean? = null
}
