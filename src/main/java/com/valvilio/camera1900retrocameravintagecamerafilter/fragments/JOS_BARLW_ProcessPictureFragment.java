/*
 * Lets the user restyle a loaded photo and save the result. setup loads the picture, hands it to
 * loadImage, shows scaledDownBitmap, and starts two background tasks that build thumbnail lists of
 * overlay filters and grains. Color filters and date stamps use fixed adapters. Each selection
 * listener writes an index or an alpha into fields, and processShowedImage redraws the preview by
 * layering the 3D effect, overlay filter, grain, color filter and date stamp in that order. Saving
 * repeats the same layering on the full-resolution picture on a worker thread, so the preview and
 * the save read the same index and alpha fields.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_FirstActivity;
import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_OnSelectAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_Settings;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.adapters.JOS_BARLW_ColorFilterAdapter;
import com.valvilio.camera1900retrocameravintagecamerafilter.adapters.JOS_BARLW_IFilterPreview;
import com.valvilio.camera1900retrocameravintagecamerafilter.adapters.JOS_BARLW_ProcessedPictureAdapter;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_Dialogs;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_OnBaseAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseManagingFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_PreviewFilter;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;
import com.valvilio.camera1900retrocameravintagecamerafilter.view.JOS_BARLW_ChangeStateView;
import com.valvilio.camera1900retrocameravintagecamerafilter.view.JOS_BARLW_SpanningLinearLayoutManager;
import com.valvilio.camera1900retrocameravintagecamerafilter.view.JOS_BARLW_TabFilterCategoriesView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Back handling goes through isActive, which first closes an open strength panel and asks before
 * discarding changes. Clicks from buttons, tabs and the date stamp position panel are all routed
 * through onClick.
 */
public class JOS_BARLW_ProcessPictureFragment extends JOS_BARLW_absPictureFragment implements View.OnClickListener {

    private static final String TAG = "ProcessingFragment";

    private View mainView;
    private ImageView image;

    //Shared Image Parameters
    private View mSave;
    private View mCancel;

    //Filter Parameters
    private RecyclerView mFilters;

    private JOS_BARLW_ProcessedPictureAdapter filterAdapter;
    private List<JOS_BARLW_PreviewFilter> processedPictureList;
    private List<JOS_BARLW_PreviewFilter> grainList;
    /**
     * Index into gudakOverlayFilters of the chosen overlay, where -1 means none. List row n maps
     * to index n-1 because row 0 is the empty choice.
     */
    private Integer filterIndex = -1;
    private JOS_BARLW_TabFilterCategoriesView mTabs;

    private View mSettings;

    //Filter Alpha Parameters
    private IndicatorSeekBar mSlider;
    private TextView mSliderText;
    private View mSliderLayout;
    /**
     * Default strength given to every newly chosen filter, grain or color filter. Divided by
     * MAX_SLIDER_VALUE it becomes 0.5f.
     */
    public static final int MIDDLE_PROGRESS = 50;

    //Date Stamp Parameters
    private JOS_BARLW_ChangeStateView mChangeLayout;
    private ImageView mSide;
    private ImageView mBottom;



    private View mRandom;

    private JOS_BARLW_ColorFilterAdapter colorFilterAdapter;
    private RecyclerView mColorFilters;

    /**
     * Slider values are stored per layer, so changing one layer's strength leaves the others as
     * they were. processImage divides each by MAX_SLIDER_VALUE.
     */
    private int filterAlpha = MIDDLE_PROGRESS;
    private int colorFilterAlpha = MIDDLE_PROGRESS;

    /**
     * Adapter position of the chosen color filter, used directly as the filter index. It stays -1
     * until one is picked.
     */
    private Integer colorFilterIndex = -1;

    /**
     * Output of the last preview redraw and the bitmap shown in image. Each redraw recycles it and
     * allocates a new one, and recycling frees it on exit.
     */
    private Bitmap canvasBitmap;

    /**
     * Set once any layer is drawn in the preview. isActive uses it to decide whether leaving needs
     * the discard dialog.
     */
    private boolean didMakeChanges = false;


    /*Dateline*/
    private RecyclerView mDateStampRecyclerView;
    private JOS_BARLW_ColorFilterAdapter dateStampAdapter;
    /**
     * Adapter position of the chosen stamp. Only values above 0 draw a stamp, so both -1 and 0
     * leave the picture unstamped.
     */
    private Integer dateStampIndex = -1;
    /**
     * Strength of the 3D effect, taken straight from the slider. 0 keeps the effect out of the
     * preview.
     */
    private Integer effect3dPower = 0;

    private ExifInterface exifInterface;

    private View mLogo;

    /**
     * dateStampPositionLayout holds the side and bottom buttons and covers the stamp list while it
     * is open. dateStampContainer is shown and hidden together with the date stamp list.
     */
    LinearLayout dateStampPositionLayout = null;
    RelativeLayout dateStampContainer = null;


