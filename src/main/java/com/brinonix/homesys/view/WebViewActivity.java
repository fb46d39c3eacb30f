/*
 * Shows a web page inside the app. onCreate reads the URL and title from the starting intent,
 * copies the stored session cookie into the WebView's cookie store for that URL, and then loads
 * the page with JavaScript on. A WebViewClient keeps link navigation inside the view and shows the
 * progress view from the start of each page load until it finishes.
 */
package com.brinonix.homesys.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

/**
 * Shows the page at the extra "webViewURL" under the action-bar title given by the extra
 * "acBarTitle" (a string resource id; the app name when absent). The session cookie is handed to
 * the page, since the gateway pages (/mobile/...) belong to the logged-in account.
 */
public class WebViewActivity extends HomeSysBaseActivity {

    private WebView webView;
    private View progress;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ActionBarUtils.setActionBar(this, R.layout.action_bar,
                getIntent().getIntExtra("acBarTitle", R.string.app_name));
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        String url = getIntent().getStringExtra("webViewURL");

        // The cookie is set before loadUrl so the first request already carries it; it is skipped
        // when there is no URL to scope it to or the cookie is empty.
        String cookie = HomeSysSettings.getSessionCookie(this);
        if (url != null && cookie != null && cookie.length() > 0) {
            CookieManager.getInstance().setCookie(url, cookie);
        }

        progress = findViewById(R.id.web_view_progress);
        webView = (WebView) findViewById(R.id.web_view_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This fires for every navigation inside the view, so the progress view reappears
                // on each followed link.
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        // With no URL extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        // The lock applies only when the portrait_only resource is true; otherwise the orientation
        // is left as it is.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom slide replaces the exit transition because it runs after super.onBackPressed
        // has started finishing the activity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
