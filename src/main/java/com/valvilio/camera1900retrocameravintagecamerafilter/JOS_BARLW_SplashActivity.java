/*
 * Launch screen with no layout of its own: it starts the main activity and finishes itself, so
 * back navigation does not return here.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JOS_BARLW_SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, JOS_BARLW_MainActivity.class);
        startActivity(intent);
        finish();
    }
}
