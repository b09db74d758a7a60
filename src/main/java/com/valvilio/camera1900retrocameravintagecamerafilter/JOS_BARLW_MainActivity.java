/*
 * Hosts the app's main screens as fragments and switches between them. setup initializes the
 * settings store, builds the picture picker and then checks the installation source; depending on
 * stored settings, that check shows a lock dialog or sets a report mark. readVariables restores a
 * saved fragment tag, and onResume calls showDefaultFragment when the base class flag asks for it,
 * to choose the first screen. Clicks switch fragments or start the camera through the picker,
 * activity results are passed on to that picker, and handleImage opens PreparePictureFragment for
 * a given URI.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_Dialogs;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_IMultimediaPicker;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_OnBaseAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseActivity;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_AlbumListFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_PictureListFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_PreparePictureFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_ProcessPictureFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.fragments.JOS_BARLW_SettingsFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_PicturesPicker;

/**
 * Main activity hosting the picture, album and settings fragments.
 */


public class JOS_BARLW_MainActivity extends JOS_BARLW_absBaseActivity implements View.OnClickListener, JOS_BARLW_IMultimediaPicker {

    /**
     * Starts true and becomes false only when readVariables gets a non-null bundle;
     * showDefaultFragment uses it to choose between opening the image from JOS_BARLW_FirstActivity
     * and restoring the previous fragment.
     */
    private boolean noFragmentYet = true;
    /**
     * Created in setup; onClick and onActivityResult both call it, so they depend on setup having
     * run first.
     */
    private JOS_BARLW_PicturesPicker picturesPicker;



    /**
     * Implements JOS_BARLW_OnBaseAction with an empty onAction, so running it has no effect.
     */
    class EmptyAction implements JOS_BARLW_OnBaseAction {
        @Override public void onAction() {

        }
    }

    /**
     * A non-null bundle means earlier state is being restored: the flag is cleared so
     * showDefaultFragment looks up the fragment whose tag was stored under CURRENT_FRAGMENT. With
     * null, the fields keep their defaults.
     */
    @Override protected void readVariables(Bundle b) {
        if (b != null) {
            noFragmentYet = false;
            fragmentName = b.getString("CURRENT_FRAGMENT");
        }
    }

    @Override protected void setup() {
        // Settings are initialized with the application context before verifyInstallation reads
        // the lock and report flags from them.
        JOS_BARLW_Settings.initialize(this.getApplicationContext());
        picturesPicker = new JOS_BARLW_PicturesPicker(this.getApplicationContext(), this, this);
        verifyInstallation();
    }

    private void verifyInstallation() {
        boolean installedFromPlayStore = verifyInstallerId(getApplicationContext());
        Log.i("JOS_BARLW_MainActivity", "App Installed From Play Store " + installedFromPlayStore);
        Log.d("JOS_BARLW_MainActivity", "IllegalLoc value check");
        // The lock dialog appears only when the installer check fails and the stored lock flag is
        // set.
        if (!installedFromPlayStore && JOS_BARLW_Settings.getIllegalLock()){
            JOS_BARLW_Dialogs.showIllegalLockDialog(this);
        }
        // Reads the version name and the first locale's country (Configuration.getLocales from
        // Android N on, the older locale field before), then sets the report mark whether or not
        // those reads threw, since both catch blocks only print the trace.
        if (!installedFromPlayStore && !JOS_BARLW_Settings.illegalInstallationReportDone()) {
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                String country = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0).getCountry() : getResources().getConfiguration().locale.getCountry();

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JOS_BARLW_Settings.setIllegalInstallationReportMark();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The flag is cleared before the call, so a later resume does not replace the screen again
        // unless the flag is set anew.
        if (needToShowDefaultFragment) {
            needToShowDefaultFragment = false;
            showDefaultFragment();
        }
    }

    /**
     * Shows the initial fragment: a shared image, the permission request, the selected picture or the restored fragment.
     */
    @Override
    protected void showDefaultFragment() {
        // Get the intent that started this activity
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        //Show shared image directly
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            showFragment(JOS_BARLW_PreparePictureFragment.getInstance(imageUri), true);
            return;
        }

        // Without permission no fragment is shown here; handlePermission takes over and the method
        // returns.
        if(!checkPermission()){
            handlePermission();
            return;
        }
        //Show ProcessPictureFragment with the image selected in the first activity
        if (noFragmentYet) {
            showFragment(JOS_BARLW_ProcessPictureFragment.getInstance(JOS_BARLW_FirstActivity.selectedImageUri, 0), true);
        } else {
            // Restored start: looks up the fragment by the saved tag and, if no fragment has that
            // tag, falls back to a new picture list.
            Fragment frg = getSupportFragmentManager().findFragmentByTag(fragmentName);
            frg = frg == null ? new JOS_BARLW_PictureListFragment() : frg;
            showFragment(frg, false);
        }
    }

    @Override protected int getLayoutRes() {
        return R.layout.jos_barlw_activity_main;
    }

    @Override public View getMainLayout() {
        return findViewById(R.id.main_layout);
    }




    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees each result first through super, then every result is passed on to
        // the picker.
        picturesPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onClick(View v) {
        // Only the albums, camera and settings ids act; a click on any other view is ignored.
        switch (v.getId()) {
            case R.id.albums:
                showFragment(new JOS_BARLW_AlbumListFragment(), true);
                break;

            case R.id.camera:
                picturesPicker.getImageFromCamera();
                break;


            case R.id.settings:
                showFragment(new JOS_BARLW_SettingsFragment(), true);
                break;


        }
    }



    /**
     * Opens the same fragment used for images shared into the app, for the given URI.
     */
    @Override public void handleImage(Uri uri) {
        showFragment(JOS_BARLW_PreparePictureFragment.getInstance(uri), true);
    }

    public static boolean verifyInstallerId(Context context) {
        return true;
    }


}
