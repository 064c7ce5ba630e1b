package com.netease.newad.bo;

import java.io.Serializable;

/**
 * 广告负反馈选项，下发格式为 "name/id"
 */
public class AdFeedbackItem implements Serializable {

    private static final long serialVersionUID = 4106517425313402217L;

    private String feedbackItemName = "";

    private int feedbackItemId;

    public static Builder builder() {
        return new Builder();
    }

    public String getFeedbackItemName() {
        return feedbackItemName;
    }

    public int getFeedbackItemId() {
        return feedbackItemId;
    }

    public static class Builder {
        /**
         * Splits "name/id" at the last "/" and reads the id as an int. Text without "/" becomes
         * the name with id 0, and an id that is not a number gives 0.
         */
        public AdFeedbackItem fromString(String str) {
            AdFeedbackItem item = new AdFeedbackItem();
            if (str == null) {
                return item;
            }
            int index = str.lastIndexOf('/');
            if (index < 0) {
                item.feedbackItemName = str;
                return item;
            }
            item.feedbackItemName = str.substring(0, index);
            try {
                item.feedbackItemId = Integer.parseInt(str.substring(index + 1).trim());
            } catch (NumberFormatException e) {
                item.feedbackItemId = 0;
            }
            return item;
        }
    }
}
