/*
 * A Robolectric test that finds the launcher activity the way a launcher would, by querying the
 * manifest for MAIN/LAUNCHER in this package. It starts that activity, renders its decor view to a
 * PNG and collects the visible clickable texts. It checks that there are exactly three and that
 * one of them is the pick photo label.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its host does: the launcher activity comes from the manifest's MAIN/LAUNCHER
 * filter. Writes target/start-screen.png and prints the screen's controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsStartScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity must declare the launcher filter; zero or two fail here.
        assertEquals(1, launchers.size());
        // The class comes from the manifest name, so the test follows whichever activity is
        // declared the launcher.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() drives the activity through create, start, resume and becoming visible, so the
        // views are laid out before they are measured.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(root.isShown());

        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the test's working directory, and FileOutputStream
        // throws if the target folder does not exist there.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> controls = new ArrayList<>();
        collectTexts(root, controls);
        System.out.println("Started " + activity.getClass().getName() + " (picture: " + png.getPath() + ")");
        System.out.println("Controls: " + controls);
        // The count covers clickable, non-empty TextViews only, Buttons included, so a new visible
        // text button on the start screen changes this number.
        assertEquals(3, controls.size());
        assertTrue(controls.contains(activity.getString(R.string.pick_photo)));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view skips its whole subtree, because a child of a hidden parent is not shown
        // either.
        if (!view.isShown()) {
            return;
        }
        // Plain labels are left out because they are not clickable, and icon buttons are left out
        // because they have no text.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
