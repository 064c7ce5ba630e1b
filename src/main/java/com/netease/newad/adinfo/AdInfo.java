/*
 * Wraps one AdItem and exposes its most used fields through delegating getters, so callers read ad
 * data without touching the item directly. Subclasses add format-specific resource getters and
 * override the protected no-argument validateAdInfo hook. The final validateAdInfo(boolean) runs
 * that hook first, then the shared required-field, source, style, time-window and monitor checks,
 * and turns any exception into false. Monitoring goes through the item's own monitor: show events
 * pass a per-adid throttle first, while other actions are reported directly. The ConstraintManager
 * is built lazily from the item's constraint maps and then reused.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdFeedbackItem;
import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.Comment;
import com.netease.newad.bo.ConstraintManager;
import com.netease.newad.bo.LabelBean;
import com.netease.newad.bo.RelatedActionLink;
import com.netease.newad.bo.RequestThrottle;
import com.netease.newad.bo.Resources;
import com.netease.newad.bo.TagValue;
import com.netease.newad.em.AdFrom;
import com.netease.newad.em.MonitorAction;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 外部使用的广告信息封装类，封装了AdItem中最常用的信息，下发的广告数据参考AdItem的其他getter方法
 */
public class AdInfo implements Serializable {

    private static final String TAG = AdInfo.class.getName();

    private static final long serialVersionUID = 1817482179240192796L;

    /**
     * Null until the first call to getConstraintManager, which builds and stores it.
     */
    private ConstraintManager constraintManager;

    /**
     * Protected so subclasses read resources straight from it; the constructor does not check it,
     * and every getter here dereferences it, so a null item makes them throw NullPointerException.
     */
    protected AdItem adItem;

    public AdInfo(final AdItem adItemIn) {
        adItem = adItemIn;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    //[client]广告出现的场景
    public String getCategory() {
        return adItem.getCategory();
    }

    public String getLocation() {
        return adItem.getLocation();
    }

    public int getPosition() {
        return adItem.getPosition();
    }

    public int getAdNormStyle() {
        return adItem.getNorm_style();
    }

    public int getAdStyle() {
        return adItem.getStyle();
    }

    public int getAdFrom() {
        return adItem.getFrom();
    }

    public String getAdid() {
        return adItem.getAdid();
    }

    public String getTitle() {
        return adItem.getTitle();
    }

    /**
     * 广告副标题
     */
    public String getSubTitle() {
        return adItem.getSub_title();
    }

    public String getContent() {
        return adItem.getContent();
    }

    public long getLive_user() {
        return adItem.getLive_user();
    }

    public String getLive_status() {
        return adItem.getLive_status();
    }

    public boolean isSenseAd() {
        return adItem.isSenseAd();
    }

    public List<String> getKey_words() {
        return adItem.getKey_words();
    }

    /**
     * 该广告开始显示的时间
     */
    public long getShowTime() {
        return adItem.getSt();
    }

    public long getUsr_protect_time() {
        return adItem.getUsr_protect_time();
    }

    public long getRequestTime() {
        return adItem.getRequestTime();
    }

    public List<RelatedActionLink> getRelatedActionLinks() {
        return adItem.getRelatedActionLinks();
    }

    public List<LabelBean> getLabelList() {
        return adItem.getLabel();
    }

    public Map<String, String>[] getConstraint() {
        return adItem.getConstraint();
    }

    public ConstraintManager getConstraintManager() {
        // Built once from getConstraint() on first access; every later call returns that same
        // instance.
        if (constraintManager == null) {
            constraintManager = new ConstraintManager(getConstraint());
        }
        return constraintManager;
    }

    public Map<String, String>[] getVisibility() {
        return adItem.getVisibility();
    }

    public Comment getComment() {
        return adItem.getComments_area();
    }

    public int getExposureInterval() {
        return adItem.getExposure_interval();
    }

    public Resources getResource() {
        return adItem.getResources();
    }

    public List<AdFeedbackItem> getFeedbackList() {
        return adItem.getFeedbackList();
    }

    public void reportFeedback(List<AdFeedbackItem> feedbackList) {
        adItem.reportFeedback(feedbackList);
    }


    /**
     * 广告监测，使用AdItem内部维护的监测信息
     */
    public void expose(final MonitorAction action, final String tag, long value) {
        try {
            // For SHOW, the item's exposure interval is the limit handed to
            // RequestThrottle.tryAcquire, keyed by adid; the show is reported only when that call
            // grants it, otherwise only a filter line is logged. Every other action is reported
            // without throttling.
            if (action == MonitorAction.SHOW) {
                //如果曝光对于同一个广告有频次控制:
                int totalExposureEffectiveTimes = getExposureInterval();
                if (RequestThrottle.getInstance().tryAcquire(getAdid(), totalExposureEffectiveTimes)) {
                    getAdItem().getAdMonitor().expose(adItem, action, tag, value);
                } else {
                    AdLog.info("[AD_FILTER] expose filtered : " + getAdid());
                }
            } else {
                getAdItem().getAdMonitor().expose(adItem, action, tag, value);
            }
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + AdInfo.TAG + "-expose\u65b9\u6cd5-Exception-", e);
        }
    }