    /**
     * Inflates the layout and runs setup before returning, so every view field is set once the
     * view exists.
     */
    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jos_barlw_fragment_picture_processing, container, false);
        setup();
        return mainView;
    }

    /**
     * Besides finding views, this loads the picture and starts the list tasks. Everything that
     * redraws later depends on the scaledDownBitmap and lists set up here.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setup() {

        mSlider = mainView.findViewById(R.id.slider);
        mSliderText = mainView.findViewById(R.id.alpha_title);

        mLogo = mainView.findViewById(R.id.logo);

        mRandom = mainView.findViewById(R.id.random);
        mRandom.setOnClickListener(this);
        mSliderLayout = mainView.findViewById(R.id.slider_layout);
        mChangeLayout = mainView.findViewById(R.id.change_layout);

        dateStampPositionLayout = mainView.findViewById(R.id.datell);

        mainView.findViewById(R.id.cancel_alpha).setOnClickListener(this);
        mainView.findViewById(R.id.done).setOnClickListener(this);
        mTabs = mainView.findViewById(R.id.tabs);
        mSlider.setProgress(MIDDLE_PROGRESS);
        // Only the release of the slider triggers work and dragging does nothing. The preview is
        // therefore redrawn once per gesture rather than on every step.
        mSlider.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // In the 3D tab the slider sets the effect power instead of an alpha. Returning
                // here keeps updateAlpha from also writing the value into grainAlpha, which is its
                // fallback for tabs other than filter and color filter.
                if (mTabs.getSelectionIndex() == JOS_BARLW_TabFilterCategoriesView.EFFECT_3D) {
                    effect3dPower = mSlider.getProgress();
                    processShowedImage();
                    return;
                }
                // updateAlpha stores the progress in the alpha of the active tab. For example,
                // releasing at 30 in the color filter tab sets colorFilterAlpha to 30, which is
                // drawn at 0.3f.
                if (filterIndex != null || colorFilterIndex != null || grainIndex != null) {
                    updateAlpha();
                    processShowedImage();
                }

            }
        });

        mSide = mainView.findViewById(R.id.side);
        mBottom = mainView.findViewById(R.id.bottom);
        mainView.findViewById(R.id.cancel_change).setOnClickListener(this);
        mainView.findViewById(R.id.done_change).setOnClickListener(this);
        mSide.setOnClickListener(this);
        mBottom.setOnClickListener(this);

        image = mainView.findViewById(R.id.image);
        mSave = mainView.findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mCancel = mainView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mSettings = mainView.findViewById(R.id.settings);
        mSettings.setOnClickListener(this);

        // Size the cancel and save buttons relative to a 1080x1920 reference screen
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 85 / 1080, getResources().getDisplayMetrics().heightPixels * 85 / 1920);
        p1.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 30-pixel margins are raw pixels and are not scaled with the screen like the button
        // size.
        p1.leftMargin = 30;
        mCancel.setLayoutParams(p1);

        // Same scaling as for cancel. On a 720x1280 screen, 720*85/1080 and 1280*85/1920 both
        // truncate to 56 pixels.
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 85 / 1080, getResources().getDisplayMetrics().heightPixels * 85 / 1920);
        p2.addRule(RelativeLayout.CENTER_VERTICAL);
        p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p2.rightMargin = 30;
        mSave.setLayoutParams(p2);

        mSettings.setVisibility(View.GONE);

        mFilters = mainView.findViewById(R.id.filters);
        mFilters.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        this.mFilters.setVisibility(View.VISIBLE);
        mGrain = mainView.findViewById(R.id.grain);
        mGrain.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getPictureUrl() != null ? Uri.parse("file://" + getPictureUrl()) : getPictureURI());

            // Folds a full turn or more back into one turn, so 450 becomes 90. getRotationDegree
            // is unboxed here, so the fragment needs its arguments.
            rotationDegrees = getRotationDegree() % 360;
            loadImage(bitmap);
            // Both tasks receive the same full-size bitmap, and the grain task recycles it when
            // done. execute() runs tasks one after another on the shared serial executor, so the
            // overlay list is built before that recycle happens.
            new PrepareFilterAdapter().execute(bitmap);
            new PrepareGrainAdapter().execute(bitmap);

            // If loading left a different bitmap in tempBitmap, it replaces scaledDownBitmap and
            // the old one is recycled. The identity check keeps the bitmap being installed from
            // being freed.
            if (tempBitmap != null && tempBitmap != scaledDownBitmap) {
                if (scaledDownBitmap != null) {
                    scaledDownBitmap.recycle();
                }
                scaledDownBitmap = tempBitmap;
            }
            image.setImageBitmap(scaledDownBitmap);
        } catch (IOException e) {
            // On a load failure no list task starts, so filterAdapter and both thumbnail lists
            // stay null.
            e.printStackTrace();
            hideProgress();

        }

        mColorFilters = mainView.findViewById(R.id.color_filters);
        dateStampContainer = mainView.findViewById(R.id.rlcolor);
        mColorFilters.setLayoutManager(new JOS_BARLW_SpanningLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Color filters come from a fixed array, so unlike overlays and grains they need no
        // background preview task.
        colorFilterAdapter = new JOS_BARLW_ColorFilterAdapter(getContext(), Arrays.asList(JOS_BARLW_FilterHelper.colorFilters), new ColorFilterSelectListener(), true);
        mColorFilters.setAdapter(colorFilterAdapter);

        // Passing this makes onClick the handler for taps these two views report.
        mTabs.setListener(this);
        mChangeLayout.setListener(this);

        mDateStampRecyclerView = mainView.findViewById(R.id.date_stamp);
        mDateStampRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        dateStampAdapter = new JOS_BARLW_ColorFilterAdapter(getContext(), Arrays.asList(JOS_BARLW_FilterHelper.dateStampStates), new DateStampSelectListener(), false);
        mDateStampRecyclerView.setAdapter(dateStampAdapter);
    }


    /**
     * Lets the shared preview adapter render grain thumbnails through getGrainPreview.
     */
    class GrainPreviewProvider implements JOS_BARLW_IFilterPreview {
        @Override
        public Bitmap getFilterPreview(Context context, JOS_BARLW_PreviewFilter previewFilter, Integer position, Bitmap image) {
            return JOS_BARLW_FilterHelper.getGrainPreview(context, previewFilter, position, image);
        }
    }

    /**
     * Builds grain thumbnails off the main thread and shows progress while it works. The list and
     * the adapter are kept in fields because the select listener and recycling read them later.
     */
    private class PrepareGrainAdapter extends AsyncTask<Bitmap, Void, JOS_BARLW_ProcessedPictureAdapter> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }

        @Override
        protected JOS_BARLW_ProcessedPictureAdapter doInBackground(Bitmap... images) {
            grainList = JOS_BARLW_FilterHelper.getProcessedPictureList(getContext(), images[0], rotationDegrees, JOS_BARLW_FilterHelper.grainFilters);
            // Frees the full-size source once the thumbnails exist. This task is queued after
            // PrepareFilterAdapter, which also reads that bitmap.
            images[0].recycle();
            // The adapter is built on the worker thread but attached to mGrain only in
            // onPostExecute, because views may be touched only on the main thread.
            grainAdapter = new JOS_BARLW_ProcessedPictureAdapter(getContext(), grainList, new GrainSelectListener(), new GrainPreviewProvider());
            return grainAdapter;
        }

        @Override
        protected void onPostExecute(JOS_BARLW_ProcessedPictureAdapter grainAdapter) {
            mGrain.setAdapter(grainAdapter);
            hideProgress();
        }

        /**
         * Receives the tapped row position as a string. Row 0 sets grainIndex to -1, so no grain
         * is drawn, and row n selects grainFilters[n-1].
         */
        class GrainSelectListener implements JOS_BARLW_OnSelectAction<String> {
            @Override
            public void onSelect(String fullPath) {
                // A paid grain opens the purchase dialog instead, but only while purchasing is
                // active and the user lacks the licence. Row 0 skips this check because it has no
                // array entry.
                if (!fullPath.equals("0") && JOS_BARLW_FilterHelper.grainFilters[Integer.valueOf(fullPath) - 1].isPaid() && !JOS_BARLW_Settings.hasUserExpressVersionLicence() && JOS_BARLW_Settings.IS_PURCHASING_ACTIVE) {
                    JOS_BARLW_Dialogs.showPurchaseDialog(activity);
                } else {
                    // A different row is applied at strength 50 and the preview is redrawn.
                    // Tapping the selected row again opens the strength slider instead. For
                    // example, tapping row 3 sets grainIndex to 2, and tapping row 3 again shows
                    // the slider labeled Grain.
                    if (grainIndex != Integer.valueOf(fullPath) - 1) {
                        grainIndex = Integer.valueOf(fullPath) - 1;
                        mSlider.setProgress(MIDDLE_PROGRESS);
                        grainAlpha = MIDDLE_PROGRESS;
                        processShowedImage();
                    } else {
                        // With no grain chosen, after row 0 is tapped twice, there is nothing to
                        // adjust, so only an open slider is closed.
                        if (grainIndex != -1) {
                            if (mSlider.getVisibility() == View.GONE) {
                                mSlider.setVisibility(View.VISIBLE);
                            }

                            // The panel takes the place of the grain list, tabs, save and cancel.
                            // The done and cancel_alpha cases in onClick bring them back.
                            mainView.findViewById(R.id.cancel_alpha).setVisibility(View.VISIBLE);
                            mainView.findViewById(R.id.done).setVisibility(View.VISIBLE);
                            mGrain.setVisibility(View.INVISIBLE);

                            mSliderLayout.setVisibility(View.VISIBLE);
                            mTabs.setVisibility(View.INVISIBLE);
                            mSave.setVisibility(View.GONE);
                            mCancel.setVisibility(View.GONE);

                            // Reopening the panel resets the strength to 50 rather than keeping
                            // the earlier value.
                            mSlider.setProgress(MIDDLE_PROGRESS);
                            grainAlpha = MIDDLE_PROGRESS;
                            processShowedImage();
                            mSliderText.setText("Grain");
                            mSliderText.setVisibility(View.VISIBLE);
                        } else {
                            if (mSlider.getVisibility() == View.VISIBLE) {
                                mSlider.setVisibility(View.GONE);
                                mTabs.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Same flow as the grain listener but for overlays. Row n selects gudakOverlayFilters[n-1],
     * row 0 clears the overlay, and a repeat tap opens the strength panel.
     */
    class FilterSelectListener implements JOS_BARLW_OnSelectAction<String> {
        @Override
        public void onSelect(String fullPath) {
            if (!fullPath.equals("0") && JOS_BARLW_FilterHelper.gudakOverlayFilters[Integer.valueOf(fullPath) - 1].isPaid() && !JOS_BARLW_Settings.hasUserExpressVersionLicence() && JOS_BARLW_Settings.IS_PURCHASING_ACTIVE) {
                JOS_BARLW_Dialogs.showPurchaseDialog(activity);
            } else {
                if (filterIndex != Integer.valueOf(fullPath) - 1) {
                    filterIndex = Integer.valueOf(fullPath) - 1;
                    mSlider.setProgress(MIDDLE_PROGRESS);
                    filterAlpha = MIDDLE_PROGRESS;
                    processShowedImage();

                } else {
                    if (filterIndex != -1) {
                        if (mSlider.getVisibility() == View.GONE) {
                            mSlider.setVisibility(View.VISIBLE);
                        }

                        mainView.findViewById(R.id.cancel_alpha).setVisibility(View.VISIBLE);
                        mainView.findViewById(R.id.done).setVisibility(View.VISIBLE);
                        mFilters.setVisibility(View.INVISIBLE);

                        mSliderLayout.setVisibility(View.VISIBLE);
                        mTabs.setVisibility(View.INVISIBLE);
                        mSave.setVisibility(View.GONE);
                        mCancel.setVisibility(View.GONE);

                        mSlider.setProgress(MIDDLE_PROGRESS);
                        filterAlpha = MIDDLE_PROGRESS;
                        // %02d pads the 1-based number, so filterIndex 4 is shown as 05.
                        mSliderText.setText(String.format("JOS_BARLW_Filter %02d", filterIndex + 1));
                        mSliderText.setVisibility(View.VISIBLE);
                        processShowedImage();
                    } else {
                        if (mSlider.getVisibility() == View.VISIBLE) {
                            mSlider.setVisibility(View.GONE);
                            mTabs.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }


    /**
     * Supplies overlay thumbnails to the shared preview adapter through getFilterPreview.
     */
    class FilterPreviewProvider implements JOS_BARLW_IFilterPreview {
        @Override
        public Bitmap getFilterPreview(Context context, JOS_BARLW_PreviewFilter filter, Integer position, Bitmap image) {
            return JOS_BARLW_FilterHelper.getFilterPreview(context, filter, position, image);
        }
    }

    /**
     * Builds overlay thumbnails on a worker thread. It leaves the shared source bitmap alone,
     * because PrepareGrainAdapter, queued after it, recycles it.
     */
    private class PrepareFilterAdapter extends AsyncTask<Bitmap, Void, JOS_BARLW_ProcessedPictureAdapter> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }

        @Override
        protected JOS_BARLW_ProcessedPictureAdapter doInBackground(Bitmap... images) {
            processedPictureList = JOS_BARLW_FilterHelper.getProcessedPictureList(getContext(), images[0], rotationDegrees, JOS_BARLW_FilterHelper.gudakOverlayFilters);
            filterAdapter = new JOS_BARLW_ProcessedPictureAdapter(getContext(), processedPictureList, new FilterSelectListener(), new FilterPreviewProvider());
            return filterAdapter;
        }

        @Override
        protected void onPostExecute(JOS_BARLW_ProcessedPictureAdapter filterAdapter) {
            // Runs on the main thread. Progress is hidden here, and again when the grain task
            // finishes.
            mFilters.setAdapter(filterAdapter);
            hideProgress();
        }
    }

    /**
     * Rebuilds the preview from scaledDownBitmap each time, so layers never stack up across
     * redraws. The base is copied into a fresh ARGB_8888 bitmap and each active layer is drawn
     * over the earlier ones. The index arguments come from the fields through processShowedImage,
     * while grainIndex and the alphas are read from the fields directly.
     */
    private void processImage(Integer filterIndex, Integer colorFilterIndex, Integer dateStampIndex) {
        // Nothing to draw on when the picture could not be loaded.
        if (scaledDownBitmap == null) {
            return;
        }

        // Frees the previous output before allocating a new one. The identity check keeps the
        // source from being recycled if both ever refer to the same bitmap.
        if (canvasBitmap != null && scaledDownBitmap != canvasBitmap) {
            canvasBitmap.recycle();
        }
        canvasBitmap = Bitmap.createBitmap(scaledDownBitmap.getWidth(), scaledDownBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(scaledDownBitmap, 0, 0, null);
        // MAX_SLIDER_VALUE is a float, so the division is floating point. A value of 30 gives
        // 0.3f, not 0.
        float alpha = this.filterAlpha / MAX_SLIDER_VALUE; // Convert 50 % scale to floating point scale of 0.5f
        float colorAlpha = this.colorFilterAlpha / MAX_SLIDER_VALUE; // Convert 50 % scale to floating point scale of 0.5f
        float grainAlpha = this.grainAlpha / MAX_SLIDER_VALUE; // Convert 50 % scale to floating point scale of 0.5f

        // Order matters because each layer draws over the canvas as it stands. The 3D effect comes
        // first and is given the unfiltered scaledDownBitmap as its source. The overlay, grain and
        // color filter follow, and the stamp comes last so no later layer covers it.
        if (effect3dPower != null && effect3dPower > 0) {
            JOS_BARLW_FilterHelper.createChromaticAberrationWithColorMatrix(getContext(), scaledDownBitmap, canvas, effect3dPower);
            didMakeChanges = true;
        }

        if (filterIndex != null && filterIndex >= 0) {
            JOS_BARLW_FilterHelper.applyFilterToCanvas(canvas, filterIndex, alpha, getContext());
            didMakeChanges = true;

        }
        if (grainIndex != null && grainIndex >= 0) {
            JOS_BARLW_FilterHelper.applyGrainToCanvas(canvas, grainIndex, grainAlpha, getContext());
            didMakeChanges = true;
        }

        if (colorFilterIndex != null && colorFilterIndex >= 0) {
            JOS_BARLW_FilterHelper.applyColorFilterToCanvas(canvas, colorFilterIndex, colorAlpha, getContext());
            didMakeChanges = true;
        }


        // Stamps use > 0 rather than >= 0, so adapter position 0 means no stamp.
        if (dateStampIndex != null && dateStampIndex > 0) {
            JOS_BARLW_FilterHelper.addDateStamp(getContext(), canvas, canvas.getWidth(), canvas.getHeight(), dateStampIndex);
            didMakeChanges = true;
        }


        image.setImageBitmap(canvasBitmap);
    }

    /**
     * Repeats the preview pipeline on the full-resolution picture so the saved file matches what
     * was shown. Like the preview in setup, it loads from the picture path when one was given,
     * otherwise from the URI.
     */
    private void processAndSaveImage() {
        try {
            Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getPictureUrl() != null ? Uri.parse("file://" + getPictureUrl()) : getPictureURI());
            // Rotates by the same rotationDegrees used for the preview, so the saved picture
            // matches the preview's orientation.
            myBitmap = JOS_BARLW_FilterHelper.rotateBitmap(rotationDegrees, myBitmap, false);
            // This local canvasBitmap is separate from the preview field, so saving leaves the
            // displayed preview untouched. It is recycled at the end on both the saved path and
            // the permission path.
            Bitmap canvasBitmap = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(myBitmap, 0, 0, null);

            float alpha = filterAlpha / MAX_SLIDER_VALUE; // Convert 50 % scale to floating point scale of 0.5f
            float colorAlpha = colorFilterAlpha / MAX_SLIDER_VALUE; // Convert 50 % scale to floating point scale of 0.5f
            float grainAlpha = this.grainAlpha / MAX_SLIDER_VALUE; // Convert 50 % scale to floating point scale of 0.5f
            // The 3D effect still needs myBitmap as its source, so myBitmap is freed early only
            // when no 3D effect is set. It has already been drawn onto the canvas above.
            if (effect3dPower != null && effect3dPower != 0) {
                JOS_BARLW_FilterHelper.createChromaticAberrationWithColorMatrix(getContext(), myBitmap, canvas, effect3dPower);
            } else if (canvasBitmap != myBitmap) {
                myBitmap.recycle();
            }
            if (filterIndex != null && filterIndex >= 0) {
                JOS_BARLW_FilterHelper.applyFilterToCanvas(canvas, filterIndex, alpha, getContext());
            }
            if (grainIndex != null && grainIndex >= 0) {
                JOS_BARLW_FilterHelper.applyGrainToCanvas(canvas, grainIndex, grainAlpha, getContext());
            }
            if (colorFilterIndex != null && colorFilterIndex >= 0) {
                JOS_BARLW_FilterHelper.applyColorFilterToCanvas(canvas, colorFilterIndex, colorAlpha, getContext());
            }

            if (dateStampIndex != null && dateStampIndex > 0) {
                JOS_BARLW_FilterHelper.addDateStamp(getContext(), canvas, canvas.getWidth(), canvas.getHeight(), dateStampIndex);
            }

            // Without storage permission nothing is written. The activity is asked to handle
            // permission and the rendered bitmap is discarded.
            if (activity.checkPermission()) {
                // The file name is the current time in milliseconds.
                File savedFile = JOS_BARLW_FileUtils.saveFile(getContext(), String.valueOf(new Date().getTime()), canvasBitmap, true);
                if (exifInterface != null) {
                    try {
                        JOS_BARLW_FileUtils.addMetadata(savedFile, getContext(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The saved file is kept in the static filesave field and then passed to savePhoto
                // before the back action runs.
                JOS_BARLW_FileUtils.filesave = savedFile;
                JOS_BARLW_FileUtils.savePhoto(savedFile, getContext());
                preBackPressedAction();
            } else {
                activity.handlePermission();
            }

            canvasBitmap.recycle();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bundle key for the rotation, written by both factory methods.
     */
    private static final String KEY_ROTATION_DEGREE = "KEY_ROTATION_DEGREE";
    /**
     * A float, so the alpha divisions yield fractions.
     */
    public static final float MAX_SLIDER_VALUE = 100;

    /**
     * Factory for a picture given as a URI. rotationDegree is unboxed by putInt, so it must not be
     * null.
     */
    public static Fragment getInstance(Uri pictureUri, Integer rotationDegree) {
        JOS_BARLW_ProcessPictureFragment fragment = new JOS_BARLW_ProcessPictureFragment();
        Bundle data = new Bundle();
        data.putParcelable("KEY_PICTURE_URI", pictureUri);
        data.putInt(KEY_ROTATION_DEGREE, rotationDegree);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Returns null only when the fragment has no arguments. If the arguments lack the key,
     * Bundle.getInt yields 0.
     */
    public Integer getRotationDegree() {
        if (getArguments() != null) {
            return getArguments().getInt(KEY_ROTATION_DEGREE);
        }
        return null;
    }

    /**
     * Factory for a picture given as a file path, stored under KEY_PICTURE_URL. The same non-null
     * rule for rotationDegree applies.
     */
    public static JOS_BARLW_absBaseManagingFragment getInstance(String picturePath, Integer rotationDegree) {
        JOS_BARLW_ProcessPictureFragment fragment = new JOS_BARLW_ProcessPictureFragment();
        Bundle data = new Bundle();
        data.putString("KEY_PICTURE_URL", picturePath);
        data.putInt(KEY_ROTATION_DEGREE, rotationDegree);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * One handler for every clickable view. Tab ids switch which list is visible, the slider panel
     * buttons commit or close strength edits, the position panel moves the stamp, and save, cancel
     * and settings act on the whole picture.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Commits the slider value to the active tab's alpha without redrawing. The release of
            // the slider already redrew the preview with that value.
            case R.id.done: {

                updateAlpha();

                mSlider.setProgress(MIDDLE_PROGRESS);
                updateListVisibility();
                mSliderLayout.setVisibility(View.GONE);
                mTabs.setVisibility(View.VISIBLE);

                mSave.setVisibility(View.VISIBLE);

                mCancel.setVisibility(View.VISIBLE);
                break;
            }
            // Closes the panel. Values written by earlier slider releases stay in place.
            case R.id.cancel_alpha: {
                cancelAlpha();
                break;
            }
            // Each tab case shows its own list and hides the other lists and the slider panel. The
            // label set here is seen only once the slider panel opens.
            case R.id.filters: {
                this.mFilters.setVisibility(View.VISIBLE);
                this.mColorFilters.setVisibility(View.INVISIBLE);
                dateStampContainer.setVisibility(View.INVISIBLE);

                this.mDateStampRecyclerView.setVisibility(View.INVISIBLE);

                this.mSliderLayout.setVisibility(View.INVISIBLE);
                this.mGrain.setVisibility(View.INVISIBLE);


                this.mSliderText.setText("Filters");

                break;
            }
            case R.id.color_filters: {
                this.mFilters.setVisibility(View.INVISIBLE);
                this.mColorFilters.setVisibility(View.VISIBLE);
                dateStampContainer.setVisibility(View.INVISIBLE);

                this.mDateStampRecyclerView.setVisibility(View.INVISIBLE);
                this.mSliderLayout.setVisibility(View.INVISIBLE);
                this.mGrain.setVisibility(View.INVISIBLE);

                this.mSliderText.setText("Color Filters");

                break;
            }
            case R.id.date_stamp: {

                this.mFilters.setVisibility(View.INVISIBLE);
                this.mColorFilters.setVisibility(View.INVISIBLE);
                this.dateStampContainer.setVisibility(View.VISIBLE);
                this.mDateStampRecyclerView.setVisibility(View.VISIBLE);
                this.mSliderLayout.setVisibility(View.INVISIBLE);
                this.mGrain.setVisibility(View.INVISIBLE);

                this.mSliderText.setText("Date ");
                break;
            }

            // Closes the position panel, restores the stamp list and redraws the preview.
            case R.id.cancel_change: {
                this.dateStampPositionLayout.setVisibility(View.INVISIBLE);
                mDateStampRecyclerView.setVisibility(View.VISIBLE);
                dateStampContainer.setVisibility(View.VISIBLE);
                this.mTabs.setVisibility(View.VISIBLE);
                mSave.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);

                mSettings.setVisibility(View.GONE);
                processShowedImage();
                break;
            }
            // Unlike cancel_change, this case does not redraw, because side and bottom already
            // redrew when they were tapped.
            case R.id.done_change: {
                this.dateStampPositionLayout.setVisibility(View.INVISIBLE);
                this.mTabs.setVisibility(View.VISIBLE);
                mDateStampRecyclerView.setVisibility(View.VISIBLE);
                dateStampContainer.setVisibility(View.VISIBLE);
                mSettings.setVisibility(View.GONE);
                mSave.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                break;
            }
            // Stores the stamp position in settings and redraws the preview with it.
            case R.id.side: {
                JOS_BARLW_Settings.setDateStampAtBottom(false);
                processShowedImage();
                break;
            }
            case R.id.random: {
                // No filter list yet, or none when the picture could not be loaded.
                if (filterAdapter == null) {
                    break;
                }

                // Picks any overlay filter index from 0 to length-1. The alpha is left at its
                // current value.
                filterIndex = new Random().nextInt(JOS_BARLW_FilterHelper.gudakOverlayFilters.length);
                processShowedImage();
                // Adapter rows are shifted by one for the empty row, so index 5 highlights and
                // scrolls to row 6.
                this.filterAdapter.setSelected(filterIndex + 1);
                this.filterAdapter.notifyDataSetChanged();
                this.mFilters.scrollToPosition(filterIndex + 1);


                break;
            }
            case R.id.save: {
                // Saving runs on a worker thread because it decodes and filters the
                // full-resolution picture.
                new ProcessAndSave().execute();
                break;
            }
            // Opens the slider for the 3D effect. Done and cancel_alpha are hidden, so there is no
            // commit step and each slider release sets effect3dPower directly.
            case R.id.effecr_3d: {
                mSlider.setProgress(effect3dPower);
                if (mSlider.getVisibility() == View.GONE) {
                    mSlider.setVisibility(View.VISIBLE);
                    if (effect3dPower != null)
                        mSlider.setProgress(effect3dPower);
                }
                mainView.findViewById(R.id.cancel_alpha).setVisibility(View.GONE);
                mainView.findViewById(R.id.done).setVisibility(View.GONE);

                this.mFilters.setVisibility(View.INVISIBLE);
                this.mColorFilters.setVisibility(View.INVISIBLE);
                this.dateStampContainer.setVisibility(View.INVISIBLE);

                this.mDateStampRecyclerView.setVisibility(View.INVISIBLE);

                this.mSliderLayout.setVisibility(View.VISIBLE);


                this.mSliderText.setText("3D Effect");
                this.mGrain.setVisibility(View.INVISIBLE);

                mSliderText.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.grain: {
                this.mGrain.setVisibility(View.VISIBLE);

                this.mFilters.setVisibility(View.INVISIBLE);
                this.mColorFilters.setVisibility(View.INVISIBLE);
                this.dateStampContainer.setVisibility(View.INVISIBLE);
                this.mDateStampRecyclerView.setVisibility(View.INVISIBLE);
                this.mSliderLayout.setVisibility(View.INVISIBLE);

                this.mSliderText.setText("Grain");
                break;
            }
            case R.id.bottom: {
                JOS_BARLW_Settings.setDateStampAtBottom(true);
                processShowedImage();
                break;
            }
            case R.id.cancel: {
                activity.onBackPressed();
                break;
            }
            // The dialog's done action redraws the preview through SettingsDoneListener.
            case R.id.settings: {
                JOS_BARLW_Dialogs.showSettingsDialog(activity, null, new SettingsDoneListener());
            }
        }

    }

    /**
     * Redraws from the current field values. Selections, slider releases and position changes all
     * end up here.
     */
    private void processShowedImage() {
        processImage(filterIndex, colorFilterIndex, dateStampIndex);
    }

    class SettingsDoneListener implements JOS_BARLW_OnBaseAction {

        @Override
        public void onAction() {
            processShowedImage();
        }
    }

    /**
     * Closes the strength panel and restores the list, tabs and action buttons. In the 3D tab it
     * also sets the effect power back to 0.
     */
    private void cancelAlpha() {

        updateListVisibility();
        mSliderLayout.setVisibility(View.GONE);

        mTabs.setVisibility(View.VISIBLE);

        if (mTabs.getSelectionIndex() == JOS_BARLW_TabFilterCategoriesView.EFFECT_3D) {
            effect3dPower = 0;
        }

        mSave.setVisibility(View.VISIBLE);
        mSettings.setVisibility(View.GONE);
        mCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Any tab other than filter or color filter falls back to the grain list.
     */
    private void updateListVisibility() {
        if (mTabs.getSelectionIndex() == JOS_BARLW_TabFilterCategoriesView.FILTER) {
            mFilters.setVisibility(View.VISIBLE);
        } else if (mTabs.getSelectionIndex() == JOS_BARLW_TabFilterCategoriesView.COLOR_FILTER) {
            mColorFilters.setVisibility(View.VISIBLE);
        } else {
            mGrain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same tab mapping as updateListVisibility, so any tab other than filter or color
     * filter writes grainAlpha. That is why the slider listener handles the 3D case before calling
     * this.
     */
    private void updateAlpha() {
        if (mTabs.getSelectionIndex() == JOS_BARLW_TabFilterCategoriesView.FILTER) {
            filterAlpha = mSlider.getProgress();
        } else if (mTabs.getSelectionIndex() == JOS_BARLW_TabFilterCategoriesView.COLOR_FILTER) {
            colorFilterAlpha = mSlider.getProgress();
        } else {
            grainAlpha = mSlider.getProgress();
        }
    }

    /**
     * Index into grainFilters, where -1 means no grain. grainAlpha is a float, unlike the other
     * alphas, but it is divided the same way.
     */
    private Integer grainIndex = -1;

    private float grainAlpha = MIDDLE_PROGRESS;
    private RecyclerView mGrain;
    private JOS_BARLW_ProcessedPictureAdapter grainAdapter;

    /**
     * Set by DiscardChangesAction once the user confirms. It lets the next back press through and
     * frees the bitmaps.
     */
    private boolean confirmedBackPress = false;

    /**
     * Checks run in order. An open strength panel outside the 3D tab is closed and true is
     * returned. After a confirmed discard the bitmaps are freed and false is returned. With no
     * changes false is returned. Otherwise the discard dialog is shown and true is returned.
     */
    @Override
    public boolean isActive() {
        if (mSliderLayout.getVisibility() == View.VISIBLE && mTabs.getSelectionIndex() != JOS_BARLW_TabFilterCategoriesView.EFFECT_3D) {
            cancelAlpha();
            return true;
        }
        if (confirmedBackPress) {
            recycling();
            return false;
        }
        if (!didMakeChanges) {
            return false;
        }
        JOS_BARLW_Dialogs.showConfirmDialog(getContext(), new DiscardChangesAction(), null, R.string.discard, R.string.cancel_message, R.string.discard);
        return true;
    }

    /**
     * Confirming sets the flag and repeats the back press, so a later isActive call frees memory
     * and lets it through.
     */
    class DiscardChangesAction implements JOS_BARLW_OnBaseAction {


        @Override
        public void onAction() {
            confirmedBackPress = true;
            activity.onBackPressed();
        }
    }

    /**
     * Frees the preview bitmaps. Both thumbnail lists and scaledDownBitmap must exist, so this
     * depends on setup having loaded the picture and on both preparation tasks having run.
     */
    private void recycling() {
        for (JOS_BARLW_PreviewFilter previewFilter : processedPictureList) {
            if (previewFilter.getBitmap() != null) {
                previewFilter.getBitmap().recycle();
            }
        }
        for (JOS_BARLW_PreviewFilter previewFilter : grainList) {
            if (previewFilter.getBitmap() != null) {
                previewFilter.getBitmap().recycle();
            }
        }
        scaledDownBitmap.recycle();
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
        }
    }


    /**
     * Positions arrive as strings and are used as stamp indices without any offset.
     */
    class DateStampSelectListener implements JOS_BARLW_OnSelectAction<String> {

        @Override
        public void onSelect(String position) {
            // Tapping the current stamp again opens the side/bottom position panel
            // (dateStampPositionLayout) instead of redrawing; any other stamp is applied at once.
            if (dateStampIndex == Integer.valueOf(position)) {
                dateStampPositionLayout.setVisibility(View.VISIBLE);
                mDateStampRecyclerView.setVisibility(View.INVISIBLE);
                dateStampContainer.setVisibility(View.INVISIBLE);
                mTabs.setVisibility(View.INVISIBLE);
            } else {
                dateStampIndex = Integer.valueOf(position);
                processShowedImage();
            }
        }
    }

    /**
     * Color positions are used as indices without the minus one applied in the overlay and grain
     * lists. A new position is applied at strength 50. Re-tapping a position other than 0 opens
     * the strength panel, and re-tapping 0 does nothing.
     */
    class ColorFilterSelectListener implements JOS_BARLW_OnSelectAction<String> {
        @Override
        public void onSelect(String position) {
            if (colorFilterIndex != Integer.valueOf(position)) {
                colorFilterIndex = Integer.valueOf(position);
                mSlider.setProgress(MIDDLE_PROGRESS);
                colorFilterAlpha = MIDDLE_PROGRESS;
                processShowedImage();
            } else {
                if (colorFilterIndex != 0) {
                    if (mSlider.getVisibility() == View.GONE) {
                        mSlider.setVisibility(View.VISIBLE);
                    }

                    mainView.findViewById(R.id.cancel_alpha).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.done).setVisibility(View.VISIBLE);

                    mSliderLayout.setVisibility(View.VISIBLE);
                    mColorFilters.setVisibility(View.INVISIBLE);
                    mTabs.setVisibility(View.INVISIBLE);
                    mSave.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);


                    mSliderText.setText(R.string.color_filter);
                    mSliderText.setVisibility(View.VISIBLE);

                    mSlider.setProgress(MIDDLE_PROGRESS);
                    colorFilterAlpha = MIDDLE_PROGRESS;
                    processShowedImage();
                }
            }
        }
    }


    /**
     * Shows progress while processAndSaveImage renders and saves, then navigates back. System.gc
     * is only a hint to free memory before the full-size decode.
     */
    private class ProcessAndSave extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.processing));
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.gc();
            processAndSaveImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            activity.onBackPressed();
            hideProgress();
        }
    }

}
