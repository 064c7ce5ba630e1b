/*
 * Holds one ad's parsed data as a serializable bean: its placement and identity (category,
 * location, position, adid), text, live-stream fields, timing values, labels, related links,
 * extension params, constraint and visibility maps, feedback options, comment area and the
 * original JSON text. The monitor and resource holders are created along with the item.
 * setAdMonitorList and setResourcesItemList fill them from JSON arrays by handing the array to
 * those objects. reportFeedback is the only method with behavior beyond storing and returning
 * values: it sends the chosen feedback options and then drops the cached ad for the item's
 * category and location.
 */
package com.netease.newad.bo;

import com.netease.newad.AdManager;
import com.netease.newad.device.AdLog;
import com.netease.newad.monitor.FeedbackMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *广告数据
 */
public class AdItem implements Serializable {
    /**
     * Class name used as the prefix of the error log line written by reportFeedback.
     */
    private static final String TAG = AdItem.class.getName();
    /**
     * Key strings whose values match the field names below. This class never reads them itself;
     * they are public so other code can use the same names.
     */
    public static final String TAG_CATEGORY = "category";
    public static final String TAG_LOCATION = "location";
    public static final String TAG_POSITION = "position";
    public static final String TAG_NORM_STYLE = "norm_style";
    public static final String TAG_STYLE = "style";
    public static final String TAG_FROM = "from";
    public static final String TAG_ADID = "adid";
    public static final String TAG_TITLE = "title";
    public static final String TAG_SUB_TITLE = "sub_title";
    public static final String TAG_CONTENT = "content";

    public static final String TAG_LABEL = "label";
    public static final String TAG_LABEL_ICON = "icon";
    public static final String TAG_LIVE_USER = "live_user";
    public static final String TAG_LIVE_STATUS = "live_status";
    public static final String TAG_MONITOR = "monitor";
    public static final String TAG_RELATEDACTIONLINKS = "relatedActionLinks";
    public static final String TAG_EXT_PARAM = "ext_param";
    public static final String TAG_RESOURCES = "resources";
    public static final String TAG_SDKAD_ID = "sdkad_id";
    public static final String TAG_KEY_WORDS = "key_words";
    public static final String TAG_VALIDATION = "validation";
    public static final String TAG_EXPIRE = "expire";
    public static final String TAG_IS_SENSE = "is_sense";
    public static final String TAG_ST = "st";
    public static final String TAG_USR_PROTECT_TIME = "usr_protect_time";
    public static final String TAG_IS_BACKUP = "is_backup";
    public static final String TAG_FEEDBACKLIST = "feedbackList";
    public static final String TAG_COMMENT = "comments_area";
    public static final String TAG_EXPOSURE_INTERVAL = "exposure_interval";
    public static final String TAG_CONSTRAINT = "constraint";
    public static final String TAG_VISIBILITY = "visibility";
    public static final String TAG_REQUESTTIME = "requestTime";

    /**
     * Fixed serialization id. Changing it makes previously serialized AdItem objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5959024736245631163L;
    /**
     * 原始json字符串
     */
    private String adItemJsonStr = null;
    /**
     * 广告所属分类
     */
    private String category = "";
    /**
     * 广告所属位置
     */
    private String location = "";
    /**
     * 广告序号
     */
    private int position = -1;
    /**
     * 广告样式
     */
    private int norm_style = -1;
    /**
     * 广告样式
     */
    private int style = -1;
    /**
     * 广告id类型
     */
    private int from = -1;
    /**
     * 广告id
     */
    private String adid = "";

    /**
     * 广告标题
     */
    private String title = "";
    /**
     * 广告副标题
     */
    private String sub_title = "";
    /**
     * 广告正文
     */
    private String content = "";
    /**
     * Live类型属性：主播id
     */
    private long live_user = -1;
    /**
     * Live类型属性：主播状态
     */
    private String live_status = "";
    /**
     * sdk ad id
     */
    private String sdkad_id = "";
    /**
     * Starts at 2, unlike is_sense which starts at 0. This class only stores and returns the value
     * and gives it no meaning.
     */
    private int is_backup = 2;
    /**
     * 为1时表示该广告为sense广告
     */
    private int is_sense = 0;
    /**
     * 关键词
     */
    private List<String> key_words;
    /**
     * The four long timing values below default to 0 and are stored and returned as given, with no
     * range checks or unit conversion in this class.
     */
    private long validation = 0;
    private long expire = 0;
    private long st = 0;
    private long usr_protect_time = 0;
    /**
     * 广告请求时间
     */
    private long requestTime = 0;
    /**
     * 广告标签
     */
    private List<LabelBean> label;
    /**
     * 广告相关链接
     */
    private List<RelatedActionLink> relatedActionLinks;
    /**
     * 扩展字段
     */
    private Map<String, String> ext_param;
    /**
     * 广告监控
     */
    private AdMonitor adMonitor = new AdMonitor();
    /**
     * 广告资源文件
     */
    private Resources resources = new Resources();

    /**
     * 广告反馈
     */
    private List<AdFeedbackItem> feedbackList;

    /**
     * Each array element is a string map. The array and its maps are kept exactly as setConstraint
     * receives them, and the field stays null until that setter is called.
     */
    private Map<String, String>[] constraint;

    /**
     * Same shape as constraint and also null until its setter is called; no code in this class
     * reads either array.
     */
    private Map<String, String>[] visibility;

    /**
     * 评论区
     */
    private Comment comments_area;

    /**
     * 曝光间隔
     */
    private int exposure_interval;

