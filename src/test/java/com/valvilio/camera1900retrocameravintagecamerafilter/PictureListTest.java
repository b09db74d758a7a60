/*
 * Tests the photo list, album screens, camera capture, date stamp settings and permission handling
 * of JOS_BARLW_MainActivity, taking the current screen to be whatever fragment sits in
 * main_content_fragment_layout. setUp grants storage, clears cached settings and fills the media
 * store installed by TestSupport with three 80x60 photos in two albums, each given a number that
 * sets list order. Tests tap rows and buttons in the current fragment and call settle after each
 * step so posted main-thread work runs. tearDown restores the static aspect ratio entry and
 * selected URI, which outlive a test.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.*;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo lists, albums, camera, settings and the start checks of JOS_BARLW_MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named by their numbers, not by write order: newest is written second but gets 3000, so the
     * list order comes from those numbers.
     */
    private File oldest, middle, newest;
    private JOS_BARLW_MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        TestSupport.clearSettingsCache();
        TestSupport.MediaStore media = TestSupport.installMediaStore();
        oldest = TestSupport.writePhoto(new File(app.getFilesDir(), "holidays/beach.jpg"), 80, 60);
        newest = TestSupport.writePhoto(new File(app.getFilesDir(), "family/party.jpg"), 80, 60);
        middle = TestSupport.writePhoto(new File(app.getFilesDir(), "holidays/hill.jpg"), 80, 60);
        // b1 goes with Holidays and b2 with Family; Holidays holds two photos and Family one, as
        // the album rows show.
        media.addImage(oldest, "b1", "Holidays", 1000);
        media.addImage(newest, "b2", "Family", 3000);
        media.addImage(middle, "b1", "Holidays", 2000);
    }

    @After
    public void tearDown() {
        // Entry 0 of the static table is set back to Original 1:1 and the selected URI cleared, so
        // neither carries into the next test.
        JOS_BARLW_FilterHelper.aspect_ratios[0] = new JOS_BARLW_AspectRatio(R.string.original, 1, 1);
        JOS_BARLW_FirstActivity.selectedImageUri = null;
    }

    @Test
    public void listShowsPhotosNewestFirstOpensTheTappedOneAndShowsInfo() {
        openList();
        // Newest first: row 0 is party (3000), row 1 hill (2000), row 2 beach (1000); each tap
        // opens the crop screen for that file, and popping the back stack returns to the list.
        File[] expected = {newest, middle, oldest};
        assertEquals(3, list(shown()).getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            tap(list(shown()), i);
            assertEquals(expected[i].getPath(), ((JOS_BARLW_PreparePictureFragment) shown()).getPictureUrl());
            activity.getSupportFragmentManager().popBackStackImmediate();
            settle();
            assertTrue(shown() instanceof JOS_BARLW_PictureListFragment);
        }

        // The info button shows a dialog titled with the app name.
        click(R.id.info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(app.getString(R.string.app_name), ((TextView) info.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void albumsListBucketsAndOpenOneBucketsPhotos() {
        openList();
        click(R.id.albums);
        assertTrue(shown() instanceof JOS_BARLW_AlbumListFragment);
        RecyclerView albums = list(shown());
        // Albums are listed Family then Holidays, each with its photo count; opening Holidays
        // lists its two photos newest first, so position 1 is beach.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Family 1", row(albums, 0));
        assertEquals("Holidays 2", row(albums, 1));

        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertTrue(shown() instanceof JOS_BARLW_AlbumPictureListFragment);
        assertEquals(2, list(shown()).getAdapter().getItemCount());
        tap(list(shown()), 1);
        assertEquals(oldest.getPath(), ((JOS_BARLW_PreparePictureFragment) shown()).getPictureUrl());
    }

    @Test
    public void cameraPhotoOpensTheCropScreenAndACancelledOneNothing() throws Exception {
        // Device storage and an activity that accepts ACTION_IMAGE_CAPTURE are set up so the
        // camera button has something to start.
        TestSupport.deviceStorage();
        TestSupport.standInActivity(new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        openList();
        ShadowActivity shadow = shadowOf(activity);

        click(R.id.camera);
        // A cancelled result leaves the photo list on screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(shown() instanceof JOS_BARLW_PictureListFragment);

        click(R.id.camera);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output is a content URI from the app's file provider, with write permission granted
        // to the receiving app, named Bit_ followed by digits and .jpg.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", output.getAuthority());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        String name = output.getLastPathSegment();
        assertTrue(name, name.matches("Bit_\\d+\\.jpg"));

        // The photo is written where the capture is expected to put it, under Pictures/Kuni with
        // the same name; after RESULT_OK the crop screen holds the file URI of that path.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kuni/" + name);
        TestSupport.writePhoto(photo, 80, 60);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        assertEquals(Uri.fromFile(photo), ((JOS_BARLW_PreparePictureFragment) shown()).getPictureURI());
    }

    @Test
    public void settingsKeepTheChosenDateStampFormatAndYear() throws Exception {
        JOS_BARLW_Settings.initialize(app);
        // Defaults before any choice: format "yy MM dd", year 0, stamp on, stamp not at the
        // bottom; both spinners then start at position 0.
        assertEquals("yy MM dd", JOS_BARLW_Settings.getDateStampFormat());
        assertEquals(0, (int) JOS_BARLW_Settings.getDateStampYear());
        assertTrue(JOS_BARLW_Settings.getDateStampActive());
        assertFalse(JOS_BARLW_Settings.getDateStampAtBottom());

        openList();
        click(R.id.settings);
        assertTrue(shown() instanceof JOS_BARLW_SettingsFragment);
        assertSpinners(0, 0);
        // Format position 2 is stored as "dd MM yy" and year position 3 as this year minus 3, as
        // read back after a restart.
        spinner(R.id.date_stamp_format).setSelection(2);
        spinner(R.id.date_stamp_year).setSelection(3);
        settle();

        restartSettings();
        assertEquals("dd MM yy", JOS_BARLW_Settings.getDateStampFormat());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 3, (int) JOS_BARLW_Settings.getDateStampYear());

        // After another restart the reopened settings screen shows the saved choices at positions
        // 2 and 3.
        restartSettings();
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
        click(R.id.settings);
        assertSpinners(2, 3);
    }

    @Test
    public void storagePermissionIsAskedBeforeTheEditorShows() throws Exception {
        // With storage denied, starting with a selected photo asks for WRITE_EXTERNAL_STORAGE
        // alone and shows no fragment.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        JOS_BARLW_FirstActivity.selectedImageUri = Uri.fromFile(newest);
        ActivityController<JOS_BARLW_MainActivity> controller = Robolectric.buildActivity(JOS_BARLW_MainActivity.class).setup();
        activity = controller.get();
        settle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked);
        assertNull(shown());

        // Request code 2 answered with a denial shows the "no permission" toast and still no
        // fragment.
        activity.onRequestPermissionsResult(2, asked, new int[]{PERMISSION_DENIED});
        assertEquals("no permission", ShadowToast.getTextOfLatestToast());
        assertNull(shown());
        // Once denied, the host wants an explanation first; the next start still asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        JOS_BARLW_MainActivity again = Robolectric.buildActivity(JOS_BARLW_MainActivity.class).setup().get();
        assertArrayEquals(asked, shadowOf(again).getLastRequestedPermission().requestedPermissions);

        // Granting, answering the request, then a pause and resume shows the editor for the
        // selected photo.
        TestSupport.grantStorage();
        activity.onRequestPermissionsResult(2, asked, new int[]{PERMISSION_GRANTED});
        controller.pause().resume();
        settle();
        JOS_BARLW_ProcessPictureFragment editor = (JOS_BARLW_ProcessPictureFragment) shown();
        assertEquals(Uri.fromFile(newest), editor.getPictureURI());
        // Let the editor's background previews finish before the test ends.
        TestSupport.waitFor(() -> list(editor).getAdapter() != null
                && ((RecyclerView) editor.getView().findViewById(R.id.grain)).getAdapter() != null);

        // Later resumes keep the editor that is on screen.
        controller.pause().resume();
        settle();
        assertSame(editor, shown());
    }

    @Test
    public void savedInstallationLockDoesNotStopTheApp() throws Exception {
        JOS_BARLW_Settings.initialize(app);
        // A stored lock flag, read back after a restart, must neither finish the activity nor show
        // a dialog when the list opens.
        JOS_BARLW_Settings.setIllegalLock(true);
        restartSettings();
        openList();
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Settings read back from storage, as after a process restart. */
    private void restartSettings() throws Exception {
        TestSupport.clearSettingsCache();
        JOS_BARLW_Settings.initialize(app);
    }

    private void openList() {
        // The activity is set up with a saved-state bundle; the photo list must be the first
        // screen.
        activity = Robolectric.buildActivity(JOS_BARLW_MainActivity.class).setup(new Bundle()).get();
        settle();
        assertTrue(shown() instanceof JOS_BARLW_PictureListFragment);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout);
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        settle();
    }

    private static RecyclerView list(Fragment fragment) {
        // Photo lists, album lists and the editor all use the R.id.filters id for their
        // RecyclerView.
        return fragment.getView().findViewById(R.id.filters);
    }

    private static void tap(RecyclerView list, int position) {
        // The click goes to the row's image view, then the looper is settled so the next screen is
        // in place.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        settle();
    }

    /** An album row's name and photo count. */
    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.photo_count)).getText();
    }

    private Spinner spinner(int id) {
        return shown().getView().findViewById(id);
    }

    private void assertSpinners(int format, int year) {
        assertEquals(format, spinner(R.id.date_stamp_format).getSelectedItemPosition());
        assertEquals(year, spinner(R.id.date_stamp_year).getSelectedItemPosition());
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 100 ms, so short delayed posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
