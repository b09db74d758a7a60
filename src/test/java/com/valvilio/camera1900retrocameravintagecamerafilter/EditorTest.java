/*
 * Drives the photo editor fragment inside JOS_BARLW_MainActivity under Robolectric with native
 * graphics. Each test compares copies of the bitmap in the editor's main ImageView before and
 * after a tap, tab switch, slider drag or button click. setUp writes an 800x600 JPEG, points the
 * static JOS_BARLW_FirstActivity.selectedImageUri at it and calls startEditor, which waits for the
 * fragment's view and its filter and grain adapters. Preview work runs on
 * AsyncTask.SERIAL_EXECUTOR, so drainBackgroundTasks follows every editor start and ends every
 * test. Static fields used here (the selected URI and the saved file) carry over between tests
 * unless they are reset.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static com.valvilio.camera1900retrocameravintagecamerafilter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor (JOS_BARLW_ProcessPictureFragment) on an 800x600 photo: layers change the shown
 * picture, the slider sets their strength, saving writes the full-size photo, back asks first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Child indexes in the editor's tab strip, passed to tab(); index 0, the overlay filter list,
     * is passed as a bare 0.
     */
    private static final int COLOR = 1, DATE = 2, EFFECT_3D = 3, GRAIN = 4;

    /**
     * Both are replaced by every startEditor call; root is the fragment's view, looked up by its
     * tag, and every view lookup searches it.
     */
    private JOS_BARLW_MainActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        TestSupport.clearSettingsCache();
        // The static URI has to be set before startEditor builds the activity; tests that need
        // another photo set it again and call startEditor anew.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        JOS_BARLW_FirstActivity.selectedImageUri = Uri.fromFile(TestSupport.writePhoto(photo, 800, 600));
        startEditor();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting for queued previews first keeps them from running after the test ends; filesave
        // is static and is cleared so a later save check never sees this test's file.
        drainBackgroundTasks();
        JOS_BARLW_FileUtils.filesave = null;
    }

    @Test
    public void overlayFilterAppliesThenSliderSetsItsStrength() throws Exception {
        Bitmap photo = shown();
        tapItem(R.id.filters, 1);
        Bitmap filtered = shown();
        assertFalse(filtered.sameAs(photo));

        tapItem(R.id.filters, 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.slider_layout).getVisibility());
        drag(90);
        Bitmap stronger = shown();
        assertFalse(stronger.sameAs(filtered));

        // Done closes the slider and brings the tabs back; date item 0 is then expected to leave
        // the picture exactly as the stronger filter left it.
        root.findViewById(R.id.done).performClick();
        assertSliderClosed();
        tab(DATE);
        tapItem(R.id.date_stamp, 0);
        assertTrue(shown().sameAs(stronger));

        // Back on the filter tab, filter 1 is still the applied one, so a single tap opens the
        // slider; cancel closes it the same way done does.
        tab(0);
        tapItem(R.id.filters, 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.slider_layout).getVisibility());
        root.findViewById(R.id.cancel_alpha).performClick();
        assertSliderClosed();
    }

    @Test
    @Config(qualifiers = "w2000dp")
    public void randomPicksAFilter() throws Exception {
        Bitmap photo = shown();
        root.findViewById(R.id.random).performClick();
        // Idling runs the work the random button posts to the main thread before the picture is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown().sameAs(photo));

        // Every preview is on screen, so only a refresh can move the mark; exactly one is marked.
        RecyclerView filters = list(R.id.filters);
        assertEquals(filters.getAdapter().getItemCount(), filters.getChildCount());
        int marked = -1;
        for (int i = 0; i < filters.getChildCount(); i++) {
            View item = filters.getChildAt(i);
            if (item.findViewById(R.id.overlay).getVisibility() == View.VISIBLE) {
                // This fails on a second visible overlay, so the loop proves at most one mark; the
                // check after it proves one exists and that it is not position 0.
                assertEquals(-1, marked);
                marked = filters.getChildAdapterPosition(item);
            }
        }
        assertTrue("no filter marked", marked > 0);
        // Tapping the applied filter again opens its slider.
        tapItem(R.id.filters, marked);
        assertEquals(View.VISIBLE, root.findViewById(R.id.slider_layout).getVisibility());
    }

    @Test
    public void previewFinishedLateLeavesAReusedRowAlone() throws Exception {
        RecyclerView filters = list(R.id.filters);
        // Bitmaps of the rows now on screen are the reference; preview() returns the drawables'
        // own bitmaps, not copies.
        Bitmap[] shown = new Bitmap[filters.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = preview(filters.getChildAt(i));
        }
        // Previews not made yet wait while the list is swiped to its end and back, so the rows
        // that asked for them are reused for the first items.
        CountDownLatch hold = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task keeps every preview
        // task queued behind it from starting until hold is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Scrolling 20 px at a time, first to the end and then back to the start, makes the list
        // rebind rows to other positions while their previews are still queued.
        while (filters.canScrollHorizontally(1)) {
            filters.scrollBy(20, 0);
        }
        while (filters.canScrollHorizontally(-1)) {
            filters.scrollBy(-20, 0);
        }
        // Release the block, let every queued preview finish, then run their main-thread results;
        // each row at index i must still show what it showed before.
        hold.countDown();
        drainBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < shown.length; i++) {
            assertTrue("row " + i, preview(filters.getChildAt(i)).sameAs(shown[i]));
        }
    }

    @Test
    public void photoThatCannotBeLoadedTakesNoLayer() throws Exception {
        // The file is never written, so loading fails; the activity is built directly and only
        // idled, without startEditor's wait for adapters.
        JOS_BARLW_FirstActivity.selectedImageUri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg"));
        activity = Robolectric.buildActivity(JOS_BARLW_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        root = activity.getSupportFragmentManager().findFragmentByTag("JOS_BARLW_ProcessPictureFragment").getView();
        // Tinting and random then run with no photo, and the ImageView must still have no
        // drawable.
        tab(COLOR);
        tapItem(R.id.color_filters, 1);
        root.findViewById(R.id.random).performClick();
        assertNull(((ImageView) root.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void tintThenGrainChangeThePicture() throws Exception {
        // Each layer is checked against the picture just before it, so grain must change a picture
        // that is already tinted.
        Bitmap photo = shown();
        tab(COLOR);
        tapItem(R.id.color_filters, 1);
        Bitmap tinted = shown();
        assertFalse(tinted.sameAs(photo));

        tab(GRAIN);
        tapItem(R.id.grain, 1);
        assertFalse(shown().sameAs(tinted));
    }

    @Test
    public void dateStampGoesToTheSideThenToTheBottom() throws Exception {
        Bitmap photo = shown();
        // The 800x600 photo is shown at 600x450: long side brought to 600, ratio kept.
        assertEquals(600, photo.getWidth());
        assertEquals(450, photo.getHeight());
        // Glyphs are 21 px high (3.5% of 600); nine of them take about 126 px.
        Rect side = new Rect(62, 260, 92, 400);
        // Side box spans x 62 to 92 and y 260 to 400 near the left edge; bottom box spans x 390 to
        // 532 and y 375 to 405 near the bottom right. sameIn excludes right and bottom.
        Rect bottom = new Rect(390, 375, 532, 405);

        tab(DATE);
        // The first tap on item 1 draws the stamp in the side box only; a second tap on the same
        // item opens the datell panel, whose bottom button moves the stamp into the bottom box and
        // clears the side box.
        tapItem(R.id.date_stamp, 1);
        Bitmap atSide = shown();
        assertFalse(sameIn(atSide, photo, side));
        assertTrue(sameIn(atSide, photo, bottom));

        tapItem(R.id.date_stamp, 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.datell).getVisibility());
        root.findViewById(R.id.bottom).performClick();
        Bitmap atBottom = shown();
        assertFalse(sameIn(atBottom, photo, bottom));
        assertTrue(sameIn(atBottom, photo, side));
    }

    @Test
    public void effect3dSliderChangesThePicture() throws Exception {
        Bitmap photo = shown();
        // No list item is tapped on this tab; dragging its slider alone to 80 must change the
        // picture.
        tab(EFFECT_3D);
        drag(80);
        assertFalse(shown().sameAs(photo));
    }

    @Test
    public void saveWritesFullSizePhotoAndShowsIt() throws Exception {
        tapItem(R.id.filters, 1);
        // Saving after filter 1 must start JOS_BARLW_PlayAnimation2; waitForNextActivity polls
        // until that intent appears.
        root.findViewById(R.id.save).performClick();
        Intent next = waitForNextActivity(activity);
        assertEquals(JOS_BARLW_PlayAnimation2.class.getName(), next.getComponent().getClassName());

        // The saved file sits in Pictures/<app name> on external storage, is a JPEG at the photo's
        // own 800x600 rather than the 600x450 shown, and its path was passed to the media scanner.
        File saved = JOS_BARLW_FileUtils.filesave;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        assertEquals(dir.getAbsoluteFile(), saved.getParentFile().getAbsoluteFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, filling outMimeType, outWidth and outHeight
        // without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(800, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // The viewer is built from the same intent the editor started and must show a drawable in
        // an ImageView that TestSupport.assertHasSize accepts.
        Activity viewer = Robolectric.buildActivity(JOS_BARLW_PlayAnimation2.class, next).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.img)).getDrawable());
        TestSupport.assertHasSize(viewer.findViewById(R.id.img));
    }

    @Test
    public void photoAlready600PxLongTakesAFilter() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "600.jpg");
        // A 600x400 photo already has its long side at 600, the size the 800x600 photo is brought
        // down to; a filter must still change it.
        JOS_BARLW_FirstActivity.selectedImageUri = Uri.fromFile(TestSupport.writePhoto(photo, 600, 400));
        startEditor();
        Bitmap before = shown();
        tapItem(R.id.filters, 1);
        assertFalse(shown().sameAs(before));
    }

    @Test
    public void backLeavesAtOnceUnchangedAndAsksAfterAChange() throws Exception {
        // With nothing changed, back finishes the activity at once and starts
        // JOS_BARLW_FirstActivity.
        activity.onBackPressed();
        assertLeft();

        // After a filter is applied and its previews have finished, back shows an AlertDialog and
        // the activity keeps running until the positive button is pressed.
        startEditor();
        tapItem(R.id.filters, 1);
        drainBackgroundTasks();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLeft();
    }

    private void startEditor() throws Exception {
        activity = Robolectric.buildActivity(JOS_BARLW_MainActivity.class).setup().get();
        // The fragment's view and both adapters may not exist yet when setup returns, so the
        // lookup is repeated; root is assigned inside the lambda so it holds the latest view when
        // the wait ends. The drain then lets previews queued by the adapters run out.
        waitFor(() -> {
            root = activity.getSupportFragmentManager().findFragmentByTag("JOS_BARLW_ProcessPictureFragment").getView();
            return root != null && list(R.id.filters).getAdapter() != null && list(R.id.grain).getAdapter() != null;
        });
        drainBackgroundTasks();
    }

    private void assertLeft() throws Exception {
        // Leaving means the activity is finishing and the next started activity is
        // JOS_BARLW_FirstActivity.
        assertTrue(activity.isFinishing());
        Intent next = waitForNextActivity(activity);
        assertEquals(JOS_BARLW_FirstActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent waitForNextActivity(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so the poll keeps the
        // first non-null result in a one-element array the lambda can write to; a later call would
        // not return it again.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Lets queued preview tasks finish, so none draws from bitmaps a later step recycles.
     */
    private static void drainBackgroundTasks() throws Exception {
        // Each round queues a marker on the serial executor and waits until it runs, by which time
        // every task queued before it has finished; the second round also covers tasks queued
        // while the first marker waited.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
        }
    }

    private RecyclerView list(int id) {
        return root.findViewById(id);
    }

    private void tab(int index) {
        ((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(index).performClick();
        // Idling applies the tab switch before the caller looks at the lists or the picture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(int listId, int position) {
        // Idling first lets pending layout finish, since findViewHolderForAdapterPosition returns
        // null for a position not laid out; the click goes to the row's image view, not the row
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list(listId).findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        ImageView image = root.findViewById(R.id.image);
        // An ARGB_8888 copy keeps the captured pixels fixed even if the shown bitmap is later
        // changed, replaced or recycled.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static Bitmap preview(View row) {
        // Returns the row's live bitmap, not a copy.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private void assertSliderClosed() {
        // Closed means the slider layout is gone and the tab strip is visible again.
        assertEquals(View.GONE, root.findViewById(R.id.slider_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tabs).getVisibility());
    }

    /**
     * Drags the slider thumb with real touches from its current value to the given one.
     */
    private void drag(int value) throws Exception {
        SeekBar slider = root.findViewById(R.id.slider);
        // Touches before layout would land on a zero-width bar, so the drag waits for the slider
        // to be shown with a width.
        waitFor(() -> slider.isShown() && slider.getWidth() > 0);
        float y = slider.getHeight() / 2f;
        float from = xOf(slider, slider.getProgress());
        float to = xOf(slider, value);
        long down = SystemClock.uptimeMillis();
        // One gesture shares a single down time and passes the midpoint before the target; a
        // result within 2 of the target is accepted to allow for rounding between x positions and
        // progress steps.
        touch(slider, down, MotionEvent.ACTION_DOWN, from, y);
        touch(slider, down, MotionEvent.ACTION_MOVE, (from + to) / 2, y);
        touch(slider, down, MotionEvent.ACTION_MOVE, to, y);
        touch(slider, down, MotionEvent.ACTION_UP, to, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("progress " + slider.getProgress(), Math.abs(slider.getProgress() - value) <= 2);
    }

    private static float xOf(SeekBar slider, int value) {
        // Maps a value on a 0 to 100 scale linearly across the track between the paddings: a 500
        // px bar with 20 px padding on each side has a 460 px track, so 90 lands at 20 + 414 =
        // 434.
        int width = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        return slider.getPaddingLeft() + width * value / 100f;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Meta state is 0; the event is recycled right after dispatch because obtain takes it from
        // a shared pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean sameIn(Bitmap a, Bitmap b, Rect area) {
        // Left and top are inclusive, right and bottom exclusive; returns false at the first
        // differing pixel and true for an empty rectangle. Both bitmaps must cover the area or
        // getPixel throws.
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
