/*
 * Defines the data classes and message-channel wiring that carry login, SMS code, sharing,
 * mini-program, configuration and log calls between Flutter's Dart side and Android. Requests from
 * Dart arrive as HashMaps, and each request class's fromMap copies them into fields. The host
 * interfaces' setUp methods register one BasicMessageChannel handler per method and call the
 * supplied implementation. Each handler then replies with the response's toMap under "result", or
 * with a wrapError map under "error". Calls toward Dart go through the two FlutterApi classes,
 * which send a message's toMap and ignore what Dart returns; map keys and channel names must match
 * the Dart side exactly.
 */
package com.netease.cm.snsset_flt;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;

/** Generated class from Pigeon. */
@SuppressWarnings("unused")
public class SnsPigeonMessages {

  /**
   * Turns an exception into the map a handler stores under the "error" key. "message" is
   * exception.toString(), so a ClassCastException with detail text X becomes
   * "java.lang.ClassCastException: X", and "code" is the bare class name, here
   * "ClassCastException".
   */
  @NonNull
  private static HashMap wrapError(@NonNull Exception exception) {
    HashMap errorMap = new HashMap();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // The "details" key is always written, with a null value, so Dart sees a fixed set of three
    // keys.
    errorMap.put("details", null);
    return errorMap;
  }

  /** 小程序打开 */
  public static class OpenWxMiniProgramRequest {
    /**
     * 小程序对应用户名
     */
    public String getUserName() {
      return userName;
    }

    /**
     * Set only by fromMap, since there is no setter; outside this file a request is read-only once
     * decoded.
     */
    private String userName;

    /**
     * 小程序页面路径
     */
    public String getPath() {
      return path;
    }

    private String path;

    /**
     * 小程序类型
     */
    public Long getType() {
      return type;
    }

    /**
     * Held as Long because fromMap widens whichever integer width the codec delivered into one
     * type; it is null when Dart omitted the key.
     */
    private Long type;

    /**
     * Copies fields from the decoded Dart map by key. An absent key leaves its field null, and a
     * value of the wrong type throws ClassCastException, which the channel handler turns into an
     * error reply.
     */
    @NonNull
    static OpenWxMiniProgramRequest fromMap(@NonNull HashMap map) {
      OpenWxMiniProgramRequest fromMapResult = new OpenWxMiniProgramRequest();
      fromMapResult.userName = (String)map.get("userName");
      fromMapResult.path = (String)map.get("path");
      Object typeMap = map.get("type");
      // StandardMessageCodec decodes a Dart int that fits in 32 bits as Integer and a larger one
      // as Long, so both are accepted here. For example, 2 arrives as Integer 2 and is widened to
      // 2L, while 5000000000 arrives as Long and is cast directly. Any other type, such as a
      // Double, fails the Long cast.
      fromMapResult.type = typeMap == null ? null : typeMap instanceof Integer ? ((Integer)typeMap).longValue() : (Long)typeMap;
      return fromMapResult;
    }
  }

  /** 小程序打开结果 */
  public static class OpenWxMiniProgramResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    public Boolean getSuccess() {
      return success;
    }

    /**
     * Boxed, so an unset response sends success as null rather than false; unboxing a null value
     * into a boolean throws NullPointerException.
     */
    private Boolean success;

    /**
     * 小程序响应的结果
     */
    public void setMsg(@NonNull String setterArg) {
      this.msg = setterArg;
    }

    public String getMsg() {
      return msg;
    }

    private String msg;

    /**
     * Writes both fields under their Dart names; a field never set is still written with a null
     * value, so the map always has exactly these two keys.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("msg", msg);
      return toMapResult;
    }
  }

  /** 邮箱登录 */
  public static class MailLoginRequest {
    /**
     * 账号
     */
    public String getAccount() {
      return account;
    }

    private String account;

    /**
     * 密码或密码串
     */
    public String getPassword() {
      return password;
    }

    private String password;

    /**
     * Copies "account" and "password" as Strings, either of which may be null if Dart omitted it.
     * Nothing here checks for empty values, so such checks belong to the mailLogin implementation.
     */
    @NonNull
    static MailLoginRequest fromMap(@NonNull HashMap map) {
      MailLoginRequest fromMapResult = new MailLoginRequest();
      fromMapResult.account = (String)map.get("account");
      fromMapResult.password = (String)map.get("password");
      return fromMapResult;
    }
  }