    /**
     * 是否缓存的
     */
    private boolean isCache = false;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNorm_style() {
        return norm_style;
    }

    public void setNorm_style(int norm_style) {
        this.norm_style = norm_style;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLive_user() {
        return live_user;
    }

    public void setLive_user(long live_user) {
        this.live_user = live_user;
    }

    public String getLive_status() {
        return live_status;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    public String getSdkad_id() {
        return sdkad_id;
    }

    public void setSdkad_id(String sdkad_id) {
        this.sdkad_id = sdkad_id;
    }

    public int getIs_backup() {
        return is_backup;
    }

    public void setIs_backup(int is_backup) {
        this.is_backup = is_backup;
    }

    public int getIs_sense() {
        return is_sense;
    }

    public void setIs_sense(int is_sense) {
        this.is_sense = is_sense;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by a caller change this item. It is
     * null until setKey_words is called.
     */
    public List<String> getKey_words() {
        return key_words;
    }

    public void setKey_words(List<String> key_words) {
        this.key_words = key_words;
    }

    public long getValidation() {
        return validation;
    }

    public void setValidation(long validation) {
        this.validation = validation;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public long getUsr_protect_time() {
        return usr_protect_time;
    }

    public void setUsr_protect_time(long usr_protect_time) {
        this.usr_protect_time = usr_protect_time;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * Stored as given; nothing here compares it with validation, expire or the other timing
     * values.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public List<RelatedActionLink> getRelatedActionLinks() {
        return relatedActionLinks;
    }

    public void setRelatedActionLinks(List<RelatedActionLink> relatedActionLinks) {
        this.relatedActionLinks = relatedActionLinks;
    }

    public Map<String, String> getExt_param() {
        return ext_param;
    }

    public void setExt_param(Map<String, String> ext_param) {
        this.ext_param = ext_param;
    }

    /**
     * The monitor is created with the item and no setter replaces it, so callers get the same
     * object on each call.
     */
    public AdMonitor getAdMonitor() {
        return adMonitor;
    }

    /**
     * Does not swap the monitor: it passes arr to AdMonitor.setMonitorList, which clears and
     * refills the existing object, so references obtained earlier from getAdMonitor see the new
     * data.
     */
    public void setAdMonitorList(JSONArray arr) {
        adMonitor.setMonitorList(arr);
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Hands arr to the existing Resources object instead of replacing it, so getResources keeps
     * returning the same instance.
     */
    public void setResourcesItemList(JSONArray arr) {
        resources.setResourcesList(arr);
    }

    public Map<String, String>[] getConstraint() {
        return constraint;
    }

    public void setConstraint(Map<String, String>[] constraint) {
        this.constraint = constraint;
    }

    public Map<String, String>[] getVisibility() {
        return visibility;
    }

    public void setVisibility(Map<String, String>[] visibility) {
        this.visibility = visibility;
    }

    public Comment getComments_area() {
        return comments_area;
    }

    public void setComments_area(Comment comments_area) {
        this.comments_area = comments_area;
    }

    /**
     * Defaults to 0 because the field has no initializer.
     */
    public int getExposure_interval() {
        return exposure_interval;
    }

    public void setExposure_interval(int exposure_interval) {
        this.exposure_interval = exposure_interval;
    }

    /**
     * Null until setLabel is called; the stored list itself is returned.
     */
    public List<LabelBean> getLabel() {
        return label;
    }

    public void setLabel(List<LabelBean> label) {
        this.label = label;
    }

    /**
     * Original JSON text, null until set. Nothing here keeps it in step with the parsed fields
     * when a setter changes them.
     */
    public String getAdItemJsonStr() {
        return adItemJsonStr;
    }

    public void setAdItemJsonStr(String adItemJsonStr) {
        this.adItemJsonStr = adItemJsonStr;
    }

    public void setFeedbackList(List<AdFeedbackItem> feedbackList) {
        this.feedbackList = feedbackList;
    }

    /**
     * Returned as stored; reportFeedback works from the selection passed to it and does not read
     * this list.
     */
    public List<AdFeedbackItem> getFeedbackList() {
        return feedbackList;
    }

    /**
     * True only when is_sense is exactly 1. The default 0 and every other value count as not
     * sense.
     */
    public boolean isSenseAd() {
        return is_sense == 1;
    }

    /**
     * Flag the caller sets to mark an item taken from cache. It is false by default, and no logic
     * in this class reads it.
     */
    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    /**
     * 广告反馈监测上报
     */
    public void reportFeedback(List<AdFeedbackItem> selectedResultList) {
        // A single try covers both sending and cache removal, so if sending throws, the cache
        // entry is kept and the error is only logged; callers get no Exception back.
        try {
            // A null or empty selection is replaced by a fresh one-element list. The caller's own
            // list is never modified, because only the local reference is reassigned.
            if (selectedResultList == null || selectedResultList.size() == 0) {
                selectedResultList = new ArrayList<>();
                //传入一个默认的选项
                selectedResultList.add(AdFeedbackItem.builder().fromString("default/0"));
            }
            // A new FeedbackMonitor is made for each report and given this item with the final
            // list. Example: reportFeedback(null) sends one default option and then clears the
            // cache entry for this item's category and location.
            new FeedbackMonitor().sendFeedback(this, selectedResultList);
            //上报反馈后清除该位置的广告缓存
            AdManager.getInstance().removeAdCache(this.getCategory(), this.getLocation());
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-reportFeedback方法-Exception-", ex);
        }
    }
}
