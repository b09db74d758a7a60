/*
 * Generic callback that hands back one result object of type T.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

public interface JOS_BARLW_OnReturnAction<T> {
    void onAction(T object);
}
