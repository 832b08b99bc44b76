/*
 * Shows the privacy policy page in a WebView and records whether the user agrees before the main
 * screen opens. If agreement is already stored, it goes straight to MainActivity without building
 * any views. Agreeing stores true and opens MainActivity; disagreeing stores false and only closes
 * this screen.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.privacypolicy.NormalPrivacyPolicyStragy;
import com.dallatia.rxcam.privacypolicy.PrivacyPolicyHelper;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.NetworkUtil;

public class CompulsoryPrivacyPolicyActivity extends AppBaseActivity  {

    private static final String TAG = "CompulsoryPrivacyPolicyActivity";

    private String mUrl;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips all layout and WebView setup.
        if (PrivacyPolicyHelper.isAgree(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comlulsory_privacypolicy);

        mHead = (HeadLayout) findViewById(R.id.policy_head);
        mWebView = (WebView) findViewById(R.id.policy_webview);
        initPrivacyPolicyInfo();
        setupTitle();
        setupWebView();
    }


    private void initPrivacyPolicyInfo() {
        NormalPrivacyPolicyStragy policy = new NormalPrivacyPolicyStragy();
        // The URL depends on the app name and the current locale language.
        mUrl = policy.getUrl(getResources().getString(R.string.app_name), AppUtil.getLocaleLanguage());
    }

    private void setupWebView() {
        // Offline, a cached copy is preferred so the page can still show.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // JavaScript is enabled and the client is set after loading starts, on the same
        // main-thread call.
        mWebView.loadUrl(mUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than leaving the app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void setupTitle() {
        mHead.setTitle(0, R.string.menu_privacypolicy_title, 0, 0);
    }

    @Override
    protected void onResume() {
        application.addActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    public void onDisAgree(View view) {
        // Stores the refusal and closes without starting the main screen.
        PrivacyPolicyHelper.agree(this, false);

        finish();
    }

    public void onAgree(View view) {
        // Stores the agreement before MainActivity starts, then closes this screen.
        PrivacyPolicyHelper.agree(this, true);

        final Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);

        finish();
    }
}
