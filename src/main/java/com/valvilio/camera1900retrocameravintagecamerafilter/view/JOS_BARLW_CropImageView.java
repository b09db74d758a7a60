package com.valvilio.camera1900retrocameravintagecamerafilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_OnReturnAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;

/**
 * Edmodo crop view that also reports the shown picture's bounds and can select the whole picture.
 * EXIF rotation, ratio locking, rotating and cropping are the library's own.
 */
public class JOS_BARLW_CropImageView extends CropImageView {

    private Bitmap shownBitmap;
    private boolean activeInitialSelection;
    private JOS_BARLW_OnReturnAction<Rect> pendingInitialRect;

    public JOS_BARLW_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every bitmap the library shows (after EXIF turn or rotateImage) passes here, so it is kept.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        shownBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * The shown picture's own width and height, as the "original" ratio.
     */
    public JOS_BARLW_AspectRatio getAspectRatio() {
        return new JOS_BARLW_AspectRatio(R.string.original, shownBitmap.getWidth(), shownBitmap.getHeight());
    }

    /**
     * While true, every layout puts the selection over the whole picture.
     */
    public void setActiveInitialSelection(boolean active) {
        activeInitialSelection = active;
    }

    /**
     * Hands the picture's bounds inside the view to the action, now if the view is laid out,
     * else after its next layout.
     */
    public void requestInitialRect(JOS_BARLW_OnReturnAction<Rect> action) {
        pendingInitialRect = action;
        if (isLaidOut()) {
            deliverInitialRect();
        }
    }

    /**
     * Puts the crop selection on the rectangle and redraws the overlay.
     */
    public void initCropingSelection(Rect rect) {
        Edge.LEFT.setCoordinate(rect.left);
        Edge.TOP.setCoordinate(rect.top);
        Edge.RIGHT.setCoordinate(rect.right);
        Edge.BOTTOM.setCoordinate(rect.bottom);
        // The library inflates the image (child 0) and then the crop overlay (child 1).
        getChildAt(1).invalidate();
    }

    /**
     * The library resets the selection on each layout; this runs after it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With no picture (loading failed) there are no bounds to select or report.
        if (shownBitmap == null) {
            return;
        }
        if (activeInitialSelection) {
            initCropingSelection(ImageViewUtil.getBitmapRectCenterInside(shownBitmap, this));
        }
        deliverInitialRect();
    }

    private void deliverInitialRect() {
        if (pendingInitialRect != null) {
            JOS_BARLW_OnReturnAction<Rect> action = pendingInitialRect;
            pendingInitialRect = null;
            action.onAction(ImageViewUtil.getBitmapRectCenterInside(shownBitmap, this));
        }
    }
}
