/*
 * Keeps an ad's tracking URLs twice: as a flat list in JSON order and in per-action buckets.
 * setMonitorList parses a JSON array into MonitorItem objects and adds each to the flat list.
 * Through splitMonitorData it also puts each item into the bucket picked by its action number.
 * expose picks the bucket for a MonitorAction and doEvents walks it; doEvent chooses a sender by
 * the item's type string, while doGdtEvent sends only for the conversion action. The parsing and
 * sending methods catch and log errors rather than throwing them to the caller.
 */
package com.netease.newad.bo;

import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.em.MonitorAction;
import com.netease.newad.monitor.AdMasterMonitor;
import com.netease.newad.monitor.MmaTracker;
import com.netease.newad.monitor.MzMonitor;
import com.netease.newad.monitor.NeteasyMonitor;
import com.netease.newad.monitor.ParamMonitor;
import com.netease.newad.monitor.YitouMonitor;
import com.netease.newad.monitor.YpMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *广告监控列表
 */
public class AdMonitor implements Serializable {
    private static final String TAG = AdMonitor.class.getName();
    public static final String TAG_URL = "url";
    public static final String TAG_TYPE = "type";
    public static final String TAG_ACTION = "action";
    public static final String TAG_MONITOR_EXT_PARAM = "monitor_ext_param";
    private static final long serialVersionUID = 1968797522788010902L;

    /**
     * Flat list of every parsed item. It includes items that get no bucket because of an empty
     * type or url or an action that maps to NONE.
     */
    private List<MonitorItem> monitorList = new ArrayList<>();
    /**
     * One bucket per MonitorAction constant, built in the constructor. A bucket is found by the
     * value of getAction for an action, so that value must be a valid index into this list.
     */
    private List<List<MonitorItem>> actionMonitorList = new ArrayList<>();

    /**
     * Creating all buckets up front lets splitMonitorData and expose call get and add without null
     * checks. A monitor with no items still has every bucket, just empty.
     */
    public AdMonitor() {
        for (int i = 0; i < MonitorAction.values().length; i++) {
            actionMonitorList.add(new ArrayList<MonitorItem>());
        }
    }

    public List<MonitorItem> getMonitorList() {
        return monitorList;
    }