  /** 请求邮箱登录结果 */
  public static class MailLoginResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    /**
     * Returns the boxed field, so a caller that tests it directly in a condition must allow for
     * null when setSuccess was never called.
     */
    public Boolean isSuccess() {
      return success;
    }

    private Boolean success;

    /**
     * 用户名
     */
    public void setUsername(@NonNull String setterArg) {
      this.username = setterArg;
    }

    public String getUsername() {
      return username;
    }

    private String username;

    /**
     * 账号
     */
    public void setRetAccount(@NonNull String setterArg) {
      this.retAccount = setterArg;
    }

    public String getRetAccount() {
      return retAccount;
    }

    private String retAccount;

    /**
     * 登录token
     */
    public void setToken(@NonNull String setterArg) {
      this.token = setterArg;
    }

    public String getToken() {
      return token;
    }

    private String token;

    /**
     * SDK的初始化ID
     */
    public void setUrsInitId(@NonNull String setterArg) {
      this.ursInitId = setterArg;
    }

    public String getUrsInitId() {
      return ursInitId;
    }

    private String ursInitId;

    /**
     * SDK初始化密钥
     */
    public void setUrsInitKey(@NonNull String setterArg) {
      this.ursInitKey = setterArg;
    }

    public String getUrsInitKey() {
      return ursInitKey;
    }

    private String ursInitKey;

    /**
     * 请求成功失败的异常码
     */
    public void setErrorCode(@NonNull String setterArg) {
      this.errorCode = setterArg;
    }

    public String getErrorCode() {
      return errorCode;
    }

    private String errorCode;

    /**
     * 请求成功或者失败的描述
     */
    public void setErrorDesc(@NonNull String setterArg) {
      this.errorDesc = setterArg;
    }

    public String getErrorDesc() {
      return errorDesc;
    }

    private String errorDesc;

    /**
     * Writes all eight fields every time, nulls included, so Dart always sees the same key set
     * whether the login succeeded or failed. The implementation that calls the setters decides
     * which fields are filled for each outcome.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("username", username);
      toMapResult.put("retAccount", retAccount);
      toMapResult.put("token", token);
      toMapResult.put("ursInitId", ursInitId);
      toMapResult.put("ursInitKey", ursInitKey);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /** 三方登录 */
  public static class ThirdLoginRequest {
    /**
     * 三方平台类型
     */
    public String getType() {
      return type;
    }

    private String type;

    /**
     * Reads only "type", which stays null if the key is absent. The String is passed through
     * without being checked against any list of platforms here.
     */
    @NonNull
    static ThirdLoginRequest fromMap(@NonNull HashMap map) {
      ThirdLoginRequest fromMapResult = new ThirdLoginRequest();
      fromMapResult.type = (String)map.get("type");
      return fromMapResult;
    }
  }

  /** 三方登录结果 */
  public static class ThirdLoginResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    public Boolean getSuccess() {
      return success;
    }

    /**
     * Reads the same field as getSuccess, so the two accessors never disagree, and both return
     * null when the field is unset.
     */
    public Boolean isSuccess() {
      return success;
    }

    private Boolean success;

    /**
     * Token
     */
    public void setUrsToken(@NonNull String setterArg) {
      this.ursToken = setterArg;
    }

    public String getUrsToken() {
      return ursToken;
    }

    private String ursToken;

    /**
     * 用户账号名
     */
    public void setUrsUserName(@NonNull String setterArg) {
      this.ursUserName = setterArg;
    }

    public String getUrsUserName() {
      return ursUserName;
    }

    private String ursUserName;

    /**
     * 第三方OpenId
     */
    public void setThirdOpenId(@NonNull String setterArg) {
      this.thirdOpenId = setterArg;
    }

    public String getThirdOpenId() {
      return thirdOpenId;
    }

    private String thirdOpenId;

    /**
     * 第三方访问令牌
     */
    public void setThirdAccessToken(@NonNull String setterArg) {
      this.thirdAccessToken = setterArg;
    }

    public String getThirdAccessToken() {
      return thirdAccessToken;
    }

    private String thirdAccessToken;

    /**
     * SDK初始化ID
     */
    public void setUrsInitId(@NonNull String setterArg) {
      this.ursInitId = setterArg;
    }

