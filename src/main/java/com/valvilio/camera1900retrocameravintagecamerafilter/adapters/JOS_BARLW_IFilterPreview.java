/*
 * Contract for rendering a filter's preview bitmap from a base bitmap, given a context, the filter
 * and its list position.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_PreviewFilter;

public interface JOS_BARLW_IFilterPreview {
    Bitmap getFilterPreview(Context context, JOS_BARLW_PreviewFilter previewFilter, Integer position, Bitmap basePreview);
}