    /**
     * Clears the flat list and the action buckets and refills them from arr; a null or empty arr
     * leaves them empty.
     */
    public void setMonitorList(JSONArray arr) {
        try {
            if (monitorList != null) {
                monitorList.clear();
            } else {
                monitorList = new ArrayList<>();
            }
            // Buckets are cleared rather than recreated, so their count stays equal to the number
            // of MonitorAction constants.
            for (List<MonitorItem> list : actionMonitorList) {
                list.clear();
            }
            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    // optJSONObject yields null for an entry that is not an object. The next call
                    // then throws, the catch logs it, and items parsed before that entry stay in
                    // both lists.
                    JSONObject subItem = arr.optJSONObject(i);
                    String url = subItem.optString(TAG_URL, "");
                    String type = subItem.optString(TAG_TYPE, "");
                    // Missing fields fall back to an empty url or type and to action -1. Such
                    // items are still added to monitorList.
                    int action = subItem.optInt(TAG_ACTION, -1);
                    // Each ext value is read with optString, so numbers and nested JSON are stored
                    // in their string form.
                    Map<String, String> monitorExtParam = new HashMap<>();
                    JSONObject monitor_ext_param = subItem.optJSONObject(TAG_MONITOR_EXT_PARAM);
                    if (monitor_ext_param != null) {
                        for (Iterator<String> iter = monitor_ext_param.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            monitorExtParam.put(key, monitor_ext_param.optString(key));
                        }
                    }
                    MonitorItem item = new MonitorItem(url, type, action, monitorExtParam);
                    // The item is bucketed before it is added to the flat list; both lists hold
                    // the same MonitorItem instance.
                    splitMonitorData(item);
                    monitorList.add(item);
                }
            }
        } catch (Exception ex) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-setMonitorList方法-Exception-", ex);
        }
    }

    /**
     * 监测类型按action分类处理
     */
    private void splitMonitorData(MonitorItem monitorItem) {
        try {
            if (monitorItem == null) {
                return;
            }
            // Items without a type or url are not bucketed, so expose never fires them, though
            // they stay in monitorList.
            if (CommonUtils.isEmpty(monitorItem.getType()) || CommonUtils.isEmpty(monitorItem.getUrl())) {
                return;
            }
            // Turns the raw action number into an enum and skips NONE. Otherwise the bucket index
            // is the enum's own getAction value; for example, an item whose number maps to CLICK
            // lands in the bucket at CLICK.getAction().
            MonitorAction monitorAction = MonitorAction.getMonitorAction(monitorItem.getAction());
            if (MonitorAction.NONE != monitorAction) {
                actionMonitorList.get(monitorAction.getAction()).add(monitorItem);
            }
        } catch (Exception ex) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-splitMonitorData方法-Exception-", ex);
        }
    }

    /**
     * Fires every monitor in the bucket for monitorAction, passing this ad, the tag and the value.
     * NONE fires nothing, and an empty bucket sends nothing.
     */
    public void expose(AdItem adItem, MonitorAction monitorAction, String tag, long value) {
        try {
            if (MonitorAction.NONE != monitorAction) {
                doEvents(actionMonitorList.get(monitorAction.getAction()), adItem, monitorAction, tag, value);
            }
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-expose方法-Exception-", ex);
        }
    }

    /**
     * Entry point for a TagValue. It uses the same buckets, but each item only reaches doGdtEvent,
     * which ignores every action except GDT_CONVERSION.
     */
    public void expose(MonitorAction monitorAction, TagValue gdtAd) {
        try {
            if (MonitorAction.NONE != monitorAction) {
                doEvents(actionMonitorList.get(monitorAction.getAction()), monitorAction, gdtAd);
            }
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-expose方法-Exception-", ex);
        }
    }

    /**
     * Items are sent one after another in bucket order. doEvent catches its own errors, so one
     * failing monitor does not stop the rest.
     */
    public void doEvents(List<AdMonitor.MonitorItem> items, AdItem adItem, MonitorAction monitorAction, String tag, long value) {
        try {
            if (items != null && !items.isEmpty()) {
                for (AdMonitor.MonitorItem item : items) {
                    doEvent(item, adItem, monitorAction, tag, value);
                }
            }
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-doEvents方法-Exception-", ex);
        }
    }

    /**
     * doGdtEvent has no catch of its own, so a throw from one item is caught here and skips the
     * remaining items in the bucket.
     */
    public void doEvents(List<AdMonitor.MonitorItem> items, MonitorAction monitorAction, TagValue gdtAd) {
        try {
            if (items != null && !items.isEmpty()) {
                for (AdMonitor.MonitorItem item : items) {
                    doGdtEvent(item, monitorAction, gdtAd);
                }
            }
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-doEvents方法-Exception-", ex);
        }
    }

    private void doGdtEvent(AdMonitor.MonitorItem item, MonitorAction monitorAction, TagValue gdtAd) {
        // Nothing is sent without both an item and a TagValue. ParamMonitor receives the TagValue,
        // and the url comes from the item.
        if (item == null || gdtAd == null) {
            return;
        }
        if (monitorAction == MonitorAction.GDT_CONVERSION) {
            new ParamMonitor(gdtAd).sendUrl(item.getUrl());
        }
    }

    private void doEvent(MonitorItem monitorItem, AdItem adItem, MonitorAction monitorAction, String tag, long value) {
        try {
            // Dispatch is by exact, case-sensitive type string, and a type matching no branch is
            // skipped without logging. Only the yp and yitou senders get the action, ad, item, tag
            // and value; the others get just the url.
            if ("yp".equals(monitorItem.getType())) {
                new YpMonitor().sendEvent(monitorItem.getUrl(), monitorAction, adItem, monitorItem, tag, value);
            } else if ("mma".equals(monitorItem.getType())) {
                // For mma, CLICK goes to onClick and any other action goes to onExpose.
                if (monitorAction == MonitorAction.CLICK) {
                    MmaTracker.onClick(monitorItem.getUrl());
                } else {
                    MmaTracker.onExpose(monitorItem.getUrl());
                }
            } else if ("mz".equals(monitorItem.getType())) {
                new MzMonitor().sendUrl(monitorItem.getUrl());
            } else if ("admaster".equals(monitorItem.getType())) {
                new AdMasterMonitor().sendUrl(monitorItem.getUrl());
            } else if ("neteasy".equals(monitorItem.getType())) {
                new NeteasyMonitor().sendUrl(monitorItem.getUrl());
            } else if ("yitou".equals(monitorItem.getType())) {
                new YitouMonitor().sendEvent(monitorItem.getUrl(), monitorAction, adItem, monitorItem, tag, value);
            }
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-doEvent方法-Exception-", ex);
        }
    }

    /**
     * Counts bucketed items only, so a monitor whose items all lack a type, url or mapped action
     * reports empty even when monitorList is not.
     */
    public boolean isEmpty() {
        int count = 0;
        for (List<MonitorItem> list : actionMonitorList) {
            count += list.size();
        }
        return count == 0;
    }

    @Override
    public String toString() {
        // Prints the buckets only; the flat list is left out.
        return "AdMonitor{" +
                "actionMonitorList=" + actionMonitorList +
                '}';
    }

    /**
     * A non-static inner class, so each instance holds a reference to the AdMonitor that built it
     * and is serialized along with it. Creating one needs an enclosing instance.
     */
    public class MonitorItem implements Serializable {
        /**
         * 监测url
         */
        private String url;
        /**
         * 监测类型
         */
        private String type;
        /**
         * 监控行为
         */
        private int action;

        /**
         * 监测扩展内容
         */
        private Map<String, String> monitor_ext_param;

        private static final long serialVersionUID = -3434217454328348141L;

        public MonitorItem(String url, String type, int action, Map<String, String> monitor_ext_param) {
            this.url = url;
            this.type = type;
            this.action = action;
            this.monitor_ext_param = monitor_ext_param;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public Map<String, String> getMonitor_ext_param() {
            return monitor_ext_param;
        }

        public void setMonitor_ext_param(Map<String, String> monitor_ext_param) {
            this.monitor_ext_param = monitor_ext_param;
        }

        @Override
        public String toString() {
            return "MonitorItem{" +
                    "url='" + url + '\'' +
                    ", type='" + type + '\'' +
                    ", action=" + action +
                    ", monitor_ext_param=" + monitor_ext_param +
                    '}';
        }
    }
}
