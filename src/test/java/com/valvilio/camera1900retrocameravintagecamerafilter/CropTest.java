/*
 * Robolectric tests for the crop screen. Each test begins by sharing an 800 by 600 JPEG to
 * JOS_BARLW_MainActivity with ACTION_SEND and running the main looper until the crop fragment is
 * laid out. The tests press the fragment's buttons and then check the selection through the static
 * Edge coordinates, and the picture size through the crop view's aspect ratio. The @After step
 * puts back the shared static ratio table so every test starts from the same entries.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_PreparePictureFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_ProcessPictureFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;
import com.valvilio.camera1900retrocameravintagecamerafilter.view.JOS_BARLW_CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screen, opened on a photo shared to the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /**
     * These are filled in for each test by shareAPhoto.
     */
    private JOS_BARLW_MainActivity activity;
    private JOS_BARLW_PreparePictureFragment crop;
    private JOS_BARLW_CropImageView cropView;

    @Before
    public void shareAPhoto() throws Exception {
        // An 800 by 600 photo is written, the size that the assertions below expect.
        File photo = TestSupport.writePhoto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg"), 800, 600);
        // A share from another app carries the photo as an EXTRA_STREAM URI on an ACTION_SEND
        // intent of type image/jpeg.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        activity = Robolectric.buildActivity(JOS_BARLW_MainActivity.class, send).setup().get();
        // Running the queued main looper tasks lets fragment transactions, image loading and
        // layout finish before the fragment is read.
        idle();
        crop = (JOS_BARLW_PreparePictureFragment) shown();
        cropView = crop.getView().findViewById(R.id.cropImageView);
        // A positive width proves the view has been laid out, which pictureBounds relies on.
        assertTrue(cropView.getWidth() > 0);
    }

    @After
    public void restoreOriginalRatio() {
        // aspect_ratios is static and outlives each test, so entry 0 is reset to a 1 by 1 original
        // ratio here to keep one test's changes out of the next.
        JOS_BARLW_FilterHelper.aspect_ratios[0] = new JOS_BARLW_AspectRatio(R.string.original, 1, 1);
    }

    @Test
    public void sharedPhotoIsShownWithTheWholePictureSelected() {
        // The crop screen keeps the shared URI exactly as it was sent.
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "shared.jpg")), crop.getPictureURI());
        assertPictureSize(800, 600);
        // The selection must cover the picture's shown bounds to within one pixel on every edge.
        assertSelection(pictureBounds());
    }

    @Test
    public void ratioDialogFixesASquareAndResetSelectsTheWholePictureAgain() {
        crop.getView().findViewById(R.id.ratio).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        assertEquals(JOS_BARLW_FilterHelper.aspect_ratios.length, list.getCount());
        // The rows are the resolved ratio names in table order, so position 2 is 1:1.
        assertEquals("Original", list.getItemAtPosition(0));
        assertEquals("9:16", list.getItemAtPosition(1));
        assertEquals("1:1", list.getItemAtPosition(2));

        // Clicking row 2 runs the dialog's listener with which = 2, and the dialog then closes
        // itself.
        list.performItemClick(null, 2, 2);
        idle();
        assertFalse(dialog.isShowing());
        // After the 1:1 pick the selection is square to within one pixel.
        assertEquals(Edge.getWidth(), Edge.getHeight(), 1f);
        // On a 4 by 3 picture a square must be narrower than the picture, so the ratio really
        // shrank the selection.
        assertTrue(Edge.getWidth() < pictureBounds().width() - 1);

        // Reset must bring back the full-picture selection that the ratio pick replaced.
        crop.getView().findViewById(R.id.reset).performClick();
        idle();
        assertSelection(pictureBounds());
    }

    @Test
    public void rotateLeftTurnsThePictureAQuarter() {
        crop.getView().findViewById(R.id.rotate_left).performClick();
        idle();
        // The reported size comes from the bitmap now shown, so a quarter turn swaps 800 by 600
        // into 600 by 800.
        assertPictureSize(600, 800);
    }

    @Test
    public void nextSavesTheSelectionAndOpensTheEditorOnIt() throws Exception {
        crop.getView().findViewById(R.id.ratio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        crop.getView().findViewById(R.id.next).performClick();
        idle();
        // Next writes the cropped picture to temp.jpg in the cache folder.
        File temp = new File(activity.getCacheDir(), "temp.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temp.getPath(), size);
        // The 1:1 crop must give a square file to within 2 pixels and be narrower than the 800
        // pixel source.
        assertEquals(size.outWidth, size.outHeight, 2);
        assertTrue(size.outWidth < 800);

        JOS_BARLW_ProcessPictureFragment editor = (JOS_BARLW_ProcessPictureFragment) shown();
        // The editor must open on that saved file, not on the shared original.
        assertEquals(temp.getAbsolutePath(), editor.getPictureUrl());
        Bitmap preview = ((BitmapDrawable) ((ImageView) editor.getView().findViewById(R.id.image)).getDrawable()).getBitmap();
        // The editor's preview must also be square to within 2 pixels, so it shows the crop.
        assertEquals(preview.getWidth(), preview.getHeight(), 2);
        // Let the editor's background previews finish before the test ends.
        TestSupport.waitFor(() -> ((RecyclerView) editor.getView().findViewById(R.id.filters)).getAdapter() != null
                && ((RecyclerView) editor.getView().findViewById(R.id.grain)).getAdapter() != null);
    }

    @Test
    public void cancelLeavesTheScreen() {
        // finish() sets isFinishing at once, so the looper does not need to run before the check.
        crop.getView().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    private Fragment shown() {
        // Both the crop screen and the editor are placed in this container, so this returns
        // whichever screen is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout);
    }

    private void assertPictureSize(int width, int height) {
        JOS_BARLW_AspectRatio ratio = cropView.getAspectRatio();
        assertEquals(width, (int) ratio.getX());
        assertEquals(height, (int) ratio.getY());
    }

    private Rect pictureBounds() {
        JOS_BARLW_AspectRatio ratio = cropView.getAspectRatio();
        // These are the center-inside bounds of the shown size in the view. For example, 800 by
        // 600 in a 400 by 400 view scales by 0.5 to 400 by 300, with a top of 50.
        return ImageViewUtil.getBitmapRectCenterInside(ratio.getX(), ratio.getY(), cropView.getWidth(), cropView.getHeight());
    }

    private static void assertSelection(Rect bounds) {
        // Edge coordinates are floats while the bounds are ints, hence the one-pixel tolerance.
        assertEquals(bounds.left, Edge.LEFT.getCoordinate(), 1f);
        assertEquals(bounds.top, Edge.TOP.getCoordinate(), 1f);
        assertEquals(bounds.right, Edge.RIGHT.getCoordinate(), 1f);
        assertEquals(bounds.bottom, Edge.BOTTOM.getCoordinate(), 1f);
    }

    private static void idle() {
        // This runs every task that is due on the main looper, including posted layouts and
        // fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
