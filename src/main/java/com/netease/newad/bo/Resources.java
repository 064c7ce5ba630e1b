/*
 * Holds an ad's media resources as a list of items, each with URLs, a numeric type and an autoplay
 * value. setResourcesList rebuilds the list from a JSON array. Each typed getter then searches it
 * for the first item whose type matches a ResourceType constant and returns its URLs or autoplay
 * value. Before setResourcesList runs, the list is null and every getter returns null or 0.
 */
package com.netease.newad.bo;

import com.netease.newad.device.AdLog;
import com.netease.newad.em.ResourceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Resources implements Serializable {
    private static final String TAG = Resources.class.getName();

    private static final long serialVersionUID = -3971489842203776756L;

    private List<ResourcesItem> resourcesItemList = null;

    public static final String TAG_URLS = "urls";
    public static final String TAG_TYPE = "type";
    public static final String TAG_AUTOPLAY = "autoplay";

    /**
     * Clears and reuses the existing list, so a list obtained earlier from getResourcesItemList
     * sees the new contents. Entries that are not JSON objects are skipped. If parsing throws
     * midway, the items added so far remain and the rest are lost.
     */
    public void setResourcesList(JSONArray resources) {

        try {
            if (resourcesItemList != null) {
                resourcesItemList.clear();
            } else {
                resourcesItemList = new ArrayList<Resources.ResourcesItem>();
            }

            if (resources != null && resources.length() > 0) {
                for (int i = 0; i < resources.length(); i++) {

                    JSONObject resource = resources.optJSONObject(i);
                    if (resource == null) {
                        continue;
                    }

                    ResourcesItem item = new ResourcesItem();

                    JSONArray urlsArray = resource.optJSONArray(TAG_URLS);
                    // An absent or empty urls array leaves urls null on the item rather than a
                    // zero-length array, so a getter can return null even when the type matched.
                    if (urlsArray != null && urlsArray.length() > 0) {
                        String[] urls = new String[urlsArray.length()];
                        for (int j = 0; j < urlsArray.length(); j++) {
                            urls[j] = urlsArray.optString(j);
                        }
                        item.setUrls(urls);
                    }

                    // A missing or non-numeric type becomes -1, and a missing autoplay becomes 0.
                    item.setType(resource.optInt(TAG_TYPE, -1));

                    item.setAutoplay(resource.optInt(TAG_AUTOPLAY, 0));

                    resourcesItemList.add(item);
                }
            }

        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-setResourcesList方法-Exception-", e);
            return;
        }
    }

    /**
     * Non-static inner class, so serializing an item also serializes the Resources instance that
     * encloses it.
     */
    public class ResourcesItem implements Serializable {

        private static final long serialVersionUID = -4564002645452276889L;

        private String[] urls;

        private int type;

        private int autoplay;

        public String[] getUrls() {
            return urls;
        }

        public void setUrls(String[] urls) {
            this.urls = urls;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAutoplay() {
            return autoplay;
        }

        public void setAutoplay(int autoplay) {
            this.autoplay = autoplay;
        }

        @Override
        public String toString() {
            return "ResourcesItem{" +
                    "urls=" + Arrays.toString(urls) +
                    ", type=" + type +
                    ", autoplay=" + autoplay +
                    '}';
        }
    }

    public List<ResourcesItem> getResourcesItemList() {
        return resourcesItemList;
    }

    /**
     * Only the first IMAGE item is used and later ones are ignored; the other array getters below
     * follow the same first-match search for their own type.
     */
    public String[] getImageUrls() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.IMAGE.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    public String[] getWindowImgs() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.WINDOW.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    public String[] getVideoUrls() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.VIDEO.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    public String[] getCompressedFileUrls() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.COMPRESSED_FILE.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    public String[] getHeaderImageUrls() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.HEADER_IMAGE.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    public String[] getFooterImageUrls() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.FOOTER_IMAGE.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    /**
     * Gives 0 both when there is no list and when no VIDEO item exists, so a 0 alone does not show
     * whether a video item is present.
     */
    public int getVideoAutoplay() {
        if (resourcesItemList == null) {
            return 0;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.VIDEO.getType() == resourcesItem.getType()) {
                return resourcesItem.getAutoplay();
            }
        }

        return 0;
    }

    public String[] getGifUrls() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.GIF.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    public int getGifAutoplay() {
        if (resourcesItemList == null) {
            return 0;
        }
        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.GIF.getType() == resourcesItem.getType()) {
                return resourcesItem.getAutoplay();
            }
        }

        return 0;
    }

    /**
     * Stops at the first AVATAR item even when its urls are null or empty and returns null instead
     * of trying later avatar items; otherwise only the first URL is returned.
     */
    public String getAvatar() {
        if (resourcesItemList == null) {
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.AVATAR.getType() == resourcesItem.getType()) {
                String[] urls = resourcesItem.getUrls();
                if (urls != null && urls.length >= 1) {
                    return urls[0];
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public String[] getApngUrls() {
        if (resourcesItemList == null){
            return null;
        }

        for (ResourcesItem resourcesItem : resourcesItemList) {
            if (ResourceType.APNG.getType() == resourcesItem.getType()) {
                return resourcesItem.getUrls();
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "Resources{" +
                "resourcesItemList=" + resourcesItemList +
                '}';
    }
}
