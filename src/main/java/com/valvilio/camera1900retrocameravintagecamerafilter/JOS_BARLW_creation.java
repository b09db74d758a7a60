/*
 * Shows a grid of the JPG and PNG images saved in the public Pictures folder under the app's name,
 * together with a banner ad. onCreate sets up the layout, the ad, the shared image loader and the
 * temp photo file, then starts LoadImageList. That task collects file paths on a background thread
 * into the static imgList; back on the main thread it reverses them and hands them, with
 * imgLoader, to the grid adapter. The back button and the system back key both close this screen
 * and restart the first activity as a fresh task.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class JOS_BARLW_creation extends Activity {
    /**
     * Rebuilt from scratch on every LoadImageList run and handed to the adapter in reversed order;
     * being static, it is shared by all instances of this screen.
     */
    public static ArrayList<String> imgList;

    /**
     * Picked in onCreate: the external storage root when it is mounted, otherwise the app's
     * private files directory.
     */
    public static File mFileTemp;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    Bitmap OrientationImage;
    private AdView adView;

    PopupWindow pwindo;
    Context ctx;
    ImageView Gallery, StartPIP, camera, startInsta, btnBack;
    ImageView btn_editor3Dframe, btn_editorArt;
    GridView lvImageList;
    LinearLayout llEditor, ll_addlayout;
    Uri selectedImageUri;
    ImageLoader imageLoader;
    /**
     * Needs setContentView first, since it looks up banner_container; the placement id comes from
     * the banner string resource, and loading starts as soon as the view is attached.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jos_barlw_activity_creation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initBannerAd();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before LoadImageList finishes, because onPostExecute passes imgLoader to the
        // adapter.
        initImageLoader();
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        ctx = this;

        lvImageList = findViewById(R.id.lvImageList);
        btnBack = findViewById(R.id.back);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // scale the back button from a 1080x1920 reference layout
        int buttonWidth = displayMetrics.widthPixels * 85 / 1080;
        int buttonHeight = displayMetrics.heightPixels * 85 / 1920;
        // Example: on a 720 x 1280 screen the sides are 720*85/1080 and 1280*85/1920, which
        // integer division truncates to 56 px each.
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 30 px margin is in raw pixels and, unlike the size, is not scaled to the screen.
        backParams.leftMargin = 30;
        btnBack.setLayoutParams(backParams);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        new LoadImageList().execute();

    }

    /**
     * getPackageInfo throws when the package is not installed; any exception is treated as not
     * found.
     */
    private boolean checkPackageExist(String packagename) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    class LoadImageList extends AsyncTask<Void, Void, Boolean> {
        Cursor ecursor = null;
        JOS_BARLW_SaveGallaryAlbumAdapter imageadapter;
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {

            // Skips the dialog if the activity is already finishing; pd then stays null, which
            // onPostExecute checks before dismissing.
            if (!isFinishing()) {
                pd = new ProgressDialog(ctx);
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                // The back key cannot cancel the dialog, but a tap outside it can, which leaves
                // the grid empty until loading ends.
                pd.setCanceledOnTouchOutside(true);
                pd.show();

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            imgList = new ArrayList<>();
            // The folder is Pictures/<app_name string>; if it does not exist, the list stays empty
            // and the grid shows nothing.
            File applicationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));
            if (applicationDirectory.exists()) {
                String[] fileNames = applicationDirectory.list();
                // list() answers null when the folder cannot be read.
                for (String fileName : fileNames != null ? fileNames : new String[0]) {
                    File file = new File(applicationDirectory.getPath() + "/" + fileName);
                    // Suffix tests are case sensitive and include no dot, so photo.JPG is skipped
                    // while any name ending in jpg or png is taken; a name cannot match both
                    // tests, so no path is added twice.
                    if (file.getName().endsWith("jpg")) {
                        imgList.add(file.getPath());
                    }
                    if (file.getName().endsWith("png")) {
                        imgList.add(file.getPath());
                    }
                }
            }


            // onPostExecute ignores this result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // File.list gives no order guarantee, so the reversal only flips whatever order the
            // file system returned.
            Collections.reverse(imgList);
            imageadapter = new JOS_BARLW_SaveGallaryAlbumAdapter(JOS_BARLW_creation.this, imgList, imgLoader);
            lvImageList.setAdapter(imageadapter);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TASK with NEW_TASK removes every activity in the task before the first activity
        // starts, so back from there leaves the app instead of returning here.
        finish();
        Intent i = new Intent(getApplicationContext(), JOS_BARLW_FirstActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onStop() {
        // Drops the keep-screen-on flag set in onCreate once the screen is hidden; onDestroy
        // clears it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
        // Clears both caches of the shared ImageLoader singleton, so thumbnails are decoded again
        // from the files next time.
        if (imgLoader != null) {
            imgLoader.clearDiscCache();
            imgLoader.clearMemoryCache();
        }
    }

    ImageLoader imgLoader;

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4
     * for ARGB_8888) and faded in over 400 ms; WeakMemoryCache lets the garbage collector reclaim
     * cached bitmaps that nothing else still references.
     */
    private void initImageLoader() {
        Log.d("test", "init image loader");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration imgconfig = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(imgconfig);
    }

    class ViewHolder2 {
        ImageView ivVideoThumb;
        RelativeLayout ll;
    }
}