    public String getUrsInitId() {
      return ursInitId;
    }

    private String ursInitId;

    /**
     * SDK初始化密钥
     */
    public void setUrsInitKey(@NonNull String setterArg) {
      this.ursInitKey = setterArg;
    }

    public String getUrsInitKey() {
      return ursInitKey;
    }

    private String ursInitKey;

    /**
     * 返回错误码
     */
    public void setErrorCode(@NonNull String setterArg) {
      this.errorCode = setterArg;
    }

    public String getErrorCode() {
      return errorCode;
    }

    private String errorCode;

    /**
     * 返回错误描述
     */
    public void setErrorDesc(@NonNull String setterArg) {
      this.errorDesc = setterArg;
    }

    public String getErrorDesc() {
      return errorDesc;
    }

    private String errorDesc;

    /**
     * Writes all nine fields under their Dart key names, with null for any field whose setter was
     * not called.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("ursToken", ursToken);
      toMapResult.put("ursUserName", ursUserName);
      toMapResult.put("thirdOpenId", thirdOpenId);
      toMapResult.put("thirdAccessToken", thirdAccessToken);
      toMapResult.put("ursInitId", ursInitId);
      toMapResult.put("ursInitKey", ursInitKey);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /** 校验Token */
  public static class CheckTokenResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    public Boolean isSuccess() {
      return success;
    }

    private Boolean success;

    /**
     * 请求失败的异常码
     */
    public void setErrorCode(@NonNull String setterArg) {
      this.errorCode = setterArg;
    }

    public String getErrorCode() {
      return errorCode;
    }

    private String errorCode;

    /**
     * 请求成功或失败的描述
     */
    public void setErrorDesc(@NonNull String setterArg) {
      this.errorDesc = setterArg;
    }

    public String getErrorDesc() {
      return errorDesc;
    }

    private String errorDesc;

    /**
     * Three keys, success, errorCode and errorDesc, always present. The check has no request class
     * because its handler never reads the incoming message.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /** 验证短信验证码 */
  public static class VerifySmsCodeRequest {
    /**
     * 区号
     */
    public String getDistrict() {
      return district;
    }

    private String district;

    /**
     * 手机号
     */
    public String getPhoneNumber() {
      return phoneNumber;
    }

    private String phoneNumber;

    /**
     * 验证码
     */
    public String getCode() {
      return code;
    }

    private String code;

    /**
     * Reads district, phoneNumber and code as Strings. The first two keys match
     * AcquireSmsCodeRequest's, and "code" is added.
     */
    @NonNull
    static VerifySmsCodeRequest fromMap(@NonNull HashMap map) {
      VerifySmsCodeRequest fromMapResult = new VerifySmsCodeRequest();
      fromMapResult.district = (String)map.get("district");
      fromMapResult.phoneNumber = (String)map.get("phoneNumber");
      fromMapResult.code = (String)map.get("code");
      return fromMapResult;
    }
  }

  /** 验证短信验证码结果 */
  public static class VerifySmsCodeResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    public Boolean isSuccess() {
      return success;
    }

    private Boolean success;

    /**
     * 随机账号
     */
    public void setMobileYdAccount(@NonNull String setterArg) {
      this.mobileYdAccount = setterArg;
    }

    public String getMobileYdAccount() {
      return mobileYdAccount;
    }

    private String mobileYdAccount;

    /**
     * 短信返回的请求id
     */
    public void setMobileSsn(@NonNull String setterArg) {
      this.mobileSsn = setterArg;
    }

    public String getMobileSsn() {
      return mobileSsn;
    }

    private String mobileSsn;

    /**
     * Token
     */
    public void setMobileToken(@NonNull String setterArg) {
      this.mobileToken = setterArg;
    }

    public String getMobileToken() {
      return mobileToken;
    }

    private String mobileToken;

    /**
     * SDK初始化ID
     */
    public void setUrsInitId(@NonNull String setterArg) {
      this.ursInitId = setterArg;
    }

    public String getUrsInitId() {
      return ursInitId;
    }

    private String ursInitId;

    /**
     * SDK初始化密钥
     */
    public void setUrsInitKey(@NonNull String setterArg) {
      this.ursInitKey = setterArg;
    }

    public String getUrsInitKey() {
      return ursInitKey;
    }

    private String ursInitKey;

