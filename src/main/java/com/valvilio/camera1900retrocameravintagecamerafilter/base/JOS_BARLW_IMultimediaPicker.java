/*
 * Callback that receives the Uri of a chosen image.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

import android.net.Uri;

public interface JOS_BARLW_IMultimediaPicker {
    void handleImage(Uri imageUri);

}
