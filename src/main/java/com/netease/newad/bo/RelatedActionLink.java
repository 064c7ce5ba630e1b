/*
 * Builds one action link of an ad from a JSON object: type, title, url, day and night icons, a
 * corner position, and either a string map of extension params or nested groups of further links.
 * The constructor reads each field. When link_ext_param has a non-empty landing_urls value, it
 * parses that value as an array of arrays and recursively builds a RelatedActionLink for each
 * object. ActionShowPosition maps the numeric group value to a corner; setShowPosition falls back
 * to bottom-right for unknown numbers but keeps the raw number. The TYPE_ and EXT_PARAM_ constants
 * are public names; this class itself uses only landing_urls.
 */
package com.netease.newad.bo;

import com.netease.newad.device.AdLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告相关链接
 */
public class RelatedActionLink implements Serializable {
    private static final String TAG = RelatedActionLink.class.getName();
    private static final String TAG_TYPE = "type";
    private static final String TAG_TITLE = "title";
    private static final String TAG_URL = "url";
    private static final String TAG_ICON = "icon";
    private static final String TAG_ICON_NIGHT = "icon_night";
    public static final String TYPE_CLICK_FORM = "click_form";
    public static final String TYPE_CLICK_CALL = "click_call";
    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_DETAIL = "detail";
    public static final String TYPE_LANDING_PAGE = "landing_page";
    public static final String TYPE_LANDING_PAGE_MULTI = "landing_page_multi";
    public static final String TYPE_TO_APP = "toApp";
    public static final String TYPE_VIEWMAP_LBS = "view_map";
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_TO_JINGDONG = "toJingDong";
    private static final String TAG_LINK_EXT_PARAM = "link_ext_param";
    private static final String TAG_SHOW_POSITION = "group";
    public static final String EXT_PARAM_FULLSCREEN = "fullscreen";
    public static final String EXT_PARAM_CLOSEOPENER = "closeOpener";
    public static final String EXT_PARAM_LANDING_URLS = "landing_urls";

    /**
     * Corner codes 1 to 4 for where the action shows. None carries Integer.MAX_VALUE and serves as
     * the no-match result.
     */
    public enum ActionShowPosition {
        ActionShowPositionRightBottom(1),
        ActionShowPositionLeftBottom(2),
        ActionShowPositionLeftTop(3),
        ActionShowPositionRightTop(4),
        ActionShowPositionNone(Integer.MAX_VALUE);

        private int showPosition;

        private ActionShowPosition(int showPosition) {
            this.showPosition = showPosition;
        }

        public int getShowPosition() {
            return this.showPosition;
        }

        /**
         * Linear search over the constants. Any number without a match, such as 0, 5 or a negative
         * value, returns ActionShowPositionNone.
         */
        public static ActionShowPosition getActionShowPosition(int showPosition) {
            for (ActionShowPosition temp : values()) {
                if (temp.getShowPosition() == showPosition) {
                    return temp;
                }
            }
            return ActionShowPositionNone;
        }
    }

    private static final long serialVersionUID = -1177479027542493420L;

    /**
     * 类型
     */
    private String type = "";
    /**
     * 标题
     */
    private String title = "";
    /**
     * 链接地址
     */
    private String url = "";
    /**
     * 浅色模式下展示的icon
     */
    private String icon = "";
    /**
     * 夜间模式下展示的icon
     */
    private String iconNight = "";
    /**
     * 扩展字段
     */
    private Map<String, String> link_ext_param;

    /**
     * Starts at bottom-right, and setShowPosition never stores None, so this field always holds
     * one of the four corners.
     */
    private ActionShowPosition showPosition = ActionShowPosition.ActionShowPositionRightBottom;

    /**
     * 原始的显示位置值，可能不对应任何枚举
     */
    private int unlimtedShowPosition = 1;

    /**
     * landing_urls二维数组解析后得到的二维关联数组
     */
    private ArrayList subRelatedActionLinkArray = new ArrayList<>();