    /**
     * 请求失败的异常码
     */
    public void setErrorCode(@NonNull String setterArg) {
      this.errorCode = setterArg;
    }

    public String getErrorCode() {
      return errorCode;
    }

    private String errorCode;

    /**
     * 请求成功或失败的描述信息
     */
    public void setErrorDesc(@NonNull String setterArg) {
      this.errorDesc = setterArg;
    }

    public String getErrorDesc() {
      return errorDesc;
    }

    private String errorDesc;

    /**
     * Eight keys, always present: success, mobileYdAccount, mobileSsn, mobileToken, ursInitId,
     * ursInitKey, errorCode and errorDesc, with null for each unset field.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("mobileYdAccount", mobileYdAccount);
      toMapResult.put("mobileSsn", mobileSsn);
      toMapResult.put("mobileToken", mobileToken);
      toMapResult.put("ursInitId", ursInitId);
      toMapResult.put("ursInitKey", ursInitKey);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /** 获取短信验证码 */
  public static class AcquireSmsCodeRequest {
    /**
     * 区号
     */
    public String getDistrict() {
      return district;
    }

    private String district;

    /**
     * 手机号
     */
    public String getPhoneNumber() {
      return phoneNumber;
    }

    private String phoneNumber;

    /**
     * Reads district and phoneNumber. A missing key yields null, and a non-String value throws
     * ClassCastException inside the channel handler, which then replies with an error map instead
     * of calling acquireSmsCode.
     */
    @NonNull
    static AcquireSmsCodeRequest fromMap(@NonNull HashMap map) {
      AcquireSmsCodeRequest fromMapResult = new AcquireSmsCodeRequest();
      fromMapResult.district = (String)map.get("district");
      fromMapResult.phoneNumber = (String)map.get("phoneNumber");
      return fromMapResult;
    }
  }

  /** 获取短信验证码结果 */
  public static class AcquireSmsCodeResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    public Boolean isSuccess() {
      return success;
    }

    private Boolean success;

    /**
     * 随机码
     */
    public void setUnlockCode(@NonNull String setterArg) {
      this.unlockCode = setterArg;
    }

    public String getUnlockCode() {
      return unlockCode;
    }

    private String unlockCode;

    /**
     * 发送码
     */
    public void setUnlockNumber(@NonNull String setterArg) {
      this.unlockNumber = setterArg;
    }

    public String getUnlockNumber() {
      return unlockNumber;
    }

    private String unlockNumber;

    /**
     * 请求失败的异常码
     */
    public void setErrorCode(@NonNull String setterArg) {
      this.errorCode = setterArg;
    }

    public String getErrorCode() {
      return errorCode;
    }

    private String errorCode;

    /**
     * 请求成功或失败的描述信息
     */
    public void setErrorDesc(@NonNull String setterArg) {
      this.errorDesc = setterArg;
    }

    public String getErrorDesc() {
      return errorDesc;
    }

    private String errorDesc;

    /**
     * Five keys, always present, with null where a setter was not called.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("unlockCode", unlockCode);
      toMapResult.put("unlockNumber", unlockNumber);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /** 分享功能 */
  public static class ShareRequest {
    /**
     * 分享平台
     */
    public String getPlatform() {
      return platform;
    }

    private String platform;

    /**
     * 分享内容类型
     */
    public String getType() {
      return type;
    }

    private String type;

    /**
     * 标题
     */
    public String getTitle() {
      return title;
    }

    private String title;

    /**
     * 描述
     */
    public String getDesc() {
      return desc;
    }

    private String desc;

    /**
     * 目标页面链接
     */
    public String getUrl() {
      return url;
    }

    private String url;

    /**
     * 分享卡片中显示的图片链接
     */
    public String getImageUrl() {
      return imageUrl;
    }

    private String imageUrl;

    /**
     * 分享卡片中显示的图片本地路径
     */
    public String getImagePath() {
      return imagePath;
    }

    private String imagePath;

    /**
     * Reads all seven keys independently. imageUrl and imagePath are both kept even when both are
     * set, so choosing between them is left to the share implementation.
     */
    @NonNull
    static ShareRequest fromMap(@NonNull HashMap map) {
      ShareRequest fromMapResult = new ShareRequest();
      fromMapResult.platform = (String)map.get("platform");
      fromMapResult.type = (String)map.get("type");
      fromMapResult.title = (String)map.get("title");
      fromMapResult.desc = (String)map.get("desc");
      fromMapResult.url = (String)map.get("url");
      fromMapResult.imageUrl = (String)map.get("imageUrl");
      fromMapResult.imagePath = (String)map.get("imagePath");
      return fromMapResult;
    }
  }

