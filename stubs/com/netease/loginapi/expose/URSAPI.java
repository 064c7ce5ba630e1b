// Stand-in for the URS sign-in SDK: the request kinds its callbacks are tagged with.
package com.netease.loginapi.expose;

public enum URSAPI {
    INIT_MOB_APP, AQUIRE_SMS_CODE, VERTIFY_SMS_CODE, MAIL_LOGIN, CHECK_TOKEN, LOGOUT,
    AUTH_QQ, AUTH_QQ_UNIONID, AUTH_WX
}
