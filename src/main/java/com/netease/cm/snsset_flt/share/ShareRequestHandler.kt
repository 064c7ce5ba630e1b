/*
 * Turns share requests from the host API into platform shares: each request is copied into a
 * ShareBean, ShareHandlerFactory picks a handler for it, and the handler is initialised with the
 * held activity and SDK config before it shares. setActivity and setConfig must be called first,
 * or share answers at once with an empty response. On the full path, ShareReplyCallback answers
 * the caller when the handler reports a result.
 */
package com.netease.cm.snsset_flt.share

import android.app.Activity
import com.netease.cm.snsset_flt.SnsPigeonMessages.Result
import com.netease.cm.snsset_flt.SnsPigeonMessages.SdkConfigBean
import com.netease.cm.snsset_flt.SnsPigeonMessages.ShareRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.ShareResponse
import com.netease.cm.snsset_flt.SnsPigeonMessages.SnsShareHostApi
import com.netease.cm.snsset_flt.share.base.ShareBean
import com.netease.cm.snsset_flt.share.base.ShareHandler
import java.lang.ref.WeakReference

/**
 * 分享处理器.
 */
class ShareRequestHandler : SnsShareHostApi {

    /**
     * Held weakly, so this handler does not keep the activity alive; a cleared reference ends
     * share early, as if no activity were set.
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

    override fun share(
        request: ShareRequest?,
        callback: Result<ShareResponse>?
    ) {
        // Each early return below still answers the callback with an empty ShareResponse, so the
        // caller gets one reply on every path.
        val activity = this.activity?.get()
        // Copied to a local so it can be smart-cast to non-null after the check and passed to
        // handler.init.
        val config = this.config
        if (request == null || activity == null || config == null) {
            callback?.success(ShareResponse())
            return
        }
        val shareData = ShareBean().also {
            it.title = request.title
            it.description = request.desc
            it.platform = request.platform
            it.shareUrl = request.url
            it.imgUrl = request.imageUrl
            it.imgLocalPath = request.imagePath
            it.shareType = request.type
        }
        // 创建分享处理器.
        val handler = ShareHandlerFactory.getInstance().createHandler(shareData)
        // A null handler means the factory has nothing for this ShareBean, so no share is
        // attempted.
        if (handler == null) {
            callback?.success(ShareResponse())
            return
        }
        // 检查App是否已安装.
        if (!handler.isInstalled(activity)) {
            // The caller gets the same empty response as other failures; the not-installed outcome
            // reaches listeners only through ShareResultDispatcher.
            callback?.success(ShareResponse())
            // 直接通知分享结果.
            ShareResultDispatcher.getInstance().notifyNotInstalled(shareData.platform)
            return
        }
        // 初始化.
        handler.init(activity, config)
        // 分享.
        handler.share(shareData, ShareReplyCallback(callback))
    }

    /**
     * 分享结果回调.
     * @property callback 回调
     */
    private class ShareReplyCallback(
        private val callback: Result<ShareResponse>?
    ) : ShareHandler.ResultCallback {

        /**
         * The result code is ignored; the caller receives an empty response whatever the outcome.
         */
        override fun onResult(code: String?) {
            callback?.success(ShareResponse())
        }
    }
}