  /**
   * 分享请求的响应，不携带数据
   */
  public static class ShareResponse {
    /**
     * Always returns an empty map, so a completed share replies to Dart with a "result" entry
     * holding {}. The outcome data lives in ShareFinishMessage, which
     * SnsShareFlutterApi.notifyShareFinish sends separately.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      return toMapResult;
    }
  }

  /**
   * Outgoing only: its fields can be set but not read back, and toMap is the only way their values
   * leave the object.
   */
  public static class ShareFinishMessage {
    public void setPlatform(@NonNull String setterArg) {
      this.platform = setterArg;
    }

    private String platform;

    /**
     * 分享结果
     */
    public void setResult(@NonNull String setterArg) {
      this.result = setterArg;
    }

    private String result;

    /**
     * Two keys, platform and result, each null when its setter was not called.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("platform", platform);
      toMapResult.put("result", result);
      return toMapResult;
    }
  }

  /** 入口配置 */
  public static class SdkConfigBean {
    /**
     * 分配的对应产品ID
     */
    public String getProduct() {
      return product;
    }

    private String product;

    /**
     * 后台申请===手机验证码登录的===RSA公钥
     */
    public String getUrsPubKey() {
      return ursPubKey;
    }

    private String ursPubKey;

    /**
     * 后台申请===手机验证码登录的===RSA私钥
     */
    public String getUrsPriKey() {
      return ursPriKey;
    }

    private String ursPriKey;

    /**
     * 后台申请===手机验证码登录的===RSA私钥密码
     */
    private String ursPriKeyPwd;

    /**
     * 微信APP ID
     */
    public String getWechatAppId() {
      return wechatAppId;
    }

    private String wechatAppId;

    /**
     * 微信AppSecret
     */
    public String getWechatAppSecret() {
      return wechatAppSecret;
    }

    private String wechatAppSecret;

    /**
     * QQ APP ID
     */
    public String getQqAppId() {
      return qqAppId;
    }

    private String qqAppId;

    /**
     * QQ AppSecret
     */
    public String getQqAppSecret() {
      return qqAppSecret;
    }

    private String qqAppSecret;

    private String universalLink;

    /**
     * Reads nine String keys from the configuration map sent with setUpWithConfigBean. An absent
     * key leaves its field null, and a non-String value aborts decoding with ClassCastException
     * before the implementation is called.
     */
    @NonNull
    static SdkConfigBean fromMap(@NonNull HashMap map) {
      SdkConfigBean fromMapResult = new SdkConfigBean();
      fromMapResult.product = (String)map.get("product");
      fromMapResult.ursPubKey = (String)map.get("ursPubKey");
      fromMapResult.ursPriKey = (String)map.get("ursPriKey");
      fromMapResult.ursPriKeyPwd = (String)map.get("ursPriKeyPwd");
      fromMapResult.wechatAppId = (String)map.get("wechatAppId");
      fromMapResult.wechatAppSecret = (String)map.get("wechatAppSecret");
      fromMapResult.qqAppId = (String)map.get("qqAppId");
      fromMapResult.qqAppSecret = (String)map.get("qqAppSecret");
      fromMapResult.universalLink = (String)map.get("universalLink");
      return fromMapResult;
    }
  }

  /** 设置结果 */
  public static class SdkConfigResponse {
    /**
     * 请求是否成功
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      this.success = setterArg;
    }

    public Boolean getSuccess() {
      return success;
    }

    private Boolean success;

    /**
     * 请求成功或失败的描述
     */
    public void setMsg(@NonNull String setterArg) {
      this.msg = setterArg;
    }

    public String getMsg() {
      return msg;
    }

    private String msg;

    /**
     * Writes success and msg. The setUpWithConfigBean reply is built from this map only after the
     * implementation calls Result.success.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("success", success);
      toMapResult.put("msg", msg);
      return toMapResult;
    }
  }

  /** 日志打印 */
  public static class LogMessage {
    /**
     * 调用位置标志
     */
    public void setTag(@NonNull String setterArg) {
      this.tag = setterArg;
    }

