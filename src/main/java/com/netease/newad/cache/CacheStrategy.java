/*
 * Storage contract for cached values of type D, each identified by a string key.
 */
package com.netease.newad.cache;

public interface CacheStrategy<D> {
    void write(String key, D value);

    void delete(String key);
}
