/*
 * Drives the app's first screens through Robolectric: the start screen's pick, my photos and
 * privacy buttons, the splash hand-off into the editor, the bundled privacy page and the rating
 * screen. Each test builds an activity, clicks its views and reads the next started intent from
 * the shadow. Where a chain continues, it builds the next activity from that same intent. The
 * picked-photo test goes through the static JOS_BARLW_FirstActivity.selectedImageUri, which
 * forgetPick clears after every test.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_ProcessPictureFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, the privacy page and the rating screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {

    @After
    public void forgetPick() {
        // The field is static, so building a new activity does not reset it; clearing it makes
        // each test start with no pick.
        JOS_BARLW_FirstActivity.selectedImageUri = null;
    }

    @Test
    public void pickedPhotoOpensEditorThroughSplash() throws Exception {
        TestSupport.grantStorage();
        // A 400x300 grey ramp in the app's files folder; its file URI is later handed back as the
        // chosen image.
        File photo = TestSupport.writePhoto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg"), 400, 300);
        JOS_BARLW_FirstActivity first = Robolectric.buildActivity(JOS_BARLW_FirstActivity.class).setup().get();
        first.findViewById(R.id.pick_photo).performClick();
        // The pick button starts an ACTION_PICK intent; the test reads it from the shadow instead
        // of opening a real gallery.
        Intent pick = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Answers the pick as if the user chose the photo, which must start the splash screen.
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent splash = shadowOf(first).getNextStartedActivity();
        assertEquals(JOS_BARLW_SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is built from the very intent the start screen sent, so whatever that intent
        // carries reaches it.
        JOS_BARLW_SplashActivity splashActivity = Robolectric.buildActivity(JOS_BARLW_SplashActivity.class, splash).setup().get();
        Intent main = shadowOf(splashActivity).getNextStartedActivity();
        // The splash starts the editor and finishes itself.
        assertTrue(splashActivity.isFinishing());

        JOS_BARLW_MainActivity editor = Robolectric.buildActivity(JOS_BARLW_MainActivity.class, main).setup().get();
        Fragment shown = editor.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout);
        assertTrue(shown instanceof JOS_BARLW_ProcessPictureFragment);
        // The editor's fragment must carry exactly the picked file's URI, passed along through the
        // splash.
        assertEquals(Uri.fromFile(photo), ((JOS_BARLW_ProcessPictureFragment) shown).getPictureURI());
        // The grain list's adapter is set by work off the main thread, so the test polls for it
        // while idling the main looper before it checks the image.
        TestSupport.waitFor(() -> ((RecyclerView) shown.getView().findViewById(R.id.grain)).getAdapter() != null);
        assertNotNull(((ImageView) shown.getView().findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void startScreenButtons() {
        JOS_BARLW_FirstActivity first = Robolectric.buildActivity(JOS_BARLW_FirstActivity.class).setup().get();
        first.findViewById(R.id.pick_photo).performClick();
        // A cancelled pick with no data must start nothing and leave selectedImageUri null.
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(JOS_BARLW_FirstActivity.selectedImageUri);

        first.findViewById(R.id.my_photos).performClick();
        assertEquals(JOS_BARLW_creation.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        first.findViewById(R.id.privacy_policy).performClick();
        assertEquals(JSBRLW_PrivacyPolicy.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPageLoadsShippedPageAndBackReturnsToStart() throws Exception {
        JSBRLW_PrivacyPolicy policy = Robolectric.buildActivity(JSBRLW_PrivacyPolicy.class).setup().get();
        // The shadow WebView records the last URL passed to loadUrl, so the page is checked
        // without rendering it.
        String url = shadowOf((WebView) policy.findViewById(R.id.wv_privacy_policy)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // Opening the asset throws if privacy_policy.html is not packaged, which fails the test.
        policy.getAssets().open("privacy_policy.html").close();

        // Back starts the start screen explicitly and finishes the policy page.
        policy.findViewById(R.id.btnbackpress1).performClick();
        assertEquals(JOS_BARLW_FirstActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void rateOpensStorePageAndLaterReturnsToStart() throws Exception {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.rate).performClick();
        // No activity answers a market URI yet, and the click starts nothing rather than throwing.
        assertNull("no store app: nothing starts", shadowOf(rate).getNextStartedActivity());

        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addDataScheme("market");
        TestSupport.standInActivity(store);
        rate.findViewById(R.id.rate).performClick();
        Intent storePage = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storePage.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + rate.getPackageName(), storePage.getDataString());

        // Later goes back to the start screen and finishes the rating screen.
        rate.findViewById(R.id.later).performClick();
        assertEquals(JOS_BARLW_FirstActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rate.isFinishing());
    }
}
