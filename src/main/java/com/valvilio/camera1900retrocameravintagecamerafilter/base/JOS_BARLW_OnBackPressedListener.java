/*
 * Back-press hook that JOS_BARLW_absBaseActivity calls as preBackPressedAction, then isActive,
 * then doBack.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

public interface JOS_BARLW_OnBackPressedListener {
    boolean isActive();
    void preBackPressedAction();
    void doBack();
}
