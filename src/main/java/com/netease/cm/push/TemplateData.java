/*
 * Holds the intent extra key for push payloads; PushPlugin.setTemplateDataKey replaces it.
 */
package com.netease.cm.push;

public class TemplateData {

    public static String templateDataExtra = "template_activity_data";// 用于传递模板信息
}
