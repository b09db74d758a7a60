package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewers of saved photos: the "my photos" grid, the pager over it and the screen of a just
 * saved photo, with their share, delete and back actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {
    private Application app;
    /**
     * Pictures/<app name>, the folder the grid lists; first and second are the two photos written
     * there before each test.
     */
    private File dir;
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantStorage();
        TestSupport.installMediaStore();
        TestSupport.deviceStorage();
        // Resolved after deviceStorage, so the folder lies inside external storage, where the
        // FileProvider's external-path can serve it.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        // 80x60 keeps decoding cheap; the pager test overwrites second with a camera-sized photo.
        first = TestSupport.writePhoto(new File(dir, "first.jpg"), 80, 60);
        second = TestSupport.writePhoto(new File(dir, "second.jpg"), 80, 60);
        // A share target, so that ACTION_SEND image/* resolves.
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addDataType("image/*");
        TestSupport.standInActivity(share);
    }

    @After
    public void tearDown() {
        // Static, so clearing it keeps one test's saved file from reaching the next.
        JOS_BARLW_FileUtils.filesave = null;
    }

    @Test
    public void myPhotosListsDeletesAfterConfirmingAndOpensTappedPhoto() throws Exception {
        JOS_BARLW_creation creation = Robolectric.buildActivity(JOS_BARLW_creation.class).setup().get();
        GridView grid = creation.findViewById(R.id.lvImageList);
        // The grid's adapter is set after background work, so the test polls for it while idling
        // the main looper.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        TestSupport.assertHasSize(grid);
        // One child per photo, both laid out because the grid has room on screen.
        assertEquals(2, grid.getChildCount());
        TestSupport.assertHasSize(grid.getChildAt(0).findViewById(R.id.ivImageThumb));
        TestSupport.assertHasSize(grid.getChildAt(0).findViewById(R.id.btnDelete));
        // The grid must show the folder's listing reversed: a listing of first.jpg then second.jpg
        // is expected as second.jpg then first.jpg.
        List<String> expected = new ArrayList<>();
        for (String name : dir.list()) {
            expected.add(new File(dir, name).getPath());
        }
        Collections.reverse(expected);
        assertEquals(expected, items(grid.getAdapter()));

        // A fresh row for position 0, so its delete button acts on the first expected path.
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.btnDelete).performClick();
        // Delete only asks first: until the positive button is pressed, the file and both items
        // remain.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(new File(expected.get(0)).exists());
        assertEquals(2, grid.getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that anything the confirm posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(expected.get(0)).exists());
        assertTrue(new File(expected.get(1)).exists());
        assertEquals(Collections.singletonList(expected.get(1)), items(grid.getAdapter()));

        // Tapping the thumbnail opens the pager with the path in the ImagePath extra, and the
        // pager must start on that photo.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivImageThumb).performClick();
        Intent started = shadowOf(creation).getNextStartedActivity();
        assertEquals(JOS_BARLW_PlayAnimation.class.getName(), started.getComponent().getClassName());
        assertEquals(expected.get(1), started.getStringExtra("ImagePath"));
        JOS_BARLW_PlayAnimation pager = Robolectric.buildActivity(JOS_BARLW_PlayAnimation.class, started).setup().get();
        // filePaths and mViewPager are read directly: the current page index must map back to the
        // tapped path.
        assertEquals(expected.get(1), pager.filePaths.get(pager.mViewPager.getCurrentItem()));
    }

    @Test
    public void folderThatCannotBeListedShowsAnEmptyGrid() throws Exception {
        // Removes both photos and the folder so that a plain file can take the folder's place.
        assertTrue(first.delete() && second.delete() && dir.delete());
        // A plain file in the folder's place: it exists, but list() answers null.
        assertTrue(dir.createNewFile());
        JOS_BARLW_creation creation = Robolectric.buildActivity(JOS_BARLW_creation.class).setup().get();
        GridView grid = creation.findViewById(R.id.lvImageList);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // A listing that answers null must give an empty adapter.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void pagerOpensTappedPhotoMovesSharesGoesBackAndDeletes() throws Exception {
        // A camera-sized photo, which the pages show scaled down.
        TestSupport.writePhoto(second, 1600, 1200);
        JOS_BARLW_creation creation = Robolectric.buildActivity(JOS_BARLW_creation.class).setup().get();
        GridView grid = creation.findViewById(R.id.lvImageList);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        List<String> paths = items(grid.getAdapter());
        // Taps the second item, so the pager must open at index 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivImageThumb).performClick();
        Intent open = shadowOf(creation).getNextStartedActivity();

        JOS_BARLW_PlayAnimation pager = Robolectric.buildActivity(JOS_BARLW_PlayAnimation.class, open).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.pager);
        TestSupport.assertHasSize(viewPager);
        TestSupport.assertHasSize(pager.findViewById(R.id.previous));
        TestSupport.assertHasSize(pager.findViewById(R.id.next));
        assertEquals(1, viewPager.getCurrentItem());
        // Only the pages the ViewPager has built are checked; each must get a bitmap narrower than
        // the 1600-pixel source, which proves it was scaled down.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            ImageView page = viewPager.getChildAt(i).findViewById(R.id.imageViewPager);
            // Pages get their bitmaps asynchronously, hence the wait.
            TestSupport.waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
            assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() < 1600);
        }
        // Previous and next each move by one page: from 1 to 0, then back to 1.
        pager.findViewById(R.id.previous).performClick();
        assertEquals(0, viewPager.getCurrentItem());
        pager.findViewById(R.id.next).performClick();
        assertEquals(1, viewPager.getCurrentItem());

        pager.findViewById(R.id.share).performClick();
        // Shares paths.get(1), the page now shown, through the FileProvider.
        assertShared(shadowOf(pager).getNextStartedActivity(), new File(paths.get(1)));

        // Back on the pager leads to the rating screen rather than the grid.
        pager.onBackPressed();
        assertEquals(RateActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());

        // Unlike the grid, delete here needs no confirmation: it removes the shown file, finishes
        // the pager and reopens the grid.
        pager.findViewById(R.id.delete).performClick();
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(pager.isFinishing());
        Intent reopen = shadowOf(pager).getNextStartedActivity();
        assertEquals(JOS_BARLW_creation.class.getName(), reopen.getComponent().getClassName());
        JOS_BARLW_creation after = Robolectric.buildActivity(JOS_BARLW_creation.class, reopen).setup().get();
        GridView afterGrid = after.findViewById(R.id.lvImageList);
        TestSupport.waitFor(() -> afterGrid.getAdapter() != null);
        // The reopened grid must list only the photo that remains.
        assertEquals(Collections.singletonList(paths.get(0)), items(afterGrid.getAdapter()));
    }

    @Test
    public void savedPhotoShowsSharesDeletesAndGoesBack() throws Exception {
        // The saved screen takes its photo from the static filesave, since it is built here with
        // no intent.
        JOS_BARLW_FileUtils.filesave = first;
        JOS_BARLW_PlayAnimation2 saved = Robolectric.buildActivity(JOS_BARLW_PlayAnimation2.class).setup().get();
        assertNotNull(((ImageView) saved.findViewById(R.id.img)).getDrawable());
        TestSupport.assertHasSize(saved.findViewById(R.id.img));

        saved.findViewById(R.id.share).performClick();
        assertShared(shadowOf(saved).getNextStartedActivity(), first);

        // Deleting removes the file, clears filesave, finishes the screen and starts the start
        // screen.
        saved.findViewById(R.id.delete).performClick();
        assertFalse(first.exists());
        assertNull(JOS_BARLW_FileUtils.filesave);
        assertTrue(saved.isFinishing());
        assertEquals(JOS_BARLW_FirstActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());

        // A second screen on the other photo checks that back leads to the rating screen and
        // deletes nothing.
        JOS_BARLW_FileUtils.filesave = second;
        JOS_BARLW_PlayAnimation2 fresh = Robolectric.buildActivity(JOS_BARLW_PlayAnimation2.class).setup().get();
        fresh.onBackPressed();
        assertEquals(RateActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.exists());
    }

    /**
     * Checks a share intent: ACTION_SEND whose stream is a content URI from the app's fileProvider
     * authority, with the file name as its last segment, for example second.jpg for the second
     * photo.
     */
    private void assertShared(Intent intent, File file) {
        assertNotNull("no share started", intent);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
    }

    /**
     * Reads every adapter item as a String path in adapter order; the cast throws if an item is
     * not a String.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }
}