    /**
     * The raw subRelatedActionLinkArray list is given typed lists, which is what the suppression
     * covers.
     */
    @SuppressWarnings("unchecked")
    public RelatedActionLink(JSONObject object) {
        // One try covers the whole parse. If it fails part way, for example when landing_urls is
        // not JSON array text, the fields set so far are kept, the rest is skipped, and the object
        // is still built.
        try {
            setType(object.optString(TAG_TYPE));
            setTitle(object.optString(TAG_TITLE));
            setUrl(object.optString(TAG_URL));
            // isNull is true for a missing key as well as a JSON null; either way the icon keeps
            // its empty-string default.
            if (!object.isNull(TAG_ICON)) {
                setIcon(object.optString(TAG_ICON));
            }

            if (!object.isNull(TAG_ICON_NIGHT)) {
                setIconNight(object.optString(TAG_ICON_NIGHT));
            }

            // Without a group key the position keeps its defaults: bottom-right, with raw value 1.
            if (!object.isNull(TAG_SHOW_POSITION)) {
                setShowPosition(object.optInt(TAG_SHOW_POSITION));
            }

            JSONObject link_ext_param = object.optJSONObject(TAG_LINK_EXT_PARAM);
            if (link_ext_param != null) {
                // optString gives an empty string for a missing key, which routes to the else
                // branch that copies every ext param.
                String landing_urls = link_ext_param.optString(EXT_PARAM_LANDING_URLS);
                // landing_urls holds JSON text for an array of arrays of link objects. For
                // example, [[{...},{...}],[{...}]] yields two groups, the first with two links and
                // the second with one. In this branch link_ext_param stays null.
                if(landing_urls != null && landing_urls.length() > 0){
                    JSONArray landing_urls_json = new JSONArray(landing_urls);
                    if(landing_urls_json.length() > 0){
                        for (int i=0; i < landing_urls_json.length(); i++){
                            // getJSONArray throws if an element is not an array; the outer catch
                            // then ends parsing, and groups added earlier are kept.
                            JSONArray arrayObj = landing_urls_json.getJSONArray(i);
                            if(arrayObj != null && arrayObj.length()>0){
                                ArrayList<RelatedActionLink> link_items = new ArrayList<>();
                                for (int j=0; j < arrayObj.length(); j++){
                                    JSONObject landing_url_json = arrayObj.getJSONObject(j);
                                    if (landing_url_json != null){
                                        // Each entry goes through this same constructor, so a
                                        // nested link can carry landing_urls groups of its own.
                                        RelatedActionLink link_item = new RelatedActionLink(landing_url_json);
                                        link_items.add(link_item);
                                    }
                                }
                                // Groups that produced no links are not added, so every stored
                                // group is non-empty.
                                if(link_items.size() > 0){
                                    subRelatedActionLinkArray.add(link_items);
                                }
                            }
                        }
                    }
                }else{
                    // Copies every key with its value read as a string, and the result replaces
                    // any previously set map.
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> iter = link_ext_param.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        map.put(key, link_ext_param.optString(key));
                    }
                    setLink_ext_param(map);
                }
            }
        } catch (Exception ex) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-RelatedActionLink方法-Exception-", ex);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconNight(String iconNight) {
        this.iconNight = iconNight;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconNight() {
        return iconNight;
    }

    /**
     * Stores the matching corner, or bottom-right for an unknown number, and always keeps the raw
     * number. For example, 3 gives LeftTop with raw 3; 7 gives RightBottom with raw 7;
     * Integer.MAX_VALUE matches None and is stored as RightBottom.
     */
    public void setShowPosition(int showPosition) {
        ActionShowPosition tmp = ActionShowPosition.getActionShowPosition(showPosition);
        if (tmp != ActionShowPosition.ActionShowPositionNone) {
            this.showPosition = tmp;
        } else {
            this.showPosition = ActionShowPosition.ActionShowPositionRightBottom;
        }
        this.unlimtedShowPosition = showPosition;
    }

    public ActionShowPosition getShowPosition() {
        return this.showPosition;
    }

    public int getUnlimtedShowPosition() {
        return this.unlimtedShowPosition;
    }

    public Map<String, String> getLink_ext_param() {
        return link_ext_param;
    }

    /**
     * Returns the stored list itself. Each element is an ArrayList of RelatedActionLink holding
     * one landing_urls group.
     */
    public ArrayList getSubRelatedActionLinkArray() {
        return subRelatedActionLinkArray;
    }

    public void setLink_ext_param(Map<String, String> link_ext_param) {
        this.link_ext_param = link_ext_param;
    }

    @Override
    public String toString() {
        // Leaves out the icons, the position and the nested groups.
        return "RelatedActionLink{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", link_ext_param=" + link_ext_param +
                '}';
    }
}
