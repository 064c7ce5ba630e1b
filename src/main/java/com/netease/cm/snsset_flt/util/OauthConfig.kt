/*
 * Extension helpers that adapt bridge requests and config for the auth library. They format SMS
 * phone numbers by district, and they build auth configs only for platforms whose id and secret
 * are both set.
 */
package com.netease.cm.snsset_flt.util

import com.netease.cm.snsset_flt.SnsPigeonMessages.AcquireSmsCodeRequest
import com.netease.cm.snsset_flt.SnsPigeonMessages.SdkConfigBean
import com.netease.cm.snsset_flt.SnsPigeonMessages.VerifySmsCodeRequest
import com.netease.oauth.expose.AuthConfig
import com.netease.oauth.expose.QQAuthConfig
import com.netease.oauth.expose.QQUnionIdAuthConfig
import com.netease.oauth.expose.WXAuthConfig

/**
 * 获取格式化后的手机号码.
 *
 * @return 格式化后的手机号码
 */
val AcquireSmsCodeRequest.formattedPhoneNumber: String
    get() = formatPhoneNumber(district, phoneNumber)

/**
 * Uses the same formatting as the acquire request: district 852 with 12345678 gives 852-12345678,
 * while district 86 returns the number unchanged.
 */
val VerifySmsCodeRequest.formattedPhoneNumber: String
    get() = formatPhoneNumber(district, phoneNumber)

/**
 * 格式化手机号码.
 *
 * @param district 区域
 *
 * @param phoneNumber 手机号
 */
private fun formatPhoneNumber(
    district: String,
    phoneNumber: String
): String = if ("86" != district) String.format("%s-%s", district, phoneNumber) else phoneNumber

/**
 * 创建第三方授权配置.
 *
 * @return 授权配置项列表
 */
fun SdkConfigBean.createOauthConfigs(): Array<AuthConfig> {
    val authCfgs = mutableListOf<AuthConfig>()
    // 处理微信授权配置.
    if (!this.wechatAppId.isNullOrEmpty() && !this.wechatAppSecret.isNullOrEmpty()) {
        authCfgs.add(
            WXAuthConfig(this.wechatAppId, this.wechatAppSecret)
        )
    }

    // QQ credentials add two configs, so a full config yields three entries and an empty one
    // yields an empty array.
    if (!this.qqAppId.isNullOrEmpty() && !this.qqAppSecret.isNullOrEmpty()) {
        // 适应OpenId场景.
        authCfgs.add(
            QQAuthConfig(this.qqAppId, this.qqAppSecret)
        )
        // 适应ID统一场景.
        authCfgs.add(
            QQUnionIdAuthConfig(this.qqAppId, this.qqAppSecret)
        )
    }
    return authCfgs.toTypedArray()
}
