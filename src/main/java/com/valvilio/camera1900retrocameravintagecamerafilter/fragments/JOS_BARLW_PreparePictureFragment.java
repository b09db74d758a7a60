/*
 * Loads one picture into a crop view, from a file path or a content Uri, and reads its EXIF data.
 * The user can rotate it, choose an aspect ratio or reset the selection. Next crops the picture,
 * saves it to a temporary JPEG, copies the EXIF data onto that file and opens
 * JOS_BARLW_ProcessPictureFragment with its path. Slot 0 of the static
 * JOS_BARLW_FilterHelper.aspect_ratios array is overwritten with each loaded image's own ratio, so
 * that shared entry always describes the most recently opened picture.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_Dialogs;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_OnReturnAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseManagingFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;
import com.valvilio.camera1900retrocameravintagecamerafilter.view.JOS_BARLW_CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends the picture base class for getPictureUrl, getPictureURI and the rotationDegrees counter.
 */
public class JOS_BARLW_PreparePictureFragment extends JOS_BARLW_absPictureFragment implements View.OnClickListener {


    private View mainView;

    private JOS_BARLW_CropImageView mImage;
    private Bitmap bitmap;

    /**
     * The selection rectangle delivered by the crop view's initial-rect callback;
     * restoreFullImageSelection reapplies it.
     */
    private Rect originalRect;
    /**
     * Index into aspect_ratios of the last dialog choice; it is passed back to the dialog when the
     * dialog is opened again.
     */
    private int aspectRatioIndex = 0;
    private View mReset;
    private ImageView mAspectRatio;
    private boolean confirmedBackPress = false;
    /**
     * Read in setup and copied onto the saved crop in the next handler; it stays null if loading
     * failed.
     */
    private ExifInterface exifInterface;


    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jos_barlw_fragment_prepare, container, false);
        setup();
        return mainView;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setup() {

        mImage = mainView.findViewById(R.id.cropImageView);
        mAspectRatio = mainView.findViewById(R.id.ratio);
        mAspectRatio.setOnClickListener(this);
        mReset = mainView.findViewById(R.id.reset);
        mReset.setOnClickListener(this);

        mainView.findViewById(R.id.next).setOnClickListener(this);
        mainView.findViewById(R.id.rotate_left).setOnClickListener(this);
        mainView.findViewById(R.id.cancel).setOnClickListener(this);
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getPictureUrl() != null ? Uri.parse("file://" + getPictureUrl()) : getPictureURI());

            if (getPictureUrl() != null) {
                exifInterface = new ExifInterface(getPictureUrl());
            } else {
                // try-with-resources closes the content stream once the EXIF data has been parsed.
                try (InputStream in = getContext().getContentResolver().openInputStream(getPictureURI())) {
                    exifInterface = new ExifInterface(in);
                }
            }

            mImage.setImageBitmap(bitmap, exifInterface);

            // Stores this image's own ratio in slot 0, so the first dialog entry and reset both
            // mean the picture's original shape.
            JOS_BARLW_FilterHelper.aspect_ratios[0] = mImage.getAspectRatio();

        } catch (Exception e) {
            // On any load failure, the controls that need an image are hidden, while cancel stays
            // visible so the user can leave.
            e.printStackTrace();
            hideProgress();
            // There is no image do not show almost anything...
            mainView.findViewById(R.id.next).setVisibility(View.INVISIBLE);
            mainView.findViewById(R.id.rotate_left).setVisibility(View.INVISIBLE);
            mainView.findViewById(R.id.ratio).setVisibility(View.INVISIBLE);
        }

        // Runs whether or not the load succeeded.
        initSelection();

    }

    /**
     * Locks the selection to the slot 0 ratio, then asks the crop view for its initial rectangle;
     * the callback later unlocks the ratio and applies that rectangle.
     */
    private void initSelection() {
        mImage.setFixedAspectRatio(true);
        setAspectRatio(JOS_BARLW_FilterHelper.aspect_ratios[0]);
        mImage.setActiveInitialSelection(true);
        mImage.requestInitialRect(new InitialRectListener());
    }

    class InitialRectListener implements JOS_BARLW_OnReturnAction<Rect> {
        @Override
        public void onAction(Rect rect) {
            originalRect = rect;
            mReset.setVisibility(View.GONE);
            // The tint of the ratio button shows selection state: accent after setAspectRatio,
            // black once the initial rectangle arrives, light gray after reset.
            mAspectRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.black), PorterDuff.Mode.SRC_IN);
            // Unlocks the ratio after the locked initial pass, so the user can then crop freely.
            mImage.setFixedAspectRatio(false);
            restoreFullImageSelection();
        }
    }

    private void restoreFullImageSelection() {
        mImage.initCropingSelection(originalRect);
    }

    public static JOS_BARLW_absBaseManagingFragment getInstance(String item) {
        JOS_BARLW_absBaseManagingFragment fragment = new JOS_BARLW_PreparePictureFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PICTURE_URL, item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Companion to the String factory for content Uris; it stores the Uri under KEY_PICTURE_URI
     * and returns a plain Fragment.
     */
    public static Fragment getInstance(Uri data) {
        Fragment fragment = new JOS_BARLW_PreparePictureFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PICTURE_URI, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // bitmap is null when loading failed, hence the check before recycling.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                activity.onBackPressed();
                break;
            case R.id.next:

                // Crops from the view's current selection.
                Bitmap cropped = mImage.getCroppedImage();

                File jpeg = JOS_BARLW_FileUtils.saveFile(getContext(), "temp", cropped, false);

                try {
                    JOS_BARLW_FileUtils.copyExif(exifInterface, jpeg);
                } catch (IOException e) {

                }

                // Recycled right after saving, so cropped must not be used past this line.
                cropped.recycle();
                showFragment(JOS_BARLW_ProcessPictureFragment.getInstance(jpeg.getAbsolutePath(), 0), true);
                break;
            case R.id.reset:
                // setAspectRatio locks the ratio and shows the reset button, so the lines after it
                // must run in this order to unlock the ratio and hide the button again.
                setAspectRatio(JOS_BARLW_FilterHelper.aspect_ratios[0]);
                mImage.setActiveInitialSelection(true);
                mImage.setFixedAspectRatio(false);
                mReset.setVisibility(View.GONE);
                mAspectRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_gray), PorterDuff.Mode.SRC_IN);

                break;
            case R.id.rotate_left:
                // Rerunning initSelection relocks the slot 0 ratio and requests a fresh initial
                // rectangle for the rotated picture.
                initSelection();
                // Java's remainder keeps the sign, so the counter goes 0, -90, -180, -270, then
                // (-270 - 90) % 360 = 0.
                rotationDegrees = (rotationDegrees - 90) % 360;
                mImage.rotateImage(90);
                break;
            case R.id.ratio:
                // The current index lets the dialog show the previous choice; the listener applies
                // the new one.
                JOS_BARLW_Dialogs.showAspectRatioSelectionDialog(getContext(), aspectRatioIndex, new AspectRatioDialogClickListener());
                break;
        }

    }

    class AspectRatioDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The clicked position is used directly as an array index, so the dialog entries must
            // follow the order of aspect_ratios.
            setAspectRatio(JOS_BARLW_FilterHelper.aspect_ratios[i]);
            aspectRatioIndex = i;
        }
    }

    /**
     * Shared by reset, initSelection and the dialog; callers that need a free ratio or a hidden
     * reset button overwrite that state afterwards.
     */
    private void setAspectRatio(JOS_BARLW_AspectRatio aspectRatio) {
        mImage.setActiveInitialSelection(false);
        mReset.setVisibility(View.VISIBLE);
        mImage.setFixedAspectRatio(true);
        mImage.setAspectRatio(aspectRatio.getX(), aspectRatio.getY());
        mAspectRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }
}
