package com.netease.cm.push;

public class PushConstants {

    /**
     * Intent extra holding the push JSON for PushActivity; the same key AbsPushActivity reads
     * through TemplateData.templateDataExtra.
     */
    public static final String EXTRA_DATA_KEY = "template_activity_data";
}
