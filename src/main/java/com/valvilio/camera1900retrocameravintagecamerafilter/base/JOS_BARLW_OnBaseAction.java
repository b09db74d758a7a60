/*
 * Callback with no arguments for a single action.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

public interface JOS_BARLW_OnBaseAction {
    void onAction();
}