    private String tag;

    /**
     * 调用者的日志信息
     */
    public void setMsg(@NonNull String setterArg) {
      this.msg = setterArg;
    }

    private String msg;

    /**
     * LogMessage only flows toward Dart, through SnsOtherFlutterApi.log. It has setters but no
     * getters, and its map always holds the tag and msg keys.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("tag", tag);
      toMapResult.put("msg", msg);
      return toMapResult;
    }
  }

  /** 需要Flutter层提供实现 */
  public static class SnsOtherFlutterApi {
    /** Public constructor to create instances. */
    public SnsOtherFlutterApi(BinaryMessenger argBinaryMessenger) {
      // Keeps the messenger for later use; each log call builds its channel from it.
      this.binaryMessenger = argBinaryMessenger;
    }
    private final BinaryMessenger binaryMessenger;

    /** Public interface for sending reply. */
    public interface LogReply<T> {
      void reply(T reply);
    }
    /** 打印日志到Flutter */
    public void log(@NonNull LogMessage msgArg, @NonNull LogReply<Void> callback) {
      // A fresh channel is built on every call, which works because a channel is only a name and
      // codec over the shared messenger. The name must equal the one the Dart side listens on.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.SnsOtherFlutterApi.log", new StandardMessageCodec());
      // Sends the log map, then ignores Dart's answer and calls back with null, so the callback
      // signals completion but carries no data and no error.
      channel.send(msgArg.toMap(), channelReply -> callback.reply(null));
    }
  }
  /**
   * Host-side contract for Dart's mini-program call. The implementation must eventually call
   * result.success with a non-null response, because that callback is the only path that replies
   * on success and it calls toMap on the value.
   */
  public interface SnsOtherHostApi {
    /**
     * 小程序打开，结果通过回调返回
     */
    void openWxMiniProgram(OpenWxMiniProgramRequest request, Result<OpenWxMiniProgramResponse> result);

    /** Sets up an instance of `SnsOtherHostApi` to handle messages through the `binaryMessenger`; a null api removes the handler. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, SnsOtherHostApi api) {
      {
        // One channel per method, named after the interface and method. Calling setUp again on the
        // same messenger replaces the earlier handler on this name.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsOtherHostApi.openWxMiniProgram", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Envelope sent back to Dart, built fresh for each message so concurrent calls
                // share no state. Exactly one of "result" or "error" is put into it before the
                // reply.
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  // The message must be a map. A null message or a field of the wrong type throws
                  // here and lands in the catch below.
                  OpenWxMiniProgramRequest requestArg = OpenWxMiniProgramRequest.fromMap((HashMap)message);
                  // The reply waits until the implementation calls success, which may happen on a
                  // later callback; if success is never called, Dart's call receives no reply.
                  api.openWxMiniProgram(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  // Only exceptions thrown synchronously, while decoding or inside the
                  // openWxMiniProgram call itself, reach this catch.
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          // A null api unregisters the handler, so later messages from Dart on this name are not
          // handled here.
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Host-side contract for the login calls. Each method except logout answers through a Result
   * callback, while logout is finished when it returns.
   */
  public interface SnsAuthHostApi {
    /**
     * 退出登录
     */
    void logout();

    /**
     * 邮箱登录，结果通过回调返回
     */
    void mailLogin(MailLoginRequest request, Result<MailLoginResponse> result);

    /**
     * 校验Token，结果通过回调返回
     */
    void checkToken(Result<CheckTokenResponse> result);

    /**
     * 手机验证码登录===获取===短信验证码
     */
    void acquireSmsCode(AcquireSmsCodeRequest request, Result<AcquireSmsCodeResponse> result);

    /**
     * 手机验证码登录===校验===短信验证码
     */
    void verifySmsCode(VerifySmsCodeRequest request, Result<VerifySmsCodeResponse> result);

    /**
     * 三方登录，结果通过回调返回
     */
    void thirdLogin(ThirdLoginRequest request, Result<ThirdLoginResponse> result);

