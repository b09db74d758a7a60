package com.valvilio.camera1900retrocameravintagecamerafilter.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_Album;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Saving photos and reading the device's photos from the media store.
 */
public class JOS_BARLW_FileUtils {

    /**
     * The photo saved last by the editor; JOS_BARLW_PlayAnimation2 shows it.
     */
    public static File filesave;

    /**
     * EXIF tags of the source photo that a crop keeps: date, camera and place.
     */
    private static final String[] COPIED_EXIF_TAGS = new String[]{
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP
    };

    /**
     * Writes the bitmap as name.jpg into Pictures/app_name when gallery is true, else into the
     * cache folder.
     */
    public static File saveFile(Context context, String name, Bitmap bitmap, boolean gallery) {
        File dir = gallery ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name)) : context.getCacheDir();
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Lets the media scanner add the saved file to the media store.
     */
    public static void savePhoto(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Stamps the save time; the editor has no location to add.
     */
    public static void addMetadata(File file, Context context, Location location) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
        exif.saveAttributes();
    }

    /**
     * Orientation and size are left out: the saved crop is already upright and has its own size.
     */
    public static void copyExif(ExifInterface from, File to) throws IOException {
        ExifInterface exif = new ExifInterface(to.getAbsolutePath());
        for (String tag : COPIED_EXIF_TAGS) {
            if (from.getAttribute(tag) != null) {
                exif.setAttribute(tag, from.getAttribute(tag));
            }
        }
        exif.saveAttributes();
    }

    /**
     * File paths of all photos in the media store, newest first.
     */
    public static List<String> getAllShownImagesPath(Activity activity) {
        return getImagePaths(activity, null, null);
    }

    public static List<String> getAllPhotosInAlbum(Activity activity, String bucketId) {
        return getImagePaths(activity, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId});
    }

    private static List<String> getImagePaths(Activity activity, String selection, String[] selectionArgs) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * One album per bucket, in the order of their newest photos; that photo is the cover.
     */
    public static List<JOS_BARLW_Album> getAlbumsList(Activity activity) {
        LinkedHashMap<String, JOS_BARLW_Album> albums = new LinkedHashMap<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                JOS_BARLW_Album album = albums.get(bucketId);
                if (album == null) {
                    album = new JOS_BARLW_Album();
                    album.setId(bucketId);
                    album.setName(cursor.getString(2));
                    album.setCoverUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                    albums.put(bucketId, album);
                }
                album.countOneMorePicture();
            }
            cursor.close();
        }
        return new ArrayList<>(albums.values());
    }
}
