/*
 * Generic callback that receives one selected item of type E.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

public interface JOS_BARLW_OnSelectAction<E> {
    void onSelect(E selectedItem);
}
