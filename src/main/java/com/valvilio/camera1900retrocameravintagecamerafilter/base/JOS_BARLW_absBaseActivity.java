/*
 * Base activity for full-screen, untitled screens that host fragments in one main container and
 * route back presses. onCreate fixes the order subclasses run in: read saved state, inflate the
 * layout, set up, then show the default fragment. Fragments are swapped in with replace, and the
 * simple class name of the last one is kept in fragmentName, which survives recreation through the
 * saved-state bundle. Back presses check the static JOS_BARLW_FileUtils.filesave first, then a
 * registered listener. The class also checks and requests the write-external-storage permission.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_FirstActivity;
import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_PlayAnimation2;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;

public abstract class JOS_BARLW_absBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key under which fragmentName is saved and restored.
     */
    protected static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 2;
    /**
     * Simple class name of the fragment last placed by showFragment, also used as its tag; null
     * until the first call.
     */
    protected String fragmentName;
    /**
     * Set by setOnBackPressedListener or setBackButton; JOS_BARLW_absBaseManagingFragment
     * registers itself here in onAttach.
     */
    protected JOS_BARLW_OnBackPressedListener onBackPressedListener;
    /**
     * Starts false and becomes true once the storage permission is granted.
     */
    protected boolean needToShowDefaultFragment = false;


    protected abstract int getLayoutRes();

    protected abstract void readVariables(Bundle savedInstanceState);

    protected abstract void setup();

    protected abstract void showDefaultFragment();

    public abstract View getMainLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // readVariables runs before the layout exists, so it can use only the bundle; setup
        // follows setContentView so views can be found.
        readVariables(savedInstanceState);
        setContentView(getLayoutRes());
        setup();

        // Runs last so the fragment container from the layout already exists.
        showDefaultFragment();
    }

    public void showFragment(Fragment fragment, boolean needAddToBackStack) {
        // Recorded before the commit so onSaveInstanceState can save it; the same string is the
        // fragment's tag.
        fragmentName = fragment.getClass().getSimpleName();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in the main container, so one fragment lives
        // there at a time.
        transaction.replace(R.id.main_content_fragment_layout, fragment, fragmentName);
        if (needAddToBackStack) {
            // With a back-stack entry, a default back press pops this replace and brings back the
            // previous fragment.
            transaction.addToBackStack(null);
        }
        // commit throws IllegalStateException if called after the activity's state has been saved.
        transaction.commit();
    }

    /**
     * Like showFragment but for any container; it never adds to the back stack and leaves
     * fragmentName unchanged.
     */
    public void showFragmentInPlaceholder(Fragment fragment, int placeholderId) {
        String name = fragment.getClass().getSimpleName();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(placeholderId, fragment, name);
        transaction.commit();
    }

    public void setOnBackPressedListener(JOS_BARLW_OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // A non-null static filesave takes priority over any listener: this activity closes and
        // JOS_BARLW_PlayAnimation2 starts.
        if (JOS_BARLW_FileUtils.filesave != null) {
            finish();
            Intent intent = new Intent(getApplicationContext(), JOS_BARLW_PlayAnimation2.class);
            // CLEAR_TASK with NEW_TASK empties the existing task, so back from the new screen does
            // not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (onBackPressedListener != null) {
                // The pre-step always runs first; an active listener then takes the press and the
                // default handling is skipped.
                onBackPressedListener.preBackPressedAction();
                if (onBackPressedListener.isActive()) {
                    onBackPressedListener.doBack();
                    return;
                } else {
                    // Inactive listener: this activity finishes and JOS_BARLW_FirstActivity starts
                    // in a cleared task, and super.onBackPressed still runs afterwards.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), JOS_BARLW_FirstActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            // Reached with no listener, or after the restart above; default handling pops the
            // fragment back stack or finishes.
            super.onBackPressed();
        }
    }


    /**
     * Only delegates to the superclass, which forwards results to fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void handlePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Denied before: explain, then ask again.
            Toast.makeText(this, "photos are opened and saved in storage", Toast.LENGTH_LONG).show();
        }
        // The request is made whether or not the toast was shown; the answer arrives in
        // onRequestPermissionsResult with code 2.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted; it never prompts.
     */
    public boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
                // Anything other than exactly one permission and one result, such as the empty
                // arrays of an interrupted request, is ignored.
                if (!(permissions.length == 1 && grantResults.length == 1)) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only records the grant here; a denial shows a short toast instead.
                    needToShowDefaultFragment = true;
                } else {
                    Toast.makeText(this, "no permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Same effect as setOnBackPressedListener; the fragment base class calls this one.
     */
    public void setBackButton(JOS_BARLW_OnBackPressedListener handler) {
        this.onBackPressedListener = handler;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last shown fragment's name, which is null if showFragment never ran.
        outState.putString(CURRENT_FRAGMENT, fragmentName);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate on recreation, so fragmentName is still null while readVariables and
        // showDefaultFragment run.
        fragmentName = savedInstanceState.getString(CURRENT_FRAGMENT);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
