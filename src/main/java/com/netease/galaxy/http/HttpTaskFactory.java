/*
 * Each create call returns a new task that holds the given parameters by reference, so changes
 * made before execute still apply.
 */
package com.netease.galaxy.http;

/**
 * 本类提供对外API
 * 本类主要提供对外的API接口，按照该接口，可以创建一个HttpTask，并且可以调用该HttpTask的execute。
 */
public class HttpTaskFactory {
    public static HttpTask create(RequestParams param){
        return new HttpTaskImpl(param);
    }
}
