/*
 * Holds the app's picture-effect tables and draws those effects onto an Android Canvas. Overlay
 * methods decode the drawable at a chosen index, stretch it over the whole canvas and blend it
 * with the entry's PorterDuff mode and alpha. Preview methods draw onto a fresh copy of the
 * picture and pass index minus one, so index 0 stands for the untouched "Normal" entry that
 * getProcessedPictureList puts first. Date stamping reads year, format and position from
 * JOS_BARLW_Settings and draws one glyph bitmap per character, right to left. Chromatic aberration
 * runs either through a GPUImage PixelBuffer renderer or as three single-channel colour-matrix
 * draws merged with LIGHTEN.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.Log;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_Settings;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_ColorFilter;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_Filter;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_PreviewFilter;
import com.valvilio.camera1900retrocameravintagecamerafilter.render.JOS_BARLW_CustomOpenGLRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class JOS_BARLW_FilterHelper {

    /**
     * The first entry is the "original" choice but holds the same 1:1 numbers as the square entry,
     * so the two can only be told apart by position or label.
     */
    public static JOS_BARLW_AspectRatio[] aspect_ratios = new JOS_BARLW_AspectRatio[]{
            new JOS_BARLW_AspectRatio(R.string.original, 1, 1),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_9_16, 9, 16),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_1_1, 1, 1),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_4_5, 4, 5),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_5_4, 5, 4),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_2_3, 2, 3),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_2, 3, 2),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4, 3, 4),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_4_3, 4, 3),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_16_9, 16, 9),
    };

    /**
     * applyColorFilterToCanvas skips index 0 ("Normal"), so choosing it leaves the canvas
     * unchanged.
     */
    public static JOS_BARLW_ColorFilter[] colorFilters = new JOS_BARLW_ColorFilter[]{
            new JOS_BARLW_ColorFilter(R.color.white, R.color.no_color_filter, "Normal"),
            new JOS_BARLW_ColorFilter(R.drawable.blue_filter, R.color.theme_color_blue, "Blue"),
            new JOS_BARLW_ColorFilter(R.drawable.green_filter, R.color.theme_color_green, "Green"),
            new JOS_BARLW_ColorFilter(R.drawable.orange_filter, R.color.theme_color_orange, "Orange"),
            new JOS_BARLW_ColorFilter(R.drawable.yellow_filter, R.color.theme_color_yellow, "Yellow"),
            new JOS_BARLW_ColorFilter(R.drawable.red_filter, R.color.theme_color_red, "Red")
    };
    public static JOS_BARLW_ColorFilter[] dateStampStates = new JOS_BARLW_ColorFilter[]{
            new JOS_BARLW_ColorFilter(R.color.white, R.drawable.none_unselect, "No"),
            new JOS_BARLW_ColorFilter(R.drawable.yellow_filter_thumb, R.drawable.yellow_unselect, "Yellow"),
            new JOS_BARLW_ColorFilter(R.drawable.orange_filter_thumb, R.drawable.oreng_unselect, "Orange")
    };

    /**
     * Indexed directly by applyGrainToCanvas. Every entry has max alpha 1.0 and uses LIGHTEN or
     * SCREEN, and both modes only brighten, so grain never darkens the picture.
     */
    public static JOS_BARLW_Filter[] grainFilters = new JOS_BARLW_Filter[]{
            new JOS_BARLW_Filter(R.drawable.noise1, 1.0d, PorterDuff.Mode.LIGHTEN, "01", false),
            new JOS_BARLW_Filter(R.drawable.grain1, 1.0d, PorterDuff.Mode.SCREEN, "02", false),
            new JOS_BARLW_Filter(R.drawable.grain2, 1.0d, PorterDuff.Mode.SCREEN, "03", false),
            new JOS_BARLW_Filter(R.drawable.grain3, 1.0d, PorterDuff.Mode.SCREEN, "04", false),
            new JOS_BARLW_Filter(R.drawable.grain4, 1.0d, PorterDuff.Mode.SCREEN, "05"),
            new JOS_BARLW_Filter(R.drawable.grain5, 1.0d, PorterDuff.Mode.SCREEN, "06"),
            new JOS_BARLW_Filter(R.drawable.grain6, 1.0d, PorterDuff.Mode.SCREEN, "07"),
            new JOS_BARLW_Filter(R.drawable.grain7, 1.0d, PorterDuff.Mode.SCREEN, "08"),
            new JOS_BARLW_Filter(R.drawable.grain8, 1.0d, PorterDuff.Mode.SCREEN, "09"),
            new JOS_BARLW_Filter(R.drawable.grain9, 1.0d, PorterDuff.Mode.SCREEN, "10"),
    };
    /**
     * Indexed directly by applyFilterToCanvas. Each entry is blended with SCREEN at a max alpha of
     * 1.0.
     */
    public static JOS_BARLW_Filter[] gudakOverlayFilters = new JOS_BARLW_Filter[]{
            new JOS_BARLW_Filter(R.drawable.bit, 1.0d, PorterDuff.Mode.SCREEN, "bit 01", false),
            new JOS_BARLW_Filter(R.drawable.bit1, 1.0d, PorterDuff.Mode.SCREEN, "bit 02", false),
            new JOS_BARLW_Filter(R.drawable.bit2, 1.0d, PorterDuff.Mode.SCREEN, "bit 03", false),
            new JOS_BARLW_Filter(R.drawable.bit3, 1.0d, PorterDuff.Mode.SCREEN, "bit 04", false),
            new JOS_BARLW_Filter(R.drawable.bit4, 1.0d, PorterDuff.Mode.SCREEN, "bit 05", false),
            new JOS_BARLW_Filter(R.drawable.bit5, 1.0d, PorterDuff.Mode.SCREEN, "bit 06"),
            new JOS_BARLW_Filter(R.drawable.bit6, 1.0d, PorterDuff.Mode.SCREEN, "bit 07"),
            new JOS_BARLW_Filter(R.drawable.bit8, 1.0d, PorterDuff.Mode.SCREEN, "bit 09"),
            new JOS_BARLW_Filter(R.drawable.bit9, 1.0d, PorterDuff.Mode.SCREEN, "bit 10"),
            new JOS_BARLW_Filter(R.drawable.bit10, 1.0d, PorterDuff.Mode.SCREEN, "bit 11"),
            new JOS_BARLW_Filter(R.drawable.bit11, 1.0d, PorterDuff.Mode.SCREEN, "bit 12"),
            new JOS_BARLW_Filter(R.drawable.bit12, 1.0d, PorterDuff.Mode.SCREEN, "bit 13"),
            new JOS_BARLW_Filter(R.drawable.bit13, 1.0d, PorterDuff.Mode.SCREEN, "bit 14"),
            new JOS_BARLW_Filter(R.drawable.bit14, 1.0d, PorterDuff.Mode.SCREEN, "bit 15"),
            new JOS_BARLW_Filter(R.drawable.bit15, 1.0d, PorterDuff.Mode.SCREEN, "bit 16"),
            new JOS_BARLW_Filter(R.drawable.bit16, 1.0d, PorterDuff.Mode.SCREEN, "bit 17"),
            new JOS_BARLW_Filter(R.drawable.bit17, 1.0d, PorterDuff.Mode.SCREEN, "bit 18"),
            new JOS_BARLW_Filter(R.drawable.bit18, 1.0d, PorterDuff.Mode.SCREEN, "bit 19"),
            new JOS_BARLW_Filter(R.drawable.bit19, 1.0d, PorterDuff.Mode.SCREEN, "bit 20"),
            new JOS_BARLW_Filter(R.drawable.bit20, 1.0d, PorterDuff.Mode.SCREEN, "bit 21"),
    };
    private static final String TAG = "JOS_BARLW_Filter Helper";
    /**
     * Glyph set chosen by getDigitBitmap when orientation is 0. Slots 0-9 hold the digits, slot 10
     * the separator glyph and slot 11 a space, and that order must match the digitIDx values in
     * getDigitBitmap.
     */
    static Integer[] beetDigits = new Integer[]{
            R.drawable.beet_digit_0,
            R.drawable.beet_digit_1,
            R.drawable.beet_digit_2,
            R.drawable.beet_digit_3,
            R.drawable.beet_digit_4,
            R.drawable.beet_digit_5,
            R.drawable.beet_digit_6,
            R.drawable.beet_digit_7,
            R.drawable.beet_digit_8,
            R.drawable.beet_digit_9,
            R.drawable.beet_digit_des,
            R.drawable.beet_digit_space
    };
    /**
     * Same slot layout as beetDigits; slot 10 holds the apostrophe glyph that getFormattedDate
     * puts before the year.
     */
    static Integer[] bitDigits = new Integer[]{
            R.drawable.bit_digit_0,
            R.drawable.bit_digit_1,
            R.drawable.bit_digit_2,
            R.drawable.bit_digit_3,
            R.drawable.bit_digit_4,
            R.drawable.bit_digit_5,
            R.drawable.bit_digit_6,
            R.drawable.bit_digit_7,
            R.drawable.bit_digit_8,
            R.drawable.bit_digit_9,
            R.drawable.bit_digit_apostrof,
            R.drawable.bit_digit_space
    };

    /**
     * Draws one gudakOverlayFilters entry over the whole canvas. An index outside the array is
     * logged and nothing is drawn.
     */
    public static void applyFilterToCanvas(Canvas canvas, Integer filterIndex, float alpha, Context context) {
        applySomeFilterToCanvas(canvas, filterIndex, alpha, context, gudakOverlayFilters);
    }

    public static void applyGrainToCanvas(Canvas canvas, Integer filterIndex, float alpha, Context context) {
        applySomeFilterToCanvas(canvas, filterIndex, alpha, context, grainFilters);
    }

    /**
     * The bounds check runs first, so an out-of-range index never decodes a resource.
     */
    private static void applySomeFilterToCanvas(Canvas canvas, Integer filterIndex, float alpha, Context context, JOS_BARLW_Filter[] filters) {
        JOS_BARLW_Filter filter;
        if (filterIndex < 0 || filterIndex >= filters.length) {
            Log.i("JOS_BARLW_FilterHelper", "JOS_BARLW_Filter Out of bounds " + filterIndex);
            return;
        }
        filter = filters[filterIndex];
        Bitmap filterBitmap = BitmapFactory.decodeResource(context.getResources(), filter.getId());
        Paint paint = new Paint();
        // The final alpha is maxAlpha × alpha × 255, cut to an int. For example, 1.0 × 0.5 × 255 =
        // 127.5, which becomes 127.
        paint.setAlpha((int) (filter.getMaxAlpha() * alpha * 255.0d));
        paint.setXfermode(new PorterDuffXfermode(filter.getMode()));
        // A null source rect with a destination rect the size of the canvas stretches the overlay
        // to fill it, whatever the overlay's own aspect ratio.
        canvas.drawBitmap(filterBitmap, null, new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), paint);
        // The overlay is decoded fresh on every call, so it is recycled right after drawing.
        filterBitmap.recycle();
    }

    /**
     * Builds the preview list. Entry 0 is "Normal" with a real thumbnail; the entries after it
     * carry no bitmap, so list position i+1 corresponds to filters[i].
     */
    public static List<JOS_BARLW_PreviewFilter> getProcessedPictureList(Context context, Bitmap originalPicture, int rotateDegree, JOS_BARLW_Filter[] filters) {
        List<JOS_BARLW_PreviewFilter> rv = new ArrayList<>();
        // The thumbnail is 100 px wide and its height is scaled with integer division. For
        // example, 4000×3000 becomes 100×75.
        Bitmap thumbnail = Bitmap.createScaledBitmap(originalPicture, 100, (originalPicture.getHeight() * 100) / originalPicture.getWidth(), false);
        if (rotateDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDegree);
            // Rotation runs after scaling, so a 90-degree turn of a 100×75 thumbnail gives 75×100.
            Bitmap rotatedThumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, false);
            // The unrotated thumbnail is no longer referenced once replaced, so it is recycled.
            thumbnail.recycle();
            thumbnail = rotatedThumbnail;
        }
        rv.add(new JOS_BARLW_PreviewFilter(thumbnail, "Normal", false));
        for (int i = 0; i < filters.length; i++) {
            rv.add(new JOS_BARLW_PreviewFilter(null, filters[i]));
        }
        return rv;
    }

    /**
     * The original is drawn onto a new ARGB_8888 bitmap, so it is never drawn on. Index 1 shows
     * overlay 0 at half strength. Index 0 becomes -1, which fails the bounds check, so the result
     * is a plain copy.
     */
    public static Bitmap getFilterPreview(Context context, JOS_BARLW_PreviewFilter previewFilter, Integer index, Bitmap originalPicture) {
        Bitmap currentPicture = Bitmap.createBitmap(originalPicture.getWidth(), originalPicture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(currentPicture);
        canvas.drawBitmap(originalPicture, 0.0f, 0.0f, null);
        applyFilterToCanvas(canvas, index - 1, 0.5f, context);
        return currentPicture;
    }

    /**
     * Works like getFilterPreview but draws grainFilters. Index 0 again yields an unfiltered copy.
     */
    public static Bitmap getGrainPreview(Context context, JOS_BARLW_PreviewFilter previewFilter, Integer index, Bitmap originalPicture) {
        Bitmap currentPicture = Bitmap.createBitmap(originalPicture.getWidth(), originalPicture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(currentPicture);
        canvas.drawBitmap(originalPicture, 0.0f, 0.0f, null);
        applyGrainToCanvas(canvas, index - 1, 0.5f, context);
        return currentPicture;
    }

    /**
     * Expects three space-separated parts in year, month, day order, as produced by addDateStamp.
     * It reorders them for the chosen format and puts an apostrophe before the year. For example,
     * "MM dd yy" gives "month day 'year". An unknown format returns the input as it is, with no
     * apostrophe.
     */
    private static String getFormattedDate(String date) {
        String[] dates = date.split("\\s+");
        String year = dates[0];
        String month = dates[1];
        String day = dates[2];
        if (JOS_BARLW_Settings.getDateStampFormat().equals("yy MM dd")) {
            return "'" + year + " " + month + " " + day;
        } else if (JOS_BARLW_Settings.getDateStampFormat().equals("MM dd yy")) {
            return month + " " + day + " '" + year;
        } else if (JOS_BARLW_Settings.getDateStampFormat().equals("dd MM yy")) {
            return day + " " + month + " '" + year;
        } else {
            return date;
        }
    }

    /**
     * Does nothing unless the date stamp setting is on.
     */
    public static void addDateStamp(Context context, Canvas canvas, Integer pictureWidth, Integer pictureHeight, Integer dateStampIndex) {
        if (JOS_BARLW_Settings.getDateStampActive()) {
            // The date is always formatted as "yy MM dd" first, because getFormattedDate splits it
            // into parts in that order.
            SimpleDateFormat dateformat = new SimpleDateFormat("yy MM dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Integer year = JOS_BARLW_Settings.getDateStampYear();
            // A stored year of 0 means "use the current year"; only the year is replaced.
            if (year != 0) {
                calendar.set(Calendar.YEAR, year);
            }
            // Only the two-digit year is kept, so a stored year changes just those two digits.
            String date = dateformat.format(calendar.getTime());
            String formattedDate = getFormattedDate(date);
            int direction = 1;
            boolean dateOnPictureBottom = JOS_BARLW_Settings.getDateStampAtBottom();
            // Stamp 1 selects the beet glyph set (direction 0); every other stamp uses the bit set.
            if (dateStampIndex == 1) {
                direction = 0;
            }
            createDateStampBitmap(formattedDate, context, canvas, pictureWidth, pictureHeight, dateOnPictureBottom, direction);
        }
    }

    /**
     * The stamp's right edge starts at 88% of the width and its baseline at 89% of the height.
     * Each glyph is 3.5% of the longer side tall, and its width follows the glyph's own aspect
     * ratio. For a 4000×3000 picture this gives x 3520, baseline 2670 and glyphs 140 px tall.
     */
    private static void createDateStampBitmap(String bitmapstring, Context context, Canvas canvas, float pictureWidth, float pictureheight, Boolean dateOnBottom, Integer direction) {
        char[] chars = bitmapstring.toCharArray();
        float startXpos = pictureWidth - (pictureWidth * 0.12f);
        float startYpos = pictureheight - (pictureheight * 0.11f);
        float biggerSide = Math.max(pictureheight, pictureWidth);
        Paint paint = new Paint();
        Xfermode filter = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        paint.setAlpha(255);
        paint.setXfermode(filter);
        if (dateOnBottom.booleanValue()) {
            // Digits are drawn right to left, ending at the bottom right corner
            for (int i = chars.length - 1; i >= 0; i--) {
                Bitmap digitBitmap = BitmapFactory.decodeResource(context.getResources(), getDigitBitmap(String.valueOf(chars[i]), direction));
                float sizeY = biggerSide * 0.035f;
                // For a 50×100 glyph on that picture the width is 0.5 × 140 = 70 px. startXpos
                // moves left by that amount before the draw, so each glyph's right edge meets the
                // left edge of the glyph drawn before it.
                float xdiff = ((float) digitBitmap.getWidth() / digitBitmap.getHeight()) * sizeY;
                startXpos -= xdiff;
                canvas.drawBitmap(digitBitmap, null, new RectF(startXpos, startYpos - sizeY, xdiff + startXpos, startYpos), paint);
                digitBitmap.recycle();
            }
            return;
        }
        // Otherwise the stamp runs along the side, drawn on a canvas rotated by 90 degrees
        float rotatedXpos = pictureheight - (0.12f * pictureheight);
        // After rotate(90) about the origin, a point (x, y) lands at device (-y, x). The negative
        // Y therefore puts the glyph column about 11% of the width in from the left edge, and X
        // runs down the picture, ending at 88% of the height.
        float rotatedYpos = -(pictureWidth * 0.11f);
        // save/restore keeps the rotation from affecting any later drawing on the same canvas.
        canvas.save();
        canvas.rotate(90.0f, 0.0f, 0.0f);
        for (int i = chars.length - 1; i >= 0; i--) {
            Bitmap digitBitmap = BitmapFactory.decodeResource(context.getResources(), getDigitBitmap(String.valueOf(chars[i]), direction));
            float sizeY = biggerSide * 0.035f;
            float xdiff = ((float) digitBitmap.getWidth() / digitBitmap.getHeight()) * sizeY;
            rotatedXpos -= xdiff;
            canvas.drawBitmap(digitBitmap, null, new RectF(rotatedXpos, rotatedYpos - sizeY, xdiff + rotatedXpos, rotatedYpos), paint);
            digitBitmap.recycle();
        }
        canvas.restore();
    }

    /**
     * Maps one character to a slot: digits go to 0-9, an apostrophe to 10, and anything else,
     * including a space, to 11. Orientation 0 picks the beet set; any other value picks the bit
     * set.
     */
    public static int getDigitBitmap(String digit, Integer orientation) {
        int digitIDx;
        if (digit.equals("0")) {
            digitIDx = 0;
        } else if (digit.equals("1")) {
            digitIDx = 1;
        } else if (digit.equals("2")) {
            digitIDx = 2;
        } else if (digit.equals("3")) {
            digitIDx = 3;
        } else if (digit.equals("4")) {
            digitIDx = 4;
        } else if (digit.equals("5")) {
            digitIDx = 5;
        } else if (digit.equals("6")) {
            digitIDx = 6;
        } else if (digit.equals("7")) {
            digitIDx = 7;
        } else if (digit.equals("8")) {
            digitIDx = 8;
        } else if (digit.equals("9")) {
            digitIDx = 9;
        } else if (digit.equals("'")) {
            digitIDx = 10;
        } else {
            digitIDx = 11;
        }
        if (orientation == 0) {
            return beetDigits[digitIDx];
        }
        return bitDigits[digitIDx];
    }

    /**
     * The rotation is skipped for multiples of 360. The mirror is concatenated after the rotation,
     * so it flips the already rotated image horizontally.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap originalBitmap, boolean mirror) {
        Matrix mat = new Matrix();
        if (degree % 360 != 0) {
            mat.postRotate(degree);
        }
        if (mirror) {
            Matrix mirrorMat = new Matrix();
            // A scale of -1 on x mirrors about the y axis. createBitmap shifts the mapped bounds
            // back to the origin, so the result is not pushed off-screen.
            mirrorMat.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            mat.postConcat(mirrorMat);
        }
        Bitmap resized = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), mat, true);
        // createBitmap can return the input object itself when nothing changes, so the input is
        // recycled only when a new bitmap came back.
        if (originalBitmap != resized) {
            originalBitmap.recycle();
        }
        return resized;
    }

    /**
     * Only indexes above 0 draw anything. The tint is blended with OVERLAY at colorFilterAlpha ×
     * 0.8 × 255. For example, 0.5 gives an alpha of 102.
     */
    public static void applyColorFilterToCanvas(Canvas canvas, Integer colorFilterIndex, Float colorFilterAlpha, Context context) {
        if (colorFilterIndex > 0) {
            Xfermode filterMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
            Paint paint = new Paint();
            paint.setXfermode(filterMode);
            paint.setAlpha((int) ((colorFilterAlpha * 0.8f) * 255.0f));
            canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), colorFilters[colorFilterIndex].getResId()), null, new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), paint);
        }
    }

    /**
     * Returns a value in [0.2, 0.6): 0.4 × a value in [0, 1), plus 0.2.
     */
    public static float getRandomGudakColorAlpha() {
        return (0.4f * new Random().nextFloat()) + 0.2f;
    }

    public static float getRandomHujiColorAlpha() {
        return (0.4f * new Random().nextFloat()) + 0.2f;
    }

    /**
     * With firstEffect the picture bitmap is handed over as it is. Otherwise a mutable copy is
     * made, so the renderer works on its own bitmap. The result is drawn stretched to fill the
     * canvas.
     */
    public static void addEffect3d(Context context, Canvas canvas, int widthOfScreen, int heightOfScreen, Integer selectedOptionIndex, Bitmap pictureBitmap, boolean firstEffect) {
        Bitmap bitmap = firstEffect ? pictureBitmap : pictureBitmap.copy(pictureBitmap.getConfig(), true);
        Bitmap bitmapWithEffect = useChromaticAberrationFilter(context, bitmap, selectedOptionIndex);
        canvas.drawBitmap(bitmapWithEffect, null, new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), null);
        // The result is recycled only when it is a different object from the caller's picture.
        if (bitmapWithEffect != pictureBitmap) {
            bitmapWithEffect.recycle();
        }
    }

    /**
     * Renders the bitmap offscreen at its own size through the custom renderer, reads the pixels
     * back and destroys the buffer before checking the size. A result of any other size throws
     * instead of being returned.
     */
    private static Bitmap useChromaticAberrationFilter(Context context, Bitmap originalBitmap, Integer selectedOptionIndex) {
        int targetwidth = originalBitmap.getWidth();
        int targetHeight = originalBitmap.getHeight();
        PixelBuffer pixelBuffer = new PixelBuffer(targetwidth, targetHeight);
        pixelBuffer.setRenderer(new JOS_BARLW_CustomOpenGLRenderer(context, originalBitmap, selectedOptionIndex));
        Bitmap bitmap = pixelBuffer.getBitmap();
        pixelBuffer.destroy();
        if (bitmap.getWidth() == targetwidth && bitmap.getHeight() == targetHeight) {
            return bitmap;
        }
        throw new RuntimeException("wrong result sizes");
    }

    /**
     * Channel offsets grow with the width and with selectedOptionIndex/15. With width 1500 and
     * index 15, red is -4 and green 3 (both cut toward zero), and blue is 9.
     */
    public static void createChromaticAberrationWithColorMatrix(Context context, Bitmap bitmap, Canvas canvas, Integer selectedOptionIndex) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int redChromatic = -(int) (width * 0.003d * selectedOptionIndex / 15.0d);
        int greenChromatic = (int) (width * 0.002d * selectedOptionIndex / 15.0d);
        int blueChromatic = (int) (width * 0.006d * selectedOptionIndex / 15.0d);
        Paint chromaticPaint = chromaticAberrationPaint();
        chromaticPaint.setColorFilter(redColorMatrixFilter());
        // Each rect starts at -c/2 and ends at c plus the width or height, so a positive offset
        // enlarges and shifts the channel while red's negative one shrinks it. Both axes use the
        // width-based value.
        canvas.drawBitmap(bitmap, null, new RectF(-redChromatic / 2, -redChromatic / 2, redChromatic + width, redChromatic + height), chromaticPaint);
        chromaticPaint.setColorFilter(greenColorMatrixFilter());
        canvas.drawBitmap(bitmap, null, new RectF(-greenChromatic / 2, -greenChromatic / 2, greenChromatic + width, greenChromatic + height), chromaticPaint);
        chromaticPaint.setColorFilter(blueColorMatrixFilter());
        canvas.drawBitmap(bitmap, null, new RectF(-blueChromatic / 2, -blueChromatic / 2, blueChromatic + width, blueChromatic + height), chromaticPaint);
    }

    private static ColorMatrixColorFilter redColorMatrixFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // The 4×5 matrix keeps only the red input in the red output and passes alpha through;
        // green and blue become 0. The green and blue filters below follow the same pattern for
        // their own channel.
        colorMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    private static ColorMatrixColorFilter greenColorMatrixFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    private static ColorMatrixColorFilter blueColorMatrixFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    private static Paint chromaticAberrationPaint() {
        // LIGHTEN keeps the larger value per channel, so the three single-channel draws together
        // rebuild full colour where they overlap.
        Xfermode filter = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        Paint paint = new Paint();
        paint.setXfermode(filter);
        paint.setAlpha(255);
        return paint;
    }

    /**
     * When either side exceeds maxsize, the longer side is scaled to maxsize and the aspect ratio
     * is kept. For example, 4000×3000 with a maxsize of 2048 gives a factor of 0.512 and a
     * 2048×1536 result. Smaller inputs are returned as the same object.
     */
    public static Bitmap scaleImageWithMaxSize(Bitmap originalBitmap, float maxsize) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        if (width > maxsize || height > maxsize) {
            float scaleFactor = height > width ? maxsize / height : maxsize / width;
            Log.i(TAG, "LowResScaleFactor " + scaleFactor);
            int scaledwith = (int) (width * scaleFactor);
            int scaledheight = (int) (height * scaleFactor);
            Log.i(TAG, "Scaled width:" + scaledwith + " heigh: " + scaledheight);
            return Bitmap.createScaledBitmap(originalBitmap, scaledwith, scaledheight, false);
        }
        return originalBitmap;
    }
}
