/*
 * Describes a filter by id, maximum alpha, PorterDuff blend mode and name, plus a paid flag;
 * nothing changes after construction.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.dto;

import android.graphics.PorterDuff;

public class JOS_BARLW_Filter {
    private final String name;
    private Integer id;
    private double maxAlpha;
    private Boolean paid;
    private PorterDuff.Mode mode;

    public JOS_BARLW_Filter(int resId, double maxAlpha, PorterDuff.Mode mode, String name) {
        // The four-argument form defaults paid to true; the five-argument form overwrites it.
        paid = true;
        this.id = resId;
        this.maxAlpha = maxAlpha;
        this.mode = mode;
        this.name = name;
    }

    public JOS_BARLW_Filter(int resId, double maxAlpha, PorterDuff.Mode mode, String name, Boolean paid) {
        this(resId, maxAlpha, mode, name);
        // A null argument is stored as given, so isPaid can return null.
        this.paid = paid;
    }

    public Integer getId() {
        return id;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }

    public double getMaxAlpha() {
        return maxAlpha;
    }

    public String getName() {
        return name;
    }

    /**
     * Boxed result: unboxing it into a boolean throws NullPointerException when paid is null.
     */
    public Boolean isPaid() {
        return paid;
    }
}
