/*
 * A start screen that sends each of its three buttons to a different place. Picking a photo opens
 * the system image picker with request code REQUEST_PICK_IMAGE. A successful result is stored in
 * the static selectedImageUri before the splash screen starts, so any screen that runs after the
 * pick sees it. The other two buttons open the saved photos and the privacy policy directly and
 * expect no result.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Start screen: pick a photo to edit, see the saved photos, or read the privacy policy.
 */
public class JOS_BARLW_FirstActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The photo picked here; JOS_BARLW_MainActivity opens the editor on it.
     */
    public static Uri selectedImageUri;
    /**
     * Only onActivityResult checks this code, so a pick is told apart from any other result that
     * comes back to this activity.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jos_barlw_activity_first);
        findViewById(R.id.pick_photo).setOnClickListener(this);
        findViewById(R.id.my_photos).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_photo:
                // The picker searches the external image collection, and its answer comes back to
                // onActivityResult with this request code.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
                break;
            case R.id.my_photos:
                startActivity(new Intent(this, JOS_BARLW_creation.class));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(this, JSBRLW_PrivacyPolicy.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, an empty result or another request code changes nothing and opens
        // nothing, so selectedImageUri keeps its earlier value.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // This is set before startActivity so the splash screen and anything after it can read
            // the new pick.
            selectedImageUri = data.getData();
            startActivity(new Intent(this, JOS_BARLW_SplashActivity.class));
        }
    }
}
