/*
 * Scans an array of string maps for an entry whose type is "0" and turns it into a VideoConstraint
 * with numeric height, width and position. The constructor does the scan once. getVideoConstraint
 * then returns that result, or null when no such entry existed or the scan failed. Missing or
 * unparseable numbers become 0.
 */
package com.netease.newad.bo;

import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

import java.util.Map;

public class ConstraintManager {
    /**
     * Non-static inner class so that its constructor can call the outer parseDoubleOrDefault; it
     * can only be created through a ConstraintManager instance.
     */
    public class VideoConstraint {
        public String type;
        public double height;
        public double width;
        public double pointX;
        public double pointY;
        public VideoConstraint(Map<String, String> params){
            this.type = params.get("type");
            this.height = parseDoubleOrDefault(params.get("video_height"),0d);
            this.width = parseDoubleOrDefault(params.get("video_width"),0d);
            this.pointX = parseDoubleOrDefault(params.get("video_point_x"),0d);
            this.pointY = parseDoubleOrDefault(params.get("video_point_y"),0d);
        }

        @Override
        public String toString() {
            return "VideoConstraint{" +
                    "type='" + type + '\'' +
                    ", video_height=" + height +
                    ", video_width=" + width +
                    ", video_point_x=" + pointX +
                    ", video_point_y=" + pointY +
                    '}';
        }
    }

    private static final String TAG = "com.netease.newad.bo.f";
    Map<String, String>[] constraints;
    VideoConstraint videoConstraint;

    public ConstraintManager(Map<String, String>[] constraints){
        try {
            this.constraints = constraints;

            // When several entries have type "0", each one replaces the previous, so the last one
            // wins. A null array or a null map throws inside the loop; the catch logs it and keeps
            // whatever was found so far.
            for (Map<String, String> c : constraints){
                String type = c.get("type");
                if(!CommonUtils.isEmpty(type) && type.equals("0")){
                    videoConstraint = new VideoConstraint(c);
                }
            }
        }catch (Exception e){
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-ConstraintManager方法-Exception-", e);
        }
    }

    public VideoConstraint getVideoConstraint() {
        return videoConstraint;
    }

    /**
     * Returns defaultValue for empty input or for any parse failure. Example: "12.5" gives 12.5,
     * while "abc" logs a NumberFormatException and gives 0.0 when the default is 0.
     */
    private double parseDoubleOrDefault(String str, double defaultValue) {
        try {
            if(!CommonUtils.isEmpty(str)) {
                return Double.parseDouble(str);
            }
        } catch (NumberFormatException e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-parseDouble方法-参数str-"+str+"-NumberFormatException-", e);
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-parseDouble方法-Exception-", e);
        }
        return defaultValue;
    }

}
