/*
 * Callback that receives a boxed Boolean when an action fires.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

public interface JOS_BARLW_OnBaseCheckedAction {
    void onAction(Boolean value);
}
