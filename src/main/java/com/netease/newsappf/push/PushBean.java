/*
 * Holds the string fields of a push payload, copied by key from the push data map, with a readable
 * text form for logging.
 */
package com.netease.newsappf.push;

import java.util.Map;

public class PushBean {
    String id;
    String type;
    String skipType;
    String skipId;
    String title;
    String content;
    String scheme;
    String cover;
    String msgId;

    /**
     * Returns null only for a null map, and absent keys leave their fields null. A value that is
     * not a String throws ClassCastException, which is caught, so that field and every field read
     * after it stay null but the bean is still returned.
     */
    static PushBean getPushBean(Map<String, Object> data){
        if(data==null){
            return null;
        }
        PushBean pushBean=new PushBean();
        try{
            pushBean.msgId= (String) data.get("msgId");
            pushBean.title= (String) data.get("title");
            pushBean.content= (String) data.get("content");
            pushBean.id= (String) data.get("id");
            pushBean.type= (String) data.get("type");
            pushBean.skipId= (String) data.get("skipId");
            pushBean.skipType= (String) data.get("skipType");
            pushBean.scheme= (String) data.get("scheme");
            pushBean.cover=(String) data.get("cover");
        }catch (Exception e){
            e.printStackTrace();
        }
        return pushBean;
    }

    @Override
    public String toString() {
        // msgId is left out of this text.
        return "PushBean{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", skipType='" + skipType + '\'' +
                ", skipId='" + skipId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", scheme='" + scheme + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
