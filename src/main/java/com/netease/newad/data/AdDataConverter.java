/*
 * Turns ad JSON into AdItem beans, picks the AdInfo subclass for an item, turns objects and lists
 * back into org.json values by reflection, and reads nearby Wi-Fi and cell-tower data from the
 * device. createAdInfo reads the norm_style that parseAdItem fills from JSON (-1 when absent) to
 * choose which AdInfo subclass to build. All methods are static and share no state beyond the log
 * tag. Each wraps its work in a try block that logs through AdLog and falls back to null. The two
 * device readers check a location permission before touching any system service.
 */
package com.netease.newad.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.content.ContextCompat;

import com.netease.newad.adinfo.AdInfo;
import com.netease.newad.adinfo.BannerAdInfo;
import com.netease.newad.adinfo.BigGifAdInfo;
import com.netease.newad.adinfo.BigImageAdInfo;
import com.netease.newad.adinfo.DoubleSelectAdInfo;
import com.netease.newad.adinfo.FlippingAdInfo;
import com.netease.newad.adinfo.ImageTextAdInfo;
import com.netease.newad.adinfo.ScrollAdInfo;
import com.netease.newad.adinfo.SequenceFrameAdInfo;
import com.netease.newad.adinfo.SlideshowAdInfo;
import com.netease.newad.adinfo.TextLinkAdInfo;
import com.netease.newad.adinfo.ThreeImageAdInfo;
import com.netease.newad.adinfo.VideoAdInfo;
import com.netease.newad.bo.AdFeedbackItem;
import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.CellData;
import com.netease.newad.bo.Comment;
import com.netease.newad.bo.LabelBean;
import com.netease.newad.bo.RelatedActionLink;
import com.netease.newad.bo.WifiSignal;
import com.netease.newad.device.AdLog;
import com.netease.newad.em.AdNormStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDataConverter {

    /**
     * Tag text that is embedded in every log message this class writes.
     */
    private static final String LOG_TAG = "com.netease.newad.h.a";

    /**
     * Copies each known key from the ad JSON into a new AdItem and keeps the raw JSON text as
     * well. Missing numeric keys fall back to fixed defaults: -1 for position, norm_style, style,
     * from and live_user, 2 for is_backup, and 0 for is_sense and the time fields. The item is
     * created before any parsing, so an exception partway through is logged and the partly filled
     * item is returned rather than null.
     */
    public static AdItem parseAdItem(JSONObject json) {
        AdItem adItem = null;
        try {
            adItem = new AdItem();
            adItem.setAdItemJsonStr(json.toString());
            adItem.setCategory(json.optString("category"));
            adItem.setLocation(json.optString("location"));
            adItem.setPosition(json.optInt("position", -1));
            adItem.setNorm_style(json.optInt("norm_style", -1));
            adItem.setStyle(json.optInt("style", -1));
            adItem.setFrom(json.optInt("from", -1));
            adItem.setAdid(json.optString("adid"));
            adItem.setTitle(json.optString("title"));
            adItem.setSub_title(json.optString("sub_title"));
            adItem.setContent(json.optString("content"));
            adItem.setLive_user(json.optLong("live_user", -1L));
            adItem.setLive_status(json.optString("live_status"));
            adItem.setSdkad_id(json.optString("sdkad_id"));
            adItem.setIs_backup(json.optInt("is_backup", 2));
            adItem.setIs_sense(json.optInt("is_sense", 0));
            JSONArray feedbackArray = json.optJSONArray("feedbackList");
            // A missing or empty feedbackList becomes null, whereas an empty key_words array below
            // still yields an empty list, so callers see both shapes.
            if (feedbackArray == null || feedbackArray.length() <= 0) {
                adItem.setFeedbackList(null);
            } else {
                List<AdFeedbackItem> feedbackList = new ArrayList<>();
                for (int i = 0; i < feedbackArray.length(); i++) {
                    // Each entry is read as a string before it reaches the builder, so an object
                    // entry arrives as its JSON text.
                    feedbackList.add(AdFeedbackItem.builder().fromString(feedbackArray.optString(i)));
                }
                adItem.setFeedbackList(feedbackList);
            }
            JSONArray keyWordsArray = json.optJSONArray("key_words");
            // When key_words is absent the setter is not called, and the AdItem keeps whatever
            // value it started with.
            if (keyWordsArray != null) {
                List<String> keyWords = new ArrayList<>();
                for (int i = 0; i < keyWordsArray.length(); i++) {
                    keyWords.add(keyWordsArray.optString(i));
                }
                adItem.setKey_words(keyWords);
            }
            adItem.setValidation(json.optLong("validation", 0L));
            adItem.setExpire(json.optLong("expire", 0L));
            adItem.setSt(json.optLong("st", 0L));
            adItem.setUsr_protect_time(json.optLong("usr_protect_time", 0L));
            adItem.setRequestTime(json.optLong("requestTime", 0L));
            JSONArray linksArray = json.optJSONArray("relatedActionLinks");
            if (linksArray != null) {
                List<RelatedActionLink> links = new ArrayList<>();
                for (int i = 0; i < linksArray.length(); i++) {
                    // optJSONObject yields null for an entry that is not an object, and that null
                    // goes to the RelatedActionLink constructor unchanged.
                    links.add(new RelatedActionLink(linksArray.optJSONObject(i)));
                }
                adItem.setRelatedActionLinks(links);
            }
            JSONObject extParamJson = json.optJSONObject("ext_param");
            if (extParamJson != null) {
                // Values are flattened with optString, so a number 3 becomes "3" and a nested
                // object becomes its JSON text.
                HashMap<String, String> extParam = new HashMap<>();
                Iterator<String> keys = extParamJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extParam.put(key, extParamJson.optString(key));
                }
                adItem.setExt_param(extParam);
            }
            JSONArray monitorArray = json.optJSONArray("monitor");
            if (monitorArray != null) {
                // monitor and resources are handed over as raw JSONArrays, with no conversion
                // here.
                adItem.setAdMonitorList(monitorArray);
            }
            JSONArray resourcesArray = json.optJSONArray("resources");
            if (resourcesArray != null) {
                adItem.setResourcesItemList(resourcesArray);
            }
            JSONArray constraintArray = json.optJSONArray("constraint");
            if (constraintArray != null) {
                // The array is sized to the JSON length, and a non-object entry leaves a null
                // slot, so [{"k":1},"x"] gives [{k="1"}, null] and indices stay aligned with the
                // JSON.
                HashMap[] constraints = new HashMap[constraintArray.length()];
                for (int i = 0; i < constraintArray.length(); i++) {
                    JSONObject entry = constraintArray.optJSONObject(i);
                    if (entry != null) {
                        HashMap<String, String> map = new HashMap<>();
                        Iterator<String> keys = entry.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, entry.optString(key));
                        }
                        constraints[i] = map;
                    }
                }
                adItem.setConstraint(constraints);
            }
            JSONArray visibilityArray = json.optJSONArray("visibility");
            if (visibilityArray != null) {
                // Same conversion as constraint: one string map per object entry, and null where
                // an entry is not an object.
                HashMap[] visibility = new HashMap[visibilityArray.length()];
                for (int i = 0; i < visibilityArray.length(); i++) {
                    JSONObject entry = visibilityArray.optJSONObject(i);
                    if (entry != null) {
                        HashMap<String, String> map = new HashMap<>();
                        Iterator<String> keys = entry.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, entry.optString(key));
                        }
                        visibility[i] = map;
                    }
                }
                adItem.setVisibility(visibility);
            }
            JSONObject commentJson = json.optJSONObject("comments_area");
            if (commentJson != null) {
                Comment comment = new Comment();
                comment.setTopic_id(commentJson.optString("topic_id"));
                // Absent counts read as -1, which keeps them distinct from a real count of 0.
                comment.setComments_num(commentJson.optInt("comments_num", -1));
                comment.setLike_num(commentJson.optInt("like_num", -1));
                adItem.setComments_area(comment);
            }
            // Unlike the other ints, exposure_interval has no explicit default, so optInt gives 0
            // when it is missing.
            adItem.setExposure_interval(json.optInt("exposure_interval"));
            JSONArray labelArray = json.optJSONArray("label");
            if (labelArray != null) {
                // Non-object entries are skipped rather than kept as null, so this list can be
                // shorter than the JSON array, unlike constraint and visibility.
                List<LabelBean> labels = new ArrayList<>();
                for (int i = 0; i < labelArray.length(); i++) {
                    JSONObject labelJson = labelArray.optJSONObject(i);
                    if (labelJson != null) {
                        LabelBean labelBean = new LabelBean();
                        labelBean.setTitle(labelJson.optString("title"));
                        labelBean.setIcon(labelJson.optString("icon"));
                        labels.add(labelBean);
                    }
                }
                adItem.setLabel(labels);
            }
        } catch (Exception e) {
            // The full input JSON goes into the log, and adItem still holds every field set before
            // the failure.
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-jsonToAdItem方法-临时变量jsonStr-" + json.toString() + "-Exception-", e);
        }
        return adItem;
    }

    /**
     * Maps the item's norm style to an AdInfo subclass. VideoZoomingAdInfo reuses VideoAdInfo, and
     * any unmatched style falls back to the base AdInfo. A null item, or a constructor that
     * throws, ends in the catch and returns null. If getAdNormStyle yields null, the enum switch
     * itself throws, and the method also returns null.
     */
    public static AdInfo createAdInfo(AdItem adItem) {
        try {
            switch (AdNormStyle.getAdNormStyle(adItem.getNorm_style())) {
                case BigGifAdInfo:
                    return new BigGifAdInfo(adItem);
                case BigImageAdInfo:
                    return new BigImageAdInfo(adItem);
                case ImageTextAdInfo:
                    return new ImageTextAdInfo(adItem);
                case TextLinkAdInfo:
                    return new TextLinkAdInfo(adItem);
                case ThreeImageAdInfo:
                    return new ThreeImageAdInfo(adItem);
                case VideoAdInfo:
                    return new VideoAdInfo(adItem);
                case ScrollAdInfo:
                    return new ScrollAdInfo(adItem);
                case BannerAdInfo:
                    return new BannerAdInfo(adItem);
                case FlippingAdInfo:
                    return new FlippingAdInfo(adItem);
                case VideoZoomingAdInfo:
                    return new VideoAdInfo(adItem);
                case Slideshow:
                    return new SlideshowAdInfo(adItem);
                case SequenceFrame:
                    return new SequenceFrameAdInfo(adItem);
                case DoubleSelectAd:
                    return new DoubleSelectAdInfo(adItem);
                default:
                    return new AdInfo(adItem);
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getAdInfo方法-Exception-", e);
            return null;
        }
    }

    /**
     * Serializes an object's own declared fields by reflection into a flat JSONObject keyed by
     * field name. getDeclaredFields leaves out inherited fields but includes static ones, so
     * superclass state is missing and static fields are written too. It returns null for a null
     * object, for a class with no declared fields, or when any field fails, because json is
     * assigned only after the loop completes.
     */
    public static JSONObject toJsonObject(Object obj) {
        JSONObject json = null;
        if (obj == null) {
            return null;
        }
        try {
            Field[] declaredFields = obj.getClass().getDeclaredFields();
            if (!(declaredFields == null || declaredFields.length <= 0)) {
                JSONObject result = new JSONObject();
                for (Field field : declaredFields) {
                    // Needed to read private fields; if access fails, the exception aborts the
                    // loop and the method returns null.
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    String name = field.getName();
                    // Boxed numbers and booleans are unwrapped to the primitive put overloads. Any
                    // other value, including nested beans and lists, is stored as the object
                    // itself and is not converted recursively. A NaN or infinite double makes put
                    // throw, so the whole result becomes null.
                    if (value instanceof Integer) {
                        result.put(name, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        result.put(name, ((Long) value).longValue());
                    } else if (value instanceof Double) {
                        result.put(name, ((Double) value).doubleValue());
                    } else if (value instanceof Boolean) {
                        result.put(name, ((Boolean) value).booleanValue());
                    } else if (value instanceof String) {
                        result.put(name, value);
                    } else {
                        // A null value makes org.json drop the key, so null fields do not appear
                        // in the output.
                        result.put(name, value);
                    }
                }
                json = result;
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-toJsonObject方法-Exception-", e);
        }
        return json;
    }

    /**
     * Builds a JSONArray in list order: JSONObject elements are added directly and anything else
     * goes through toJsonObject. A null or empty list returns null rather than an empty array.
     * When toJsonObject returns null, that element still takes a slot as a null entry, so indices
     * match the input list.
     */
    public static JSONArray toJsonArray(List<?> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            for (Object obj : list) {
                if (obj instanceof JSONObject) {
                    array.put(obj);
                } else {
                    array.put(toJsonObject(obj));
                }
            }
            return array;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-toJsonArray方法-Exception-", e);
            return null;
        }
    }

    /**
     * Requires ACCESS_FINE_LOCATION. Without it, when the Wi-Fi service is missing, or when the
     * scan list is empty, the method returns null. Each WifiSignal holds the BSSID as label, the
     * SSID as message and the signal level in dBm as count.
     */
    public static List<WifiSignal> getWifiInfoList(Context context) {
        List<WifiSignal> list = null;
        try {
            // A denied permission is logged at info level, not as an error, and list stays null.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // "wifi" is the value of Context.WIFI_SERVICE.
                WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                if (wifiManager == null) {
                    AdLog.error("[AD_DATAHANDLING]_#VALIDATE#_" + LOG_TAG + "-getWifiInfoList方法-无法获取wifi管理对象！");
                    return null;
                }
                List<ScanResult> scanResults = wifiManager.getScanResults();
                if (scanResults == null || scanResults.size() <= 0) {
                    AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getWifiInfoList方法-未获取到wifi信息列表！");
                } else {
                    List<WifiSignal> signals = new ArrayList<>();
                    for (ScanResult scanResult : scanResults) {
                        WifiSignal signal = new WifiSignal();
                        signal.setLabel(scanResult.BSSID);
                        signal.setMessage(scanResult.SSID);
                        signal.setCount(scanResult.level);
                        signals.add(signal);
                    }
                    // Orders the entries by signal level, lowest first
                    Collections.sort(signals, new Comparator<WifiSignal>() {
                        @Override
                        public int compare(WifiSignal a, WifiSignal b) {
                            return Integer.compare(a.getCount(), b.getCount());
                        }
                    });
                    // At most 20 entries are kept, namely the first 20 after the sort. For 25 scan
                    // results the returned list is a subList view of the sorted list holding
                    // positions 0 to 19.
                    list = signals.size() > 20 ? signals.subList(0, 20) : signals;
                }
            } else {
                AdLog.info("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getWifiInfoList方法-用户没有允许定位权限，故导致不能获取Wifi信息。");
            }
            return list;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getWifiInfoList方法-Exception-", e);
            return null;
        }
    }

    /**
     * Reads the serving cell's identity into a CellData. Without coarse location, with no
     * telephony service, or on any exception, including SecurityException from the telephony
     * calls, it returns null. Once permitted, it returns a CellData even when no cell matched,
     * filled only with the fields that the taken branch set. The network type is recorded as 1 for
     * GSM, 2 for CDMA, 3 for WCDMA and 4 for LTE.
     */
    public static CellData getCellInfo(Context context) {
        CellData cellData = null;
        try {
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager == null) {
                    AdLog.error("[AD_DATAHANDLING]_#VALIDATE#_" + LOG_TAG + "-getCellInfos方法-无法获取电话管理对象！");
                    return null;
                }
                CellData result = new CellData();
                // getAllCellInfo exists from API 17 on; older devices take the CellLocation branch
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
                    if (allCellInfo != null && allCellInfo.size() > 0) {
                        // Only the first registered cell is recorded
                        CellInfo registered = null;
                        for (CellInfo cellInfo : allCellInfo) {
                            if (cellInfo.isRegistered()) {
                                registered = cellInfo;
                                break;
                            }
                        }
                        // With no registered cell the CellData stays empty but is still returned.
                        if (registered != null) {
                            if (registered instanceof CellInfoGsm) {
                                CellIdentityGsm cellIdentity = ((CellInfoGsm) registered).getCellIdentity();
                                result.setCid(cellIdentity.getCid());
                                result.setLac(cellIdentity.getLac());
                                result.setMcc(cellIdentity.getMcc());
                                result.setMnc(cellIdentity.getMnc());
                                result.setNetworkType(1);
                            } else if (registered instanceof CellInfoLte) {
                                CellIdentityLte cellIdentity = ((CellInfoLte) registered).getCellIdentity();
                                result.setCi(cellIdentity.getCi());
                                result.setMcc(cellIdentity.getMcc());
                                result.setMnc(cellIdentity.getMnc());
                                result.setPci(cellIdentity.getPci());
                                result.setTac(cellIdentity.getTac());
                                result.setNetworkType(4);
                            } else if (registered instanceof CellInfoCdma) {
                                CellIdentityCdma cellIdentity = ((CellInfoCdma) registered).getCellIdentity();
                                result.setBaseStationId(cellIdentity.getBasestationId());
                                result.setNetworkId(cellIdentity.getNetworkId());
                                result.setSystemId(cellIdentity.getSystemId());
                                result.setNetworkType(2);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (registered instanceof CellInfoWcdma) {
                                    CellIdentityWcdma cellIdentity = ((CellInfoWcdma) registered).getCellIdentity();
                                    result.setLac(cellIdentity.getLac());
                                    result.setPsc(cellIdentity.getPsc());
                                    result.setCid(cellIdentity.getCid());
                                    result.setMcc(cellIdentity.getMcc());
                                    result.setMnc(cellIdentity.getMnc());
                                    result.setNetworkType(3);
                                } else {
                                    AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-高版本中没有匹配的网络制式！");
                                }
                            } else {
                                // On API 17 any other registered cell type is recorded as 3, with
                                // no identity fields.
                                result.setNetworkType(3);
                            }
                        }
                    } else {
                        AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-未获取到相关基站信息！");
                    }
                } else {
                    // In this path, a GSM location yields cid, lac and psc but no mcc or mnc, and
                    // a null location leaves the CellData empty.
                    CellLocation cellLocation = telephonyManager.getCellLocation();
                    if (cellLocation != null) {
                        if (cellLocation instanceof GsmCellLocation) {
                            GsmCellLocation location = (GsmCellLocation) cellLocation;
                            result.setCid(location.getCid());
                            result.setLac(location.getLac());
                            result.setPsc(location.getPsc());
                            result.setNetworkType(1);
                        } else if (cellLocation instanceof CdmaCellLocation) {
                            CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                            result.setBaseStationId(location.getBaseStationId());
                            result.setNetworkId(location.getNetworkId());
                            result.setSystemId(location.getSystemId());
                            result.setNetworkType(2);
                        } else {
                            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-低版本种没有匹配的网络制式！");
                        }
                    }
                }
                // Assigned only here, so an exception after partial filling still leaves the
                // result null.
                cellData = result;
            } else {
                AdLog.info("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-用户没有允许定位权限，故导致不能获取基站信息。");
            }
        } catch (SecurityException e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-SecurityException-", e);
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-Exception-", e);
        }
        return cellData;
    }
}
