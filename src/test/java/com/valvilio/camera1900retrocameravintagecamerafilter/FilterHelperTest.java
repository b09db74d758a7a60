/*
 * Checks static drawing, scaling and rotation helpers of JOS_BARLW_FilterHelper on small uniform
 * grey bitmaps, where any drawing shows up as a change from the plain grey. Settings are cleared
 * and initialized before each test because the date stamp test stores its format, year, position
 * and on/off state through JOS_BARLW_Settings. lastStampGlyph reads a single pixel of a stamped
 * picture so that different settings can be compared.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The drawing rules the editor rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void settings() throws Exception {
        TestSupport.clearSettingsCache();
        // Fresh settings each test, so date stamp state stored in one test does not reach the
        // next.
        JOS_BARLW_Settings.initialize(context);
    }

    private static Bitmap grey(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGB 60,60,60 is the background every unchanged-picture check compares against.
        bitmap.eraseColor(Color.rgb(60, 60, 60));
        return bitmap;
    }

    @Test
    public void onlyFiltersInRangeDraw() {
        Bitmap plain = grey(40, 30);
        // -1 and the table length are the indexes just outside the overlay table; drawing with
        // either must leave the picture equal to plain, while index 0 at strength 0.5 changes it.
        for (int index : new int[]{-1, JOS_BARLW_FilterHelper.gudakOverlayFilters.length}) {
            Bitmap picture = grey(40, 30);
            JOS_BARLW_FilterHelper.applyFilterToCanvas(new Canvas(picture), index, 0.5f, context);
            assertTrue(picture.sameAs(plain));
        }
        Bitmap filtered = grey(40, 30);
        JOS_BARLW_FilterHelper.applyFilterToCanvas(new Canvas(filtered), 0, 0.5f, context);
        assertFalse(filtered.sameAs(plain));

        Bitmap normal = grey(40, 30);
        // Color filter 0 at full strength leaves the picture unchanged; color filter 1 tints it.
        JOS_BARLW_FilterHelper.applyColorFilterToCanvas(new Canvas(normal), 0, 1f, context);
        assertTrue("tint 0 is Normal", normal.sameAs(plain));
        Bitmap tinted = grey(40, 30);
        JOS_BARLW_FilterHelper.applyColorFilterToCanvas(new Canvas(tinted), 1, 1f, context);
        assertFalse(tinted.sameAs(plain));
    }

    @Test
    public void previewListOffersNormalThenEveryFilter() {
        // The list has one entry more than the grain table: the unfiltered one the test name calls
        // Normal, then one per filter.
        assertEquals(JOS_BARLW_FilterHelper.grainFilters.length + 1,
                JOS_BARLW_FilterHelper.getProcessedPictureList(context, grey(40, 30), 0, JOS_BARLW_FilterHelper.grainFilters).size());
    }

    @Test
    public void scaleImageWithMaxSizeKeepsRatioAndSmallImages() {
        // Long side scaled to the limit with the ratio kept: 400x300 at 200 gives 200x150 and
        // 300x600 gives 100x200; a 100x80 picture already within 200 comes back as the same
        // object.
        Bitmap landscape = JOS_BARLW_FilterHelper.scaleImageWithMaxSize(grey(400, 300), 200);
        assertEquals(200, landscape.getWidth());
        assertEquals(150, landscape.getHeight());
        Bitmap portrait = JOS_BARLW_FilterHelper.scaleImageWithMaxSize(grey(300, 600), 200);
        assertEquals(100, portrait.getWidth());
        assertEquals(200, portrait.getHeight());
        Bitmap small = grey(100, 80);
        assertSame(small, JOS_BARLW_FilterHelper.scaleImageWithMaxSize(small, 200));
    }

    @Test
    public void rotateBitmapTurnsMirrorsAndFreesTheSource() {
        Bitmap source = grey(40, 30);
        // A 90 degree turn swaps 40x30 to 30x40 and recycles the source; 360 with mirroring keeps
        // the width at 40 and moves the red pixel at (0,0) to (39,0), a horizontal flip.
        Bitmap turned = JOS_BARLW_FilterHelper.rotateBitmap(90, source, false);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(source.isRecycled());

        Bitmap marked = grey(40, 30);
        marked.setPixel(0, 0, Color.RED);
        Bitmap mirrored = JOS_BARLW_FilterHelper.rotateBitmap(360, marked, true);
        assertEquals(40, mirrored.getWidth());
        assertEquals(Color.RED, mirrored.getPixel(39, 0));
    }

    /**
     * The last glyph of the bottom stamp: the day's last digit for "yy MM dd", the year's for
     * "dd MM yy".
     */
    private int lastStampGlyph(String format, int year) {
        // Draws the stamp on a 400x300 grey picture and returns the pixel at (347,260), inside the
        // last glyph when the stamp is at the bottom.
        JOS_BARLW_Settings.saveDateStampFormat(format);
        JOS_BARLW_Settings.saveDateStampYear(year);
        Bitmap picture = grey(400, 300);
        JOS_BARLW_FilterHelper.addDateStamp(context, new Canvas(picture), 400, 300, 1);
        return picture.getPixel(347, 260);
    }

    @Test
    public void dateStampFollowsFormatYearAndSwitch() {
        // With the stamp at the bottom, the year changes the last glyph for "dd MM yy" but not for
        // "yy MM dd"; year 0 still draws there, and switching the stamp off leaves the pixel grey.
        JOS_BARLW_Settings.setDateStampAtBottom(true);
        assertNotEquals(lastStampGlyph("dd MM yy", 1998), lastStampGlyph("dd MM yy", 1999));
        assertEquals(lastStampGlyph("yy MM dd", 1998), lastStampGlyph("yy MM dd", 1999));
        assertNotEquals(Color.rgb(60, 60, 60), lastStampGlyph("yy MM dd", 0));

        JOS_BARLW_Settings.setDateStampActive(false);
        assertEquals(Color.rgb(60, 60, 60), lastStampGlyph("yy MM dd", 0));
    }
}
