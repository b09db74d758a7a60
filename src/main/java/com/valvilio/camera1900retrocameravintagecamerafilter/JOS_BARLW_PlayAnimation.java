/*
 * Full-screen viewer that pages through the image files in JOS_BARLW_creation.imgList, starting at
 * JOS_BARLW_SaveGallaryAlbumAdapter.displayPosition. onCreate sizes the toolbar icons from the
 * screen, sets up the shared ImageLoader, the pager adapter and the share, delete and back
 * buttons. The adapter reads paths from filePaths by page index, and share and delete act on the
 * file of the current page. A banner ad loads once; an interstitial is loaded in onCreate,
 * destroyed in onPause, reloaded in onResume and shown after share or delete while not paused. A
 * video view with a seek bar and polling runnables is set up but kept hidden.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class JOS_BARLW_PlayAnimation extends Activity {
    ViewPager mViewPager;

    ImageView img,btnDel,btnDel1,share,share1,back;
    ImageLoader imgLoader;
    VideoView videoView;
    CustomPagerAdapter mCustomPagerAdapter;
    ArrayList<String> arrFiles = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * True between onPause and the next onResume; interstitials are shown only while it is false.
     */
    private boolean isPause = false;
    LinearLayout llimgvid,llimg,llvid;
    ImageView play,prew,next;
    SeekBar seekBar;
    TextView total,prog;
    /**
     * Created in onCreate; both polling runnables post themselves back through it every 100 ms.
     */
    Handler mHandler;

    /**
     * Creates a 50 dp high banner with the placement id from R.string.banner, adds it to
     * banner_container and loads it; setContentView must run first so the container can be found.
     */
    private void initBannerAd() {




        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);

        adContainer.addView(adView);

        adView.loadAd();


    }

    /**
     * Each call creates a new interstitial with the id from R.string.intertial and starts loading
     * it. Every listener callback is empty, and the click handlers call show without checking
     * readiness and ignore any exception it throws.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.intertial));


        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback


            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });



        interstitialAd.loadAd();
    }
    /**
     * The interstitial is destroyed on every pause, and onResume loads a new one.
     */
    @Override
    protected void onPause() {
        isPause = true;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already loaded an ad, so only a resume that follows a pause loads a replacement
        // for the one destroyed there.
        if (isPause) {
            loadInterstitial();
        }
        isPause = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        loadInterstitial();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jos_barlw_jmsotyams_activity_playanimatio);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initBannerAd();

        initImageLoader();

        mViewPager = findViewById(R.id.pager);
        videoView = findViewById(R.id.grid);
        img = findViewById(R.id.img);
        btnDel = findViewById(R.id.delete);
        share = findViewById(R.id.share);

        back = findViewById(R.id.back);

        //back

        int backIconWidth = getResources().getDisplayMetrics().widthPixels * 85 / 1080;
        // Icon sizes scale an 85 pixel icon on a 1080 x 1920 reference screen, multiplying before
        // the integer division to keep precision; on a 720 x 1280 screen, 720*85/1080 and
        // 1280*85/1920 both give 56 pixels.
        int backIconHeight = getResources().getDisplayMetrics().heightPixels * 85 / 1920;
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(backIconWidth,backIconHeight);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.leftMargin = 30;
        back.setLayoutParams(backParams);

        int shareIconWidth = getResources().getDisplayMetrics().widthPixels * 85 / 1080;
        int shareIconHeight = getResources().getDisplayMetrics().heightPixels * 85 / 1920;
        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(shareIconWidth,shareIconHeight);
        shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareParams.rightMargin = 30;
        share.setLayoutParams(shareParams);

        int deleteIconWidth = getResources().getDisplayMetrics().widthPixels * 85 / 1080;
        int deleteIconHeight = getResources().getDisplayMetrics().heightPixels * 85 / 1920;
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(deleteIconWidth,deleteIconHeight);
        deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF with the share icon's id places delete directly left of share, 20 pixels away;
        // this relies on share having an id from the layout.
        deleteParams.addRule(RelativeLayout.LEFT_OF,share.getId());
        deleteParams.rightMargin = 20;

        btnDel.setLayoutParams(deleteParams);

        // A touch on the video shows llvid and posts hiding it two seconds later; returning false
        // leaves the event to the view's other handling.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                llvid.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llvid.setVisibility(View.GONE);
                    }
                }, 2000);
                return false;
            }

        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the creation list in a cleared task.
                Intent i=new Intent(getApplicationContext(),JOS_BARLW_creation.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        });

        mHandler = new Handler();

        // Only the pager is shown; the video view stays gone.
        mViewPager.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        // initImageLoader must already have run, since displayImage needs the configured loader.
        imgLoader.displayImage("file://" + JOS_BARLW_SaveGallaryAlbumAdapter.selectedFile, img);
        // Takes the same list object as JOS_BARLW_creation.imgList rather than a copy, so the
        // pager count and every index lookup follow that shared list.
        filePaths = JOS_BARLW_creation.imgList;




        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // The start page is set after the adapter so the pages exist; an index outside the list is
        // clamped by the ViewPager.
        mViewPager.setCurrentItem(JOS_BARLW_SaveGallaryAlbumAdapter.displayPosition);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without having storage access of its
                // own.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Shares the file of the page currently shown; the FileProvider authority is the
                // package name plus .fileProvider and must match the provider declared for the
                // app.
                File imageFileToShare = new File(filePaths.get(mViewPager.getCurrentItem()));
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileProvider",
                        imageFileToShare);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                // startActivity runs only when some app can handle the intent, so no
                // ActivityNotFoundException is thrown.
                if(shareIntent.resolveActivity(getApplicationContext().getPackageManager()) != null)
                {
                    startActivity(shareIntent);
                }

                // The interstitial is shown whether or not a share activity was started.
                if(!isPause){
                    try {
                        interstitialAd.show();
                    }catch (Exception e){

                    }
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteTmpFile finishes this activity and starts the creation list before the
                // interstitial is shown.
                deleteTmpFile();
                if(!isPause){
                    try {
                        interstitialAd.show();
                    }catch (Exception e){

                    }
                }

            }
        });



    }

    /**
     * Moves one page back with animation; on the first page the target is -1, which the ViewPager
     * clamps to 0.
     */
    public void left(View v) {
        mViewPager.setCurrentItem(getItem(-1), true);
    }

    // Go right, i.e. forward
    public void right(View v) {
        mViewPager.setCurrentItem(getItem(+1), true);
    }

    // Get the desired position in the ViewPager to increment
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    /**
     * Formats milliseconds as minutes:seconds with two digits each, the seconds being what remains
     * after whole minutes: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05".
     * Minutes are not folded into hours, so 3900000 ms gives "65:00".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millisec) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisec), TimeUnit.MILLISECONDS.toSeconds(millisec)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisec)));

    }

    /**
     * While the video plays, copies its duration and position into the seek bar and time labels
     * and reposts itself every 100 ms; once playback stops it is not reposted, so polling ends
     * until it is posted again.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if(videoView != null && videoView.isPlaying()){
                seekBar.setMax(videoView.getDuration());
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                total.setText("" + formatTimeUnit(videoView.getDuration()));
                try {
                    prog.setText("" + formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(seekrunnable,100);
            }
        }
    };

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask,100);
    }

    /**
     * Unlike seekrunnable, reposts itself every 100 ms with no playback check; updateProgressBar
     * starts it.
     */
    private Runnable updateTimeTask = new Runnable(){
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Removing seekrunnable while the user drags stops polling from moving the thumb under their
     * finger.
     */
    public void onStartTrackingTouch(SeekBar seekBars) {
        mHandler.removeCallbacks(seekrunnable);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Polling is paused, the video jumps to the dragged position, and polling resumes 100 ms
     * later.
     */
    public void onStopTrackingTouch(SeekBar seekBars) {
        mHandler.removeCallbacks(seekrunnable);
        videoView.seekTo(seekBar.getProgress());
        mHandler.postDelayed(seekrunnable,100);
    }

    /**
     * Creates one page per path in filePaths and uses each inflated page view as its own key.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // Read on every call, so the count reflects the current size of the shared list.
            return filePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check matches a page to
            // its key; the cast assumes the pager item's root is a LinearLayout, as destroyItem
            // does too.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.jos_barlw_pager_item, container, false);

            ImageView imageView = itemView.findViewById(R.id.imageViewPager);
            // The image loader decodes the file off the main thread, scaled down to the page. A
            // missing or unreadable file leaves an empty page.
            imgLoader.displayImage("file://" + filePaths.get(position), imageView);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, once the pager drops that page.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Deletes the file on the current page, then finishes and reopens the creation list. The toast
     * appears only if the file was deleted.
     */
    public void deleteTmpFile(){
        // The path comes from the current page index, so the list and the pages must stay in step.
        String selectedOutputPath = filePaths.get(mViewPager.getCurrentItem());
        File file = new File(selectedOutputPath);
        if (file.delete()) {
            // MediaStore rows are removed only after the file itself was deleted.
            deleteFileFromMediaStore(this.getContentResolver(), file);
            Toast.makeText(getApplicationContext(),"Delete Successfully..",Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the delete succeeded, replacing this screen with a fresh creation
        // list.
        finish();
        Intent i=new Intent(JOS_BARLW_PlayAnimation.this,JOS_BARLW_creation.class);
        startActivity(i);
    }

    /**
     * Removes the MediaStore Files row whose DATA column equals the file's path. The canonical
     * path is tried first, falling back to the absolute path if resolving it throws; if no row was
     * deleted and the absolute path differs from the canonical one, as when the path contains a
     * symbolic link, a second delete uses the absolute path.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
    /**
     * Initializes the process-wide ImageLoader singleton with memory and disk caching;
     * resetViewBeforeLoading clears an image view before each load so a reused view does not show
     * its previous picture while loading.
     */
    private void initImageLoader() {
        imgLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
        imgLoader.init(config);
    }
    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so back does not simply finish this activity; it
        // launches RateActivity in a new task that replaces the current one.
        Intent i = new Intent(getApplicationContext(),RateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