    /**
     * 广点通的转化上报
     */
    public void expose(final MonitorAction action, final TagValue tagValue) {
        try {
            // Only GDT_CONVERSION is forwarded; any other action passed to this overload does
            // nothing.
            if (action == MonitorAction.GDT_CONVERSION) {
                getAdItem().getAdMonitor().expose(action, tagValue);
            }
        } catch (Exception e) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + AdInfo.TAG + "-expose\u65b9\u6cd5-Exception-", e);
        }
    }

    /**
     * 扩展广告合法性验证
     *
     * @param ignoreValidTime 是否忽略生效时间
     */
    public final boolean validateAdInfo(boolean ignoreValidTime) {
        // The subclass hook runs first, so a format-specific failure returns false before any
        // common check runs or logs.
        try {
            if (!validateAdInfo()) { //扩展广告合法性规则验证
                return false;
            }
            //公共必选项验证
            if (CommonUtils.isEmpty(getAdid())) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544aadid\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }
            if (CommonUtils.isEmpty(getCategory())) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544acategory\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }
            if (CommonUtils.isEmpty(getLocation())) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544alocation\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }

            // Passes only when the source code equals SSP's or CACHE's; any other value, including
            // an unset one, is rejected.
            if (AdFrom.SSP.getFrom() != getAdFrom() && AdFrom.CACHE.getFrom() != getAdFrom()) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-From = " + getAdFrom() + "\uFF0C\u5E7F\u544Afrom\u53EA\u80FD\u4E3ASSP(5,SSP)\u6216CACHE(100, \u7F13\u5B58)! adItem=" + adItem.getAdItemJsonStr());
                return false;
            }
            // Only -1 counts as missing here; any other number, including 0, passes.
            if (getAdNormStyle() == -1) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544anorm_style\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }
            // Same -1 rule as norm_style: position 0 is accepted.
            if (getPosition() == -1) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544aposition\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }
            // Compared against System.currentTimeMillis, so the validation value is read as epoch
            // milliseconds. The test is at-or-before, so equality also fails: validation 1000 and
            // now 1000 is rejected, now 1001 passes. Passing true skips this so an ad that is not
            // yet live can still be accepted.
            if (!ignoreValidTime) {
                if (System.currentTimeMillis() <= getAdItem().getValidation()) {
                    AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544a\u672a\u751f\u6548-EffectiveTime = " + getAdItem().getValidation() + " Time = " + System.currentTimeMillis() + " adItem=" + adItem.getAdItemJsonStr());
                    return false;
                }
            }
            // Checked even when ignoreValidTime is true; the strict less-than means an expire
            // equal to now still passes.
            if (getAdItem().getExpire() < System.currentTimeMillis()) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544a\u8fc7\u671f-ExpireTime = " + getAdItem().getExpire() + " Time = " + System.currentTimeMillis() + " adItem=" + adItem.getAdItemJsonStr());
                return false;
            }

            // Rejected when the monitor reports isEmpty(); a null monitor throws instead and lands
            // in the catch, which also returns false.
            if (getAdItem().getAdMonitor().isEmpty()) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u5e7f\u544a\u66DD\u5149\u64CD\u4F5C\u4E3A\u7A7A-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }
            return true;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#VALIDATE#_" + AdInfo.TAG + "-validateAdInfo\u65b9\u6cd5-Exception-", e);
            return false;
        }
    }

    /**
     * The base hook accepts everything; each override ends by calling it, so a deeper subclass
     * still reaches the chain's end.
     */
    protected boolean validateAdInfo() {
        return true;
    }
}
