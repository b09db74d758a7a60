/*
 * Shows one saved image, the static JOS_BARLW_FileUtils.filesave, full screen with back, share and
 * delete buttons, a banner ad and an interstitial ad. onCreate reads filesave directly, so it must
 * be set before this activity starts. Back, delete and the system back key each clear filesave to
 * null, then start another activity as the root of a new task. Share and delete each try to show
 * the interstitial once their own work is done. onPause destroys the interstitial and onResume
 * loads a new one, with isPause linking the two.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class JOS_BARLW_PlayAnimation2 extends Activity {
    ArrayList<String> arrFiles = new ArrayList<>();
    ImageView back;
    ImageView btnDel;
    ImageView img;
    ImageLoader imgLoader;
    LinearLayout llimg;
    LinearLayout llvid;
    Handler mHandler;
    ImageView next;
    ProgressDialog progressDialog;
    ImageView play;
    ImageView prew;
    TextView prog;
    SeekBar seekBar;
    ImageView share;
    TextView total;
    VideoView videoView;

    /**
     * Set in onPause and cleared in onResume. It decides whether onResume must reload the
     * destroyed interstitial, and it stops show() being called while the activity is paused.
     */
    private boolean isPause = false;

    private InterstitialAd interstitialAd;

    private AdView adView;

    /**
     * Must run after setContentView, because banner_container is looked up in the inflated layout.
     * The banner is 50 dp high, with its unit id read from R.string.banner.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Each call replaces interstitialAd with a new instance and starts loading it. Every listener
     * callback is empty, so nothing here reacts to load success or failure.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.intertial));
        // Set the listener to use the callbacks below
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onPause() {
        // The interstitial is destroyed here, so the flag records that onResume must load a fresh
        // one. Returning from the share chooser, for example, pauses and then resumes, which
        // reloads the ad.
        isPause = true;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the flag is still false, so the first resume does not load a second ad on
        // top of the one onCreate started.
        if (isPause) {
            loadInterstitial();
        }
        isPause = false;
    }

    /**
     * While the video plays, it sets the seek bar range to the duration and its progress to the
     * current position, updates both time labels, and reposts itself every 100 ms. Once playback
     * stops or videoView is null, it stops rescheduling itself.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                seekBar.setMax(videoView.getDuration());
                int videoposition = videoView.getCurrentPosition();
                seekBar.setProgress(videoposition);
                total.setText("" + formatTimeUnit(videoView.getDuration()));
                try {
                    prog.setText("" + formatTimeUnit(videoposition));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                mHandler.postDelayed(seekrunnable, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        loadInterstitial();
        super.onCreate(bundle);
        setContentView(R.layout.jos_barlw_activity_playanimatio2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.progressDialog = new ProgressDialog(this);
        initImageLoader();
        initBannerAd();
        this.img = findViewById(R.id.img);
        this.btnDel = findViewById(R.id.delete);
        this.share = findViewById(R.id.share);
        this.back = findViewById(R.id.back);

        // Each button scales an 85 px design size from a 1080x1920 reference screen, using integer
        // math. On a 720x1280 display that is 61200/1080 = 56 by 108800/1920 = 56 px.
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 85 / 1080, getResources().getDisplayMetrics().heightPixels * 85 / 1920);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.leftMargin = 30;
        back.setLayoutParams(backParams);

        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 85 / 1080, getResources().getDisplayMetrics().heightPixels * 85 / 1920);

        shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareParams.rightMargin = 30;
        share.setLayoutParams(shareParams);

        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 85 / 1080, getResources().getDisplayMetrics().heightPixels * 85 / 1920);
        deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF uses share's id, so the delete button sits just to the left of share.
        deleteParams.addRule(RelativeLayout.LEFT_OF, share.getId());
        deleteParams.rightMargin = 20;
        btnDel.setLayoutParams(deleteParams);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JOS_BARLW_PlayAnimation2.this.finish();
                // Clearing the shared file marks that no saved image is pending. CLEAR_TASK with
                // NEW_TASK makes the first activity the root of a fresh task and drops everything
                // below it.
                JOS_BARLW_FileUtils.filesave = null;
                Intent intent = new Intent(JOS_BARLW_PlayAnimation2.this.getApplicationContext(), JOS_BARLW_FirstActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        this.mHandler = new Handler();
        // The File's path is appended with no space after "in". Uri.fromFile reads filesave
        // straight away, so it must already be set.
        Toast.makeText(getApplicationContext(), "Your file saved in" + JOS_BARLW_FileUtils.filesave, Toast.LENGTH_SHORT).show();
        this.img.setImageURI(Uri.fromFile(JOS_BARLW_FileUtils.filesave));
        this.share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The receiving app needs this grant to open the content URI. getUriForFile throws
                // IllegalArgumentException if no FileProvider is registered under packageName +
                // ".fileProvider", or if the file lies outside that provider's configured paths.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", JOS_BARLW_FileUtils.filesave);

                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                try {
                    // Any exception from show() is swallowed so sharing still completes even if
                    // the ad never loaded.
                    if (!isPause) {
                        interstitialAd.show();
                    }
                } catch (Exception ignored) {
                }


            }
        });
        this.btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JOS_BARLW_PlayAnimation2.this.deleteTmpFile();
                try {
                    if (!isPause) {
                        interstitialAd.show();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Gives whole minutes and the seconds left over, each padded to two digits. For 75000 ms,
     * toMinutes is 1 and toSeconds is 75 - 60 = 15, giving "01:15". Minutes are not capped, so
     * 6,000,000 ms gives "100:00".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {

        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds), TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));

    }

    /**
     * filesave must be non-null, since delete() is called on it directly. Whether or not the file
     * is deleted, filesave is cleared and the app returns to the first activity in a new task.
     */
    public void deleteTmpFile() {
        File file = JOS_BARLW_FileUtils.filesave;
        // The MediaStore row is removed and the toast shown only when the file was deleted. The
        // navigation happens either way.
        if (file.delete()) {
            deleteFileFromMediaStore(getContentResolver(), file);
            Toast.makeText(getApplicationContext(), "Delete Successfully..", Toast.LENGTH_SHORT).show();
        }
        JOS_BARLW_FileUtils.filesave = null;

        finish();
        Intent intent = new Intent(this, JOS_BARLW_FirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The MediaStore row whose DATA column matches the canonical path is deleted first. If no row
     * matched and the absolute path differs (canonical form resolves symlinks and "." or ".."
     * parts), the absolute path is tried. If canonicalization throws, both paths are equal, so
     * only one delete query runs.
     */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    /**
     * Initialises the ImageLoader singleton, with memory and disk caching, and resets each view
     * before a new image loads into it.
     */
    private void initImageLoader() {
        this.imgLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
        this.imgLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        // The base call already finishes the activity. Afterwards filesave is cleared and the
        // rating activity is started as the root of a new task.
        super.onBackPressed();
        JOS_BARLW_FileUtils.filesave = null;
        finish();
        Intent intent = new Intent(getApplicationContext(), RateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
