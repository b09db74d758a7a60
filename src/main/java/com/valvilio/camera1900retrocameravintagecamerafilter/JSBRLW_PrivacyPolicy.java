/*
 * Shows the privacy policy page inside a full-screen WebView, with a back button sized from the
 * screen dimensions. The back button and the system back key both go through onBackPressed, which
 * relaunches the first activity on a fresh task and closes this one. The toolbar home item only
 * finishes this activity. Links tapped in the page are loaded in the same WebView.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class JSBRLW_PrivacyPolicy extends AppCompatActivity {
    ImageView btnback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is applied to the window before the layout is set, which hides the status bar
        // for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jsbrlw_activity_privacy_policy);

        btnback = findViewById(R.id.btnbackpress1);
        // Scales the button against a 1080x1920 reference screen using integer division. Widths
        // from 1080 to 1090 give exactly 100 (for example 1080*100/1080 = 100) and take a fixed
        // 100-pixel height. Other screens scale the height as well, so 720x1280 gives 72000/1080 =
        // 66 by 128000/1920 = 66.
        if (getResources().getDisplayMetrics().widthPixels * 100 / 1080 == 100) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels * 100 /1080, 100);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = 15;
            btnback.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels * 100 /1080,
                    getResources().getDisplayMetrics().heightPixels * 100 /1920);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = 15;
            btnback.setLayoutParams(layoutParams);
        }
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        WebView webview = findViewById(R.id.wv_privacy_policy);
        // JavaScript is switched on for the page, whose address comes from a string resource.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(getResources().getString(R.string.privacy_policy_link));
        webview.setWebViewClient(new WebViewController());
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Loading the URL in the same view and returning true keeps link navigation inside this
     * WebView instead of handing it to another app.
     */
    public class WebViewController extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * CLEAR_TASK combined with NEW_TASK replaces the whole task with a new first activity, so
     * pressing back there does not return to this screen.
     */
    public void onBackPressed() {
        Intent intent =new Intent(JSBRLW_PrivacyPolicy.this,JOS_BARLW_FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
