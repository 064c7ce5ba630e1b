/*
 * Turns WeChat SDK callbacks into share results and passes sign-in responses on. Share requests
 * record in the static shareToTimeline flag whether the chosen scene was the timeline. onResp then
 * maps the response error code to success, cancel or failed on ShareResultDispatcher, tagged
 * "weixinTimeline" or "weixin" according to that flag. A request must therefore be recorded before
 * its response arrives, or the platform tag comes from the previous share.
 */
package com.netease.cm.snsset_flt.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.cm.snsset_flt.share.ShareResultDispatcher;
import com.netease.oauth.WXAuthHandleActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public abstract class AbsWxEntryActivity extends WXAuthHandleActivity {

    /**
     * Static, so a value set through onShareRequest is still there when a later entry activity
     * instance handles the response; false reports "weixin".
     */
    private static boolean shareToTimeline = false;

    /** Called by the share handlers with each request they hand to WeChat. */
    public static void onShareRequest(SendMessageToWX.Req req) {
        // Example: a request whose scene is WXSceneTimeline sets true, so a later ERR_OK reports
        // "weixinTimeline"; any other scene sets false and reports "weixin".
        shareToTimeline = req.scene == SendMessageToWX.Req.WXSceneTimeline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            // a NullPointerException from the base activity is ignored
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        if (baseReq instanceof SendMessageToWX.Req) {
            shareToTimeline = ((SendMessageToWX.Req) baseReq).scene == SendMessageToWX.Req.WXSceneTimeline;
        }
        // The activity closes after any request, whether or not it was a share message.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent first means anything calling getIntent afterwards, the base
        // class included, sees this intent rather than the one that started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onResp(BaseResp resp) {

        // Only share responses reach the dispatcher: success, cancel, or failed for the error codes
        // below. Other codes send no result.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp instanceof SendMessageToWX.Resp) {
                    ShareResultDispatcher.getInstance().notifyFailed(shareToTimeline ? "weixinTimeline" : "weixin");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp instanceof SendMessageToWX.Resp) {
                    ShareResultDispatcher.getInstance().notifyCancel(shareToTimeline ? "weixinTimeline" : "weixin");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendMessageToWX.Resp) {
                    ShareResultDispatcher.getInstance().notifySuccess(shareToTimeline ? "weixinTimeline" : "weixin");
                }
                break;
        }

        // The share switch above has already run; sign-in responses then go to the base class, and
        // every other response just closes the activity.
        if(resp instanceof SendAuth.Resp){
            super.onResp(resp);
        }else{
            finish();
        }
    }

}
