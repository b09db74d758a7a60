/*
 * A rating prompt with two buttons. Rate sends a market: link built from this app's package name,
 * and nothing happens if no store app can open it. Later resets the task to a fresh start screen.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks for a rating: rate opens the app's store page, later goes back to the start screen.
 */
public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jos_barlw_activity_rate);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate:
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // resolveActivity returns null when no installed app handles the market: scheme.
                // Checking it first turns the tap into a no-op instead of an
                // ActivityNotFoundException.
                if (store.resolveActivity(getPackageManager()) != null) {
                    startActivity(store);
                }
                break;
            case R.id.later:
                Intent intent = new Intent(this, JOS_BARLW_FirstActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the task, so the new start screen is
                // the only activity left and back does not return here. finish() also ends this
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
