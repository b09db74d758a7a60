package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Shared test helpers: photo files, waiting for background work, settings cache and a media
 * store stand-in.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Writes a JPEG whose grey rises from left to right, so blends and shifts change its pixels.
     */
    static File writePhoto(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int x = 0; x < width; x++) {
            int grey = 40 + 160 * x / width;
            paint.setColor(Color.rgb(grey, grey, grey));
            canvas.drawRect(x, 0, x + 1, height, paint);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Background tasks run on real threads: idles the main looper until the condition holds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * After the host's layout, the view takes room on screen.
     */
    static void assertHasSize(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * As on a device, Pictures lies inside external storage, where the FileProvider's
     * external-path looks (Robolectric keeps them apart); FileProvider's per-process root cache
     * must not hold an earlier test's folders.
     */
    static void deviceStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Stands in another app's activity (camera, share target, store) that answers the filter.
     */
    static void standInActivity(IntentFilter filter) throws Exception {
        ComponentName component = new ComponentName("stand.in", "stand.in.Activity" + filter.getAction(0).hashCode());
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * Forgets the values JOS_BARLW_Settings cached, as a new process would.
     */
    static void clearSettingsCache() throws Exception {
        for (Field field : JOS_BARLW_Settings.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Registers the media store stand-in for authority "media".
     */
    static MediaStore installMediaStore() {
        return Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    /**
     * The host's media store, stood in by one SQLite table of images.
     */
    public static class MediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        void addImage(File file, String bucketId, String bucketName, long dateTaken) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("bucket_id", bucketId);
            values.put("bucket_display_name", bucketName);
            values.put("datetaken", dateTaken);
            db.insert("images", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("images", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("images", values, selection, selectionArgs);
        }
    }

    /**
     * Robolectric's own MediaStore.Images.Media.getBitmap answers a blank 100x100 bitmap in native
     * graphics mode; this runs the framework's real decoding, as the host does. Named in
     * robolectric.properties.
     */
    @Implements(android.provider.MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(Media.class).getBitmap(resolver, uri);
        }
    }

    @ForType(android.provider.MediaStore.Images.Media.class)
    interface Media {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }
}
