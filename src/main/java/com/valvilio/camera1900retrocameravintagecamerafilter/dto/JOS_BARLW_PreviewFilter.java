/*
 * Pairs a bitmap with a name and paid flag, taken from a JOS_BARLW_Filter or given directly.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.dto;

import android.graphics.Bitmap;

public class JOS_BARLW_PreviewFilter {

    String name;
    Boolean paid;

    /**
     * Reads name and paid once; the filter object itself is not kept.
     */
    public JOS_BARLW_PreviewFilter(Bitmap bitmap, JOS_BARLW_Filter filter) {
        this.bitmap = bitmap;
        this.name = filter.getName();
        this.paid = filter.isPaid();
    }

    /**
     * The primitive boolean means paid is never null on this path.
     */
    public JOS_BARLW_PreviewFilter(Bitmap bitmap, String name, boolean isPaid) {
        this.bitmap = bitmap;
        this.name = name;
        this.paid = isPaid;
    }

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    /**
     * The bitmap is the only field that can change after construction.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Boolean isPaid() {
        return paid;
    }
}
