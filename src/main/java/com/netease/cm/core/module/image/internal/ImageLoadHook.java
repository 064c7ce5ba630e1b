/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.netease.cm.core.module.image.internal;

public interface ImageLoadHook {

}
