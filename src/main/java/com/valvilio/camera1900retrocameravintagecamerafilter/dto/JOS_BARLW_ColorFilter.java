/*
 * Record of two ids named resId and thumbResId plus a name, with no setters.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.dto;

public class JOS_BARLW_ColorFilter {
    private final String name;
    Integer resId;
    Integer thumbResId;

    /**
     * Argument order is resId, thumbResId, then name.
     */
    public JOS_BARLW_ColorFilter(int resId, int thumbResId, String name) {
        this.resId = resId;
        this.thumbResId = thumbResId;
        this.name = name;
    }

    public Integer getResId() {
        return resId;
    }

    public Integer getThumbResId() {
        return thumbResId;
    }

    public String getName() {
        return name;
    }
}
