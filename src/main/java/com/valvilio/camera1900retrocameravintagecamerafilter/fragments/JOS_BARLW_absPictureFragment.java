/*
 * Base for the picture screens: it reads the picture source from the arguments as a file path or a
 * content Uri and keeps a rotation counter. It also builds a scaled-down bitmap with a rotated
 * working copy. loadImage fills scaledDownBitmap and then calls rotatePicture, which reads it, so
 * scaledDownBitmap must be set before rotatePicture runs. tempBitmap is either the same object as
 * scaledDownBitmap or a separate bitmap, and only the separate one is recycled when it is
 * replaced.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseManagingFragment;

public class JOS_BARLW_absPictureFragment extends JOS_BARLW_absBaseManagingFragment {

    /**
     * Each factory fills exactly one of these two keys; the getters return null for the other.
     */
    protected static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    protected static final String KEY_PICTURE_URI = "KEY_PICTURE_URI";

    /**
     * Degrees that rotatePicture turns the picture by; subclasses update it, for example to -90.
     */
    protected int rotationDegrees = 0;
    protected int width;
    protected int height;

    protected Bitmap scaledDownBitmap;
    protected Bitmap tempBitmap;

    public String getPictureUrl() {
        if (getArguments() != null) {
            return getArguments().getString(KEY_PICTURE_URL);
        }

        return null;
    }

    public Uri getPictureURI() {
        if (getArguments() != null) {
            return getArguments().getParcelable(KEY_PICTURE_URI);
        }

        return null;
    }


    /**
     * A previous working bitmap is recycled only when it is a separate object, never when it is
     * scaledDownBitmap itself.
     */
    protected void rotatePicture(int pictureWidth, int pictureHeight) {
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            if (tempBitmap != null && tempBitmap != scaledDownBitmap) {
                tempBitmap.recycle();
            }

            // The width and height must fit within scaledDownBitmap; filtering is enabled for the
            // rotation.
            tempBitmap = Bitmap.createBitmap(scaledDownBitmap, 0, 0, pictureWidth, pictureHeight, matrix, true);
        } else {
            if (tempBitmap != null && tempBitmap != scaledDownBitmap) {
                tempBitmap.recycle();
            }
            tempBitmap = scaledDownBitmap;
        }
    }

    protected void loadImage(Bitmap bitmap) {

        // The longer side becomes 600 and the other side is scaled with integer division: 1200x800
        // gives 600x400, 800x1200 gives 400x600, and a square gives 600x600. The source must have
        // non-zero width and height.
        width = 600;
        height = (bitmap.getHeight() * width) / bitmap.getWidth();

        if (bitmap.getHeight() > bitmap.getWidth()) {
            height = 600;
            width = (bitmap.getWidth() * height) / bitmap.getHeight();
        }

        scaledDownBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // createScaledBitmap hands back the source itself when it already has this size; the
        // caller recycles the source, so the shown picture gets a copy of its own.
        if (scaledDownBitmap == bitmap) {
            scaledDownBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        // Rotates using the full scaled size, so the whole scaled picture is turned.
        rotatePicture(width, height);
    }
}
