/*
 * Starts the camera app with an output file that this object creates, then passes that file to the
 * picker when the capture succeeds. getImageFromCamera must run first, because it sets cameraFile.
 * The owning activity must forward its onActivityResult to this same instance, since the file is
 * known only here.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_Settings;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_IMultimediaPicker;

import java.io.File;

/**
 * Takes a photo with the camera app into a new file and hands that file on to the picker.
 */
public class JOS_BARLW_PicturesPicker {

    /**
     * The activity's result callback sees this code and must pass the result on to
     * onActivityResult below.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 3;

    private final Context context;
    private final Activity activity;
    private final JOS_BARLW_IMultimediaPicker picker;
    /**
     * This is set by getImageFromCamera and read when the result arrives. If a result reaches a
     * new instance, for example one built after the activity is recreated, this field is null
     * there.
     */
    private File cameraFile;

    public JOS_BARLW_PicturesPicker(Context context, Activity activity, JOS_BARLW_IMultimediaPicker picker) {
        this.context = context;
        this.activity = activity;
        this.picker = picker;
    }

    public void getImageFromCamera() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), JOS_BARLW_Settings.CAMERA_IMAGES_DIR);
        dir.mkdirs();
        // The name is the prefix plus the current time in milliseconds, for example
        // FILENAME_PREFIX followed by 1700000000000 and .jpg. Two calls in the same millisecond
        // would produce the same file.
        cameraFile = new File(dir, JOS_BARLW_Settings.FILENAME_PREFIX + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is given a content URI instead of a file path. The authority, package
        // name plus .fileProvider, must match a FileProvider declared for this app, or
        // getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", cameraFile));
        // This grants the receiving camera app permission to write the photo into that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles image capture, a toast is shown instead of startActivityForResult
        // throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } else {
            Toast.makeText(context, R.string.no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a successful capture of this picker's own request is handed on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned intent is not read because with EXTRA_OUTPUT the photo is written to
        // cameraFile. The URI handed on is built from that file.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            picker.handleImage(Uri.fromFile(cameraFile));
        }
    }
}
