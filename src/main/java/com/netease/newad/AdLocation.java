/*
 * Serializable holder that pairs one AdItem with the category and location of the ad slot it
 * fills. AdFetch matches slots by these two strings, and AdCache stores each slot under them.
 * toJson builds the cacheable form, with the item's own JSON nested under the key adItem.
 */
package com.netease.newad;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告位信息类
 */
public class AdLocation implements Serializable {
	private static final long serialVersionUID = -4679667395269999318L;
	private static final String TAG = "AdLocation";
	private AdItem adItem; // 广告内容对象
	private String category;
	private String location;

    /**
     * Keys of the JSON object that toJson builds.
     */
    public final static String TAG_CATEGORY = "category";
    public final static String TAG_LOCATION = "location";
    public final static String TAG_ADITEM = "adItem";

	public AdLocation(AdItem adItem, String category, String location) {		
		this.adItem = adItem;
		this.category = category;
		this.location = location;
	}
	
	public AdItem getAdItem() {
		return adItem;
	}
	
	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}
	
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
	
	/**
	 * @DESCRIPTION: 将当前对象转化为可缓存的JSON字符串
	 */
	public String toJson(){
		// Returns null instead of throwing when adItem is null or its JSON string cannot be
		// parsed, so callers must check the result. The item's string is parsed again into a
		// JSONObject so it nests as an object rather than as an escaped string.
		try {
			JSONObject jo = new JSONObject();
			jo.put(TAG_CATEGORY, category);
			jo.put(TAG_LOCATION, location);
			jo.put(TAG_ADITEM, new JSONObject(adItem.getAdItemJsonStr()));
			
			return jo.toString();
		} catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdLocation-toJson方法-Exception-", e);
			return null;
		}
	}

    /**
     * @DESCRIPTION: 设置广告缓存标识
     */
    public void setCache(boolean cache){
        // Passes the flag to the AdItem; this throws if no item is set.
        adItem.setCache(cache);
    }

}
