package com.netease.newad.data;

import android.content.Context;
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

/**
 * Static helpers that turn ad JSON into AdItem and AdInfo objects, turn plain objects into JSON by
 * reflection, and read Wi-Fi scan and cell data. Each method catches its own exceptions, logs them
 * and returns null or a partly filled result instead of throwing.
 */
public class AdDataConverter {

    private static final String LOG_TAG = "com.netease.newad.h.a";

    /**
     * Builds an AdItem from one ad JSON object. Missing fields take the defaults given here: -1
     * for position, norm_style, style, from and live_user, 2 for is_backup, and 0 for is_sense and
     * the time fields. If a later step throws, the partly filled item is still returned, not null.
     * The argument must not be null, because the catch block also calls toString on it.
     */
    public static AdItem parseAdItem(JSONObject jSONObject) {
        AdItem adItem = null;
        try {
            adItem = new AdItem();
            adItem.setAdItemJsonStr(jSONObject.toString());
            adItem.setCategory(jSONObject.optString("category"));
            adItem.setLocation(jSONObject.optString("location"));
            adItem.setPosition(jSONObject.optInt("position", -1));
            adItem.setNorm_style(jSONObject.optInt("norm_style", -1));
            adItem.setStyle(jSONObject.optInt("style", -1));
            adItem.setFrom(jSONObject.optInt("from", -1));
            adItem.setAdid(jSONObject.optString("adid"));
            adItem.setTitle(jSONObject.optString("title"));
            adItem.setSub_title(jSONObject.optString("sub_title"));
            adItem.setContent(jSONObject.optString("content"));
            adItem.setLive_user(jSONObject.optLong("live_user", -1L));
            adItem.setLive_status(jSONObject.optString("live_status"));
            adItem.setSdkad_id(jSONObject.optString("sdkad_id"));
            adItem.setIs_backup(jSONObject.optInt("is_backup", 2));
            adItem.setIs_sense(jSONObject.optInt("is_sense", 0));
            JSONArray optJSONArray = jSONObject.optJSONArray("feedbackList");
            // An absent or empty feedbackList is stored as null. For key_words, relatedActionLinks
            // and label, an array that is present but empty is stored as an empty list.
            if (optJSONArray == null || optJSONArray.length() <= 0) {
                adItem.setFeedbackList(null);
            } else {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < optJSONArray.length(); i++) {
                    arrayList.add(AdFeedbackItem.builder().covertStringToIntForPropertyVoluation(optJSONArray.optString(i)));
                }
                adItem.setFeedbackList(arrayList);
            }
            JSONArray optJSONArray2 = jSONObject.optJSONArray("key_words");
            if (optJSONArray2 != null) {
                ArrayList arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                    arrayList2.add(optJSONArray2.optString(i2));
                }
                adItem.setKey_words(arrayList2);
            }
            adItem.setValidation(jSONObject.optLong("validation", 0L));
            adItem.setExpire(jSONObject.optLong("expire", 0L));
            adItem.setSt(jSONObject.optLong("st", 0L));
            adItem.setUsr_protect_time(jSONObject.optLong("usr_protect_time", 0L));
            adItem.setRequestTime(jSONObject.optLong("requestTime", 0L));
            JSONArray optJSONArray3 = jSONObject.optJSONArray("relatedActionLinks");
            if (optJSONArray3 != null) {
                ArrayList arrayList3 = new ArrayList();
                for (int i3 = 0; i3 < optJSONArray3.length(); i3++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed to the RelatedActionLink constructor as it is.
                    arrayList3.add(new RelatedActionLink(optJSONArray3.optJSONObject(i3)));
                }
                adItem.setRelatedActionLinks(arrayList3);
            }
            JSONObject optJSONObject = jSONObject.optJSONObject("ext_param");
            if (optJSONObject != null) {
                HashMap hashMap = new HashMap();
                Iterator<String> keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    // Every ext_param value is stored as its string form, so numbers and nested
                    // objects arrive as text.
                    hashMap.put(next, optJSONObject.optString(next));
                }
                adItem.setExt_param(hashMap);
            }
            JSONArray optJSONArray4 = jSONObject.optJSONArray("monitor");
            if (optJSONArray4 != null) {
                adItem.setAdMonitorList(optJSONArray4);
            }
            JSONArray optJSONArray5 = jSONObject.optJSONArray("resources");
            if (optJSONArray5 != null) {
                adItem.setResourcesItemList(optJSONArray5);
            }
            JSONArray optJSONArray6 = jSONObject.optJSONArray("constraint");
            if (optJSONArray6 != null) {
                // The array keeps the source length. An entry that is not a JSON object leaves a
                // null slot at the same index, so slot i always matches source entry i.
                HashMap[] hashMapArr = new HashMap[optJSONArray6.length()];
                for (int i4 = 0; i4 < optJSONArray6.length(); i4++) {
                    JSONObject optJSONObject2 = optJSONArray6.optJSONObject(i4);
                    if (optJSONObject2 != null) {
                        HashMap hashMap2 = new HashMap();
                        Iterator<String> keys2 = optJSONObject2.keys();
                        while (keys2.hasNext()) {
                            String next2 = keys2.next();
                            hashMap2.put(next2, optJSONObject2.optString(next2));
                        }
                        hashMapArr[i4] = hashMap2;
                    }
                }
                adItem.setConstraint(hashMapArr);
            }
            JSONArray optJSONArray7 = jSONObject.optJSONArray("visibility");
            if (optJSONArray7 != null) {
                // Same layout rule as constraint: the length is kept and non-object entries become
                // null slots.
                HashMap[] hashMapArr2 = new HashMap[optJSONArray7.length()];
                for (int i5 = 0; i5 < optJSONArray7.length(); i5++) {
                    JSONObject optJSONObject3 = optJSONArray7.optJSONObject(i5);
                    if (optJSONObject3 != null) {
                        HashMap hashMap3 = new HashMap();
                        Iterator<String> keys3 = optJSONObject3.keys();
                        while (keys3.hasNext()) {
                            String next3 = keys3.next();
                            hashMap3.put(next3, optJSONObject3.optString(next3));
                        }
                        hashMapArr2[i5] = hashMap3;
                    }
                }
                adItem.setVisibility(hashMapArr2);
            }
            JSONObject optJSONObject4 = jSONObject.optJSONObject("comments_area");
            if (optJSONObject4 != null) {
                Comment comment = new Comment();
                comment.setTopic_id(optJSONObject4.optString("topic_id"));
                // A -1 marks a count that comments_area does not carry.
                comment.setComments_num(optJSONObject4.optInt("comments_num", -1));
                comment.setLike_num(optJSONObject4.optInt("like_num", -1));
                adItem.setComments_area(comment);
            }
            // Unlike the -1 defaults above, a missing exposure_interval becomes 0.
            adItem.setExposure_interval(jSONObject.optInt("exposure_interval"));
            JSONArray optJSONArray8 = jSONObject.optJSONArray("label");
            if (optJSONArray8 != null) {
                ArrayList arrayList4 = new ArrayList();
                for (int i6 = 0; i6 < optJSONArray8.length(); i6++) {
                    JSONObject optJSONObject5 = optJSONArray8.optJSONObject(i6);
                    if (optJSONObject5 != null) {
                        String optString = optJSONObject5.optString("title");
                        String optString2 = optJSONObject5.optString("icon");
                        LabelBean labelBean = new LabelBean();
                        labelBean.setTitle(optString);
                        labelBean.setIcon(optString2);
                        arrayList4.add(labelBean);
                    }
                }
                adItem.setLabel(arrayList4);
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-jsonToAdItem方法-临时变量jsonStr-" + jSONObject.toString() + "-Exception-", e);
        }
        return adItem;
    }

    /**
     * Chooses the AdInfo subclass from norm_style. VideoZoomingAdInfo also maps to VideoAdInfo,
     * and any style not listed falls back to the base AdInfo. Returns null only when the lookup or
     * a constructor throws, for example when adItem is null.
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
     * Copies every field declared by the object's own class into a JSONObject keyed by field name.
     * Private fields are read through setAccessible, and static fields are included as well.
     * Inherited fields are not copied. Returns null for a null object, for a class with no
     * declared fields, or on any exception. A field holding null leaves its key out, because
     * org.json put removes the key for a null value.
     */
    public static JSONObject toJsonObject(Object obj) {
        JSONObject jSONObject = null;
        if (obj == null) {
            return null;
        }
        try {
            Field[] declaredFields = obj.getClass().getDeclaredFields();
            if (!(declaredFields == null || declaredFields.length <= 0)) {
                JSONObject result = new JSONObject();
                for (Field field : declaredFields) {
                    field.setAccessible(true);
                    Object obj2 = field.get(obj);
                    String name = field.getName();
                    // Boxed values are unwrapped so the typed put overloads are used. A Double
                    // that is NaN or infinite makes put throw, which sends the whole call to the
                    // catch and returns null.
                    if (obj2 instanceof Integer) {
                        result.put(name, ((Integer) obj2).intValue());
                    } else if (obj2 instanceof Long) {
                        result.put(name, ((Long) obj2).longValue());
                    } else if (obj2 instanceof Double) {
                        result.put(name, ((Double) obj2).doubleValue());
                    } else if (obj2 instanceof Boolean) {
                        result.put(name, ((Boolean) obj2).booleanValue());
                    } else if (obj2 instanceof String) {
                        result.put(name, (String) obj2);
                    } else {
                        // Any other type, such as a nested object or a list, is stored as the raw
                        // object and not converted recursively.
                        result.put(field.getName(), obj2);
                    }
                }
                jSONObject = result;
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-toJsonObject方法-Exception-", e);
        }
        return jSONObject;
    }

    /**
     * A null or empty list gives null, not an empty array. JSONObject elements are added
     * unchanged. Other elements go through toJsonObject, so an element it cannot convert becomes a
     * null entry rather than stopping the loop.
     */
    public static JSONArray toJsonArray(List<?> list) {
        JSONArray jSONArray = null;
        if (list == null || list.size() == 0) {
            return null;
        }
        try {
            JSONArray jSONArray2 = new JSONArray();
            for (Object obj : list) {
                if (obj instanceof JSONObject) {
                    jSONArray2.put(obj);
                } else {
                    jSONArray2.put(toJsonObject(obj));
                }
            }
            return jSONArray2;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-toJsonArray方法-Exception-", e);
            return jSONArray;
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
            // A result of 0 is PackageManager.PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                if (wifiManager == null) {
                    AdLog.error("[AD_DATAHANDLING]_#VALIDATE#_" + LOG_TAG + "-getWifiInfoList方法-无法获取wifi管理对象！");
                    return null;
                }
                // getScanResults returns the results of the last completed scan. This method never
                // starts a new scan.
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
     * Requires ACCESS_COARSE_LOCATION; without it the method returns null. With the permission it
     * returns a CellData even when no cell matched, and only the fields of the matched radio type
     * are set. The networkType codes used here are 1 GSM, 2 CDMA, 3 WCDMA and 4 LTE.
     */
    public static CellData getCellInfo(Context context) {
        CellData cellData = null;
        try {
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager == null) {
                    AdLog.error("[AD_DATAHANDLING]_#VALIDATE#_" + LOG_TAG + "-getCellInfos方法-无法获取电话管理对象！");
                    return null;
                }
                CellData result = new CellData();
                // The CellInfo API first appears at API 17, so older devices fall back to
                // getCellLocation. CellInfoWcdma needs API 18, which is why it has its own check
                // below.
                if (Build.VERSION.SDK_INT >= 17) {
                    List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
                    if (allCellInfo != null && allCellInfo.size() > 0) {
                        // Only the first registered cell is recorded
                        CellInfo registered = null;
                        for (CellInfo cellInfo : allCellInfo) {
                            // Neighbouring cells are skipped. If no cell is registered, the result
                            // stays empty and networkType is not set.
                            if (cellInfo.isRegistered()) {
                                registered = cellInfo;
                                break;
                            }
                        }
                        if (registered != null) {
                            if (registered instanceof CellInfoGsm) {
                                CellIdentityGsm cellIdentity = ((CellInfoGsm) registered).getCellIdentity();
                                result.setCid(cellIdentity.getCid());
                                result.setLac(cellIdentity.getLac());
                                result.setMcc(cellIdentity.getMcc());
                                result.setMnc(cellIdentity.getMnc());
                                result.setNetworkType(1);
                            } else if (registered instanceof CellInfoLte) {
                                // LTE has no cid or lac. It fills ci, pci and tac instead.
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
                            } else if (Build.VERSION.SDK_INT >= 18) {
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
                                result.setNetworkType(3);
                            }
                        }
                    } else {
                        AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + LOG_TAG + "-getCellInfos方法-未获取到相关基站信息！");
                    }
                } else {
                    // This older path gives no MCC or MNC. GSM sets only cid, lac and psc, and
                    // CDMA sets only its three station ids.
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
                // The result is returned even when no network type matched, so the caller gets an
                // empty CellData rather than null.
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