    /** Sets up an instance of `SnsAuthHostApi` to handle messages through the `binaryMessenger`; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, SnsAuthHostApi api) {
      {
        // setUp installs all six handlers in one pass, and passing null clears all six. The
        // registration order differs from the interface's order but has no effect, because each
        // channel is independent.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.acquireSmsCode", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  AcquireSmsCodeRequest requestArg = AcquireSmsCodeRequest.fromMap((HashMap)message);
                  api.acquireSmsCode(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // verifySmsCode uses the same envelope pattern; its decoded request adds "code" to the
        // district and phone number.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.verifySmsCode", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  VerifySmsCodeRequest requestArg = VerifySmsCodeRequest.fromMap((HashMap)message);
                  api.verifySmsCode(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.checkToken", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  // checkToken takes no request, so the incoming message is never read, whatever
                  // Dart sent.
                  api.checkToken(result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.thirdLogin", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  // Decoding needs only the "type" key; any other entries in the message map are
                  // ignored.
                  ThirdLoginRequest requestArg = ThirdLoginRequest.fromMap((HashMap)message);
                  api.thirdLogin(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.mailLogin", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  MailLoginRequest requestArg = MailLoginRequest.fromMap((HashMap)message);
                  api.mailLogin(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsAuthHostApi.logout", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  // logout runs synchronously and has no response object, so success is recorded
                  // as a "result" entry whose value is null.
                  api.logout();
                  wrapped.put("result", null);
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                }
                // Unlike the other handlers, the reply is sent once after the try/catch, so it
                // goes out at once with either the null result or the error map.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Host-side contract for sharing. A successful call replies with an empty result map, as
   * ShareResponse.toMap shows.
   */
  public interface SnsShareHostApi {
    /**
     * 分享功能，结果通过回调返回
     */
    void share(ShareRequest request, Result<ShareResponse> result);

    /** Sets up an instance of `SnsShareHostApi` to handle messages through the `binaryMessenger`; a null api removes the handler. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, SnsShareHostApi api) {
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsShareHostApi.share", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  ShareRequest requestArg = ShareRequest.fromMap((HashMap)message);
                  // Same envelope as the other handlers: the empty ShareResponse map goes under
                  // "result" once the implementation calls success.
                  api.share(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /** 需要Flutter层提供实现 */
  public static class SnsShareFlutterApi {
    /** Public constructor to create instances. */
    public SnsShareFlutterApi(BinaryMessenger argBinaryMessenger) {
      // Stores the messenger that each notifyShareFinish call builds its channel from.
      this.binaryMessenger = argBinaryMessenger;
    }
    private final BinaryMessenger binaryMessenger;

    /** Public interface for sending reply. */
    public interface ShareFinishReply<T> {
      void reply(T reply);
    }
    /** 通知Flutter分享结果 */
    public void notifyShareFinish(@NonNull ShareFinishMessage msgArg, @NonNull ShareFinishReply<Void> callback) {
      // A new channel is built for each notification, named for the Dart-side notifyShareFinish
      // handler.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.SnsShareFlutterApi.notifyShareFinish", new StandardMessageCodec());
      // Sends platform and result to Dart. Dart's reply payload is dropped, and the callback
      // always receives null.
      channel.send(msgArg.toMap(), channelReply -> callback.reply(null));
    }
  }
  /**
   * Host-side contract for applying the configuration Dart sends. The reply reports success and a
   * message through SdkConfigResponse.
   */
  public interface SnsBaseApi {
    /**
     * 使用配置初始化，结果通过回调返回
     */
    void setUpWithConfigBean(SdkConfigBean request, Result<SdkConfigResponse> result);

    /** Sets up an instance of `SnsBaseApi` to handle messages through the `binaryMessenger`; a null api removes the handler. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, SnsBaseApi api) {
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.SnsBaseApi.setUpWithConfigBean", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                HashMap<String, Object> wrapped = new HashMap<>();
                try {
                  SdkConfigBean requestArg = SdkConfigBean.fromMap((HashMap)message);
                  // The configuration reply is sent only from inside this callback; an exception
                  // thrown before it is called becomes an "error" reply instead.
                  api.setUpWithConfigBean(requestArg, result -> {
                    wrapped.put("result", result.toMap());
                    reply.reply(wrapped);
                  });
                } catch (Exception exception) {
                  wrapped.put("error", wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Single-method callback shared by every host interface. It has no failure method, so
   * asynchronous failures have to be expressed through response fields such as success, errorCode
   * or msg. Only synchronous exceptions become "error" entries.
   */
  public interface Result<T> {
    void success(T result);
  }
}
