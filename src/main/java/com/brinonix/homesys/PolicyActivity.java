package com.brinonix.homesys;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GDPR consent, opened by a login whose answer has GDPR "0" (extra "Cookie": that login's
 * session cookie, which was not stored). It shows the privacy policy; consent is sent as
 * {"GDPR":"1"} in a PUT to base_uri + "/user" under that cookie. Either way the screen closes back
 * to the login screen: that login was not completed, so the user signs in again, and after
 * consent the server no longer answers GDPR "0".
 */
public class PolicyActivity extends HomeSysBaseActivity {

    private static final String TAG = PolicyActivity.class.getSimpleName();

    private String cookie;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_webview_privacy);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        cookie = getIntent().getStringExtra("Cookie");

        String url = HomeSysApplication.baseUri + "/mobile/about_privacy";
        if (cookie != null) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        WebView page = (WebView) findViewById(R.id.policy_page);
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(url);

        findViewById(R.id.policy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConsent();
            }
        });
        findViewById(R.id.policy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sends the consent on a worker thread; success (an empty error_desc) closes the screen, a
     * failure is shown and the screen stays.
     */
    private void sendConsent() {
        mDialog1.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    HttpClient httpClient = HttpUtils.getNewHttpClient();
                    HttpPut httpPut = new HttpPut(HomeSysApplication.baseUri + "/user");
                    if (cookie != null) {
                        httpPut.addHeader("Cookie", cookie);
                    }
                    JSONObject bodyJSON = new JSONObject();
                    bodyJSON.put("GDPR", "1");
                    httpPut.setEntity(new StringEntity(bodyJSON.toString()));
                    HttpResponse response = httpClient.execute(httpPut);
                    JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity()));
                    error = result.optString("error_desc", "");
                } catch (Exception e) {
                    Log.e(TAG, "GDPR consent failed", e);
                    error = e.getMessage() != null ? e.getMessage() : getString(R.string.unknown_error);
                }
                final String errorDesc = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog1.dismiss();
                        if (errorDesc.length() > 0) {
                            Toast.makeText(PolicyActivity.this, errorDesc, Toast.LENGTH_LONG).show();
                        } else {
                            onBackPressed();
                        }
                    }
                });
            }
        }).start();
    }
}
