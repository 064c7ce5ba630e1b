package com.netease.newsappf.push;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.newsappf.stats.PushStats;

import java.util.Map;

public class PushModel {
    private static final String SCHEME="newsapp";
    private static final String HOST="nc";

    /**
     * Reuses a bean the caller built, or else builds one from the map; a null map means nothing is
     * reported.
     */
    static void doPushA(PushBean pushBean, Map<String, Object> map, String from){
        if(pushBean==null){
            pushBean=PushBean.getPushBean(map);
        }
        if(pushBean==null){
            return;
        }
        Pair<String,String> pair=parsePushGalaxyInfo(pushBean);
        if(pair==null){
            return;
        }
        String paramsA=pair.first;
        String target=pair.second;
        PushStats.reportPushState(pushBean.msgId,from,paramsA,target,1,"");
    }

    private static Pair<String,String> parsePushGalaxyInfo(PushBean pushBean){
        if(pushBean==null){
            return null;
        }
        String skipType=pushBean.skipType;
        String skipId=pushBean.skipId;
        // Known types keep skipId as it is, even when it is empty.
        String paramsA=skipId;
        String target="other";
        switch (skipType == null ? "" : skipType){
            //文章
            case "docid":
                target="article";
                break;
            //专题
            case "sid":
                target="special";
                break;
            //tie
            case "comment":
                target="tie";
                break;
            //图集
            case "pid":
                target="photos";
                break;
            //视频
            case "vid":
                target="video";
                break;
            //直播
            case "liveRoomid":
                target="live";
                break;
            //webView
            case "url":
                target="url";
                break;
            // For unknown or missing types, a non-empty skipType becomes the target itself,
            // otherwise the target stays other, and an empty skipId becomes none. For example,
            // skipType null with skipId null gives (none, other), and skipType foo with skipId 7
            // gives (7, foo).
            default:
                if(!TextUtils.isEmpty(skipType)){
                    target=skipType;
                }
                if(TextUtils.isEmpty(skipId)){
                    paramsA="none";
                }
                break;
        }
        return Pair.create(paramsA,target);
    }

    static boolean isMessagePush(String scheme){
        if(TextUtils.isEmpty(scheme)){
            return false;
        }
        Uri uri=Uri.parse(scheme);
        return PushManager.GuluSchema.equals(uri.getScheme())&&PushManager.GuluProtocolMessage.equals(uri.getHost());
    }

    static String composeScheme(PushBean pushBean){
        if(pushBean==null){
            return null;
        }
        if(!TextUtils.isEmpty(pushBean.scheme)){
            return pushBean.scheme;
        }
        String scheme=SCHEME+"://"+HOST;
        if(!TextUtils.isEmpty(pushBean.skipType)){
            scheme+="/"+pushBean.skipType;
            if(!TextUtils.isEmpty(pushBean.skipId)){
                scheme+="/"+pushBean.skipId;
            }
        }
        return scheme;
    }

}
