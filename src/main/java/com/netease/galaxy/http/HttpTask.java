/*
 * A single HTTP exchange run by execute, which may throw any Throwable.
 */
package com.netease.galaxy.http;

public interface HttpTask {
    HttpResult execute() throws Throwable;
}
