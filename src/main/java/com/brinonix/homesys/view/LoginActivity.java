/*
 * Runs the sign-in screen. It saves the device id, FCM token and app version in the default shared
 * preferences, sets up the screen's buttons, and refills the fields from saved settings on each
 * resume. Pressing sign-in takes one of three routes: a device-id login when the Sub_Flag or
 * Binding_Flag preference is set, a server lookup by account name through JsonTask when the
 * query_server_uri resource is true, or a password login against the fixed server_uri resource.
 * Each route points HomeSysApplication.baseUri and HomeSysSettings at the chosen server before
 * logging in. finish also sends a logout request and resets the stored settings.
 */
package com.brinonix.homesys.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.response.InitResponse;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.rest.InitGETRequest;
import com.brinonix.homesys.rest.LogoutGETRequest;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.registation.CreateNewAccountActivity;
import com.brinonix.homesys.view.share.RequestToShareActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoginActivity extends HomeSysAbstractActivity {
    /**
     * Static so that hideAccount_PW and clearPassword can reach the fields without an instance;
     * they hold the views of the most recently created LoginActivity.
     */
    private static EditText loginET;
    private static EditText pwdET;
    private Button loginBtn;
    private Button forgotBtn;
    private ImageButton demoBtn;
    private ImageButton teleIB;
    private CheckBox rememberMeCb;
    private ImageButton create_account_Btn;
    private TextView create_new_account_title;
    private TextView request_to_share_title;
    private TextView download_guide_title;
    private ImageButton request_to_share_btn;
    private ImageButton download_guide_btn;
    ProgressDialog mDialog;
    private PackageInfo pInfo = null;
    private String version = "";

    SharedPreferences pref;
    String udid;
    String device_token;

    /**
     * Holds the base_uri value read for the device-id login.
     */
    String serverUrl = "";


    /**
     * Called only when this activity handles a configuration change itself instead of being
     * recreated, so the background is drawn again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), LoginActivity.this);
    }

    /**
     * Rejects null, blank text and the literal text "null" after trimming. For example, "  null "
     * trims to "null" and gives false, "" or "   " gives false, and " a " gives true.
     */
    public boolean isValidString(String _str) {
        if (_str == null)
            return false;

        String tmpStr = _str.trim();
        if (tmpStr.equals("null"))
            return false;

        if (tmpStr.length() <= 0)
            return false;

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so this runs
        // ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBarUtils.setActionBar(LoginActivity.this, R.layout.action_bar_login, R.string.signin);

        BackgroundUtils.displayBackground(getApplicationContext(), LoginActivity.this);

        TAG = LoginActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);

        // Any thread without its own handler now sends uncaught exceptions to
        // saveUncaughtExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(saveUncaughtExceptionHandler);

        // The extras "error" and "disconnect" say why this screen was opened. Each is acted on
        // only when it is non-null, and both can apply at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String crashResult = bundle.getString("error");
            String disconnect = bundle.getString("disconnect");

            Log.e(TAG, " disconnect : : " + disconnect);

            // The toast and the warning log both depend on the toast_display resource.
            if (crashResult != null && getResources().getBoolean(R.bool.toast_display)) {
                Toast.makeText(HomeSysApplication.getInstance().getApplicationContext(), "App restart...", Toast.LENGTH_LONG).show();
                Utils.debugger.logWarning(TAG, "crash result=" + crashResult);
            }

            if (disconnect != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.disconnect).setTitle(R.string.notice)
                        .setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                // The confirm button only closes the dialog; the user stays on
                                // this screen.
                                return;
                            }
                        })

                        .show();
            }
        }

        Utils.debugger.logInfo(TAG, "onCreate");
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.getBoolean("Binding_Flag", false);

        // The device id and token are saved under UDID and DEVICE_TOKEN each time the screen is
        // created. The device-id login on the sign-in button reads UDID back from these
        // preferences.
        udid = Settings.System.getString(super.getContentResolver(), Settings.Secure.ANDROID_ID);
        device_token = FirebaseInstanceId.getInstance().getToken();

        try {
            // If the package lookup fails, version stays the empty string and APP_VERSION is not
            // written.
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            pref.edit().putString("APP_VERSION", ""+version).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "+++++version : " + version);

        pref.edit()
                .putString("UDID", udid)
                .putString("DEVICE_TOKEN", device_token)
                .apply();

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When isShowRegister is set, the guide entry appears only if a server is known. An empty
        // base_uri makes server_uri true and hides the entry; any stored URI, such as one saved by
        // an earlier login, shows it.
        if (isShowRegister) {
            create_account_Btn.setVisibility(View.VISIBLE);
            create_new_account_title.setVisibility(View.VISIBLE);
            request_to_share_title.setVisibility(View.VISIBLE);
            boolean server_uri = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("base_uri", "").equals("");
            if (!server_uri) {
                download_guide_btn.setVisibility(View.VISIBLE);
                download_guide_title.setVisibility(View.VISIBLE);
            } else {
                download_guide_btn.setVisibility(View.GONE);
                download_guide_title.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Whatever login progress mDialog1 shows is closed when the screen is paused.
        mDialog1.dismiss();
    }

    private void initViews() {
        loginET = (EditText) findViewById(R.id.editTextSignMail);

        loginET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Index 2 of getCompoundDrawables is the right-hand drawable. With none set, the
                // touch passes through unchanged.
                Drawable drawableLeft = loginET.getCompoundDrawables()[2];
                if (drawableLeft == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // A tap counts as hitting the icon when it lands right of width minus right
                // padding minus icon width. For example, width 600, padding 20 and icon 48 give
                // 532, so an ACTION_UP at x 550 empties the field and one at x 500 does not.
                // Returning false keeps normal cursor handling.
                if (event.getX() > loginET.getWidth() - loginET.getPaddingRight() - drawableLeft.getIntrinsicWidth()) {
                    loginET.setText("");
                }

                return false;
            }
        });

        pwdET = (EditText) findViewById(R.id.editTextSignPwd);
        pwdET.setTypeface(Typeface.DEFAULT);
        pwdET.setTransformationMethod(new PasswordTransformationMethod());

        pwdET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Drawable drawableLeft = pwdET.getCompoundDrawables()[2];
                if (drawableLeft == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Same hit test as the login field, but it empties only the password.
                if (event.getX() > pwdET.getWidth() - pwdET.getPaddingRight() - drawableLeft.getIntrinsicWidth()) {
                    pwdET.setText("");
                }

                return false;
            }
        });

        // mDialog covers the account lookup started by checkUserOriginRequest. The user cannot
        // cancel it; JsonTask.onPostExecute closes it, or onResume hides it.
        mDialog = new ProgressDialog(this);
        loginBtn = (Button) findViewById(R.id.login_btnSignIn);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        forgotBtn = (Button) findViewById(R.id.login_btnForgotPwd);
        demoBtn = (ImageButton) findViewById(R.id.signin_button_demo);

        create_account_Btn = (ImageButton) findViewById(R.id.create_new_account);
        create_new_account_title = (TextView) findViewById(R.id.title_create_new_account);
        request_to_share_btn = (ImageButton) findViewById(R.id.request_to_share);
        request_to_share_title = (TextView) findViewById(R.id.title_request_to_share);
        download_guide_btn = (ImageButton) findViewById(R.id.download_guide);
        download_guide_title = (TextView) findViewById(R.id.title_download_guide);

        rememberMeCb = (CheckBox) findViewById(R.id.rememberme_cb);
        // Remember-me starts checked and hidden. onResume then sets it from the saved setting, and
        // its state is passed to every login call.
        rememberMeCb.setChecked(true);
        rememberMeCb.setVisibility(View.INVISIBLE);
        Log.e(TAG, "rememberMeCb : " +rememberMeCb.isChecked() );

        teleIB = (ImageButton) findViewById(R.id.service_number_tv);

        // The service-number button is shown, and gets its call listener below, only when
        // hide_service_number is false.
        if(!getResources().getBoolean(R.bool.hide_service_number)) {
            teleIB.setVisibility(View.VISIBLE);
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sub_Flag, which the share flow sets, or Binding_Flag selects the device-id
                // login, which needs no typed name or password.
                boolean subFlag = pref.getBoolean("Sub_Flag", false);
                boolean isBind = pref.getBoolean("Binding_Flag", false);
                if (subFlag || isBind) {
                    mDialog1.show();
                    // The server comes from the stored base_uri and is pushed into
                    // HomeSysApplication and HomeSysSettings before the request.
                    // HttpUtils.UDIDLogin is then called from a new thread, and failures move back
                    // to the UI thread before touching views.
                    serverUrl = pref.getString("base_uri","");
                    HomeSysApplication.baseUri = serverUrl;
                    HomeSysSettings.setBaseUri(LoginActivity.this, serverUrl);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String udid = pref.getString("UDID", "");
                            HttpUtils.UDIDLogin(LoginActivity.this, udid, new HttpUtils.HttpUtilCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // On success the login continues with an empty account name
                                    // and the stored device id.
                                    performUDIDLoginRequest("", udid, rememberMeCb.isChecked(), noAnim, true);
                                }

                                @Override
                                public void onFail(final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog1.dismiss();
                                            // A "101" failure message drops both flags and shows
                                            // the name and password fields again, so the next
                                            // press takes a password route. Any other message is
                                            // shown as it is.
                                            if ("101".equals(msg)) {
                                                pref.edit().remove("Sub_Flag").apply();
                                                pref.edit().remove("Binding_Flag").apply();
                                                loginET.setVisibility(View.VISIBLE);
                                                pwdET.setVisibility(View.VISIBLE);
                                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.account_unbind), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }).start();

                } else {
                    // With neither flag set, query_server_uri decides whether the server is looked
                    // up by account name, asynchronously under mDialog, or taken from the
                    // server_uri resource.
                    if (getResources().getBoolean(R.bool.query_server_uri)) {
                        mDialog.show();
                        checkUserOriginRequest();
                    } else {
                        // The fixed server URL goes to HomeSysSettings, HomeSysSettings.Server,
                        // HomeSysApplication.baseUri and the base_uri preference before the
                        // password login starts.
                        String url = getString(R.string.server_uri);
                        HomeSysSettings.setBaseUri(LoginActivity.this,url);
                        HomeSysSettings.Server = url;
                        HomeSysApplication.baseUri = url;
                        Log.d(TAG, url);
                        pref.edit().putString("base_uri", url).apply();
                        performLoginRequest(loginET.getText().toString(), pwdET.getText().toString(), rememberMeCb.isChecked(), noAnim, true);
                    }
                }
            }
        });

        forgotBtn.setOnClickListener(new View.OnClickListener() {
            /*
             * On click to forget password
             */
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        demoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // own_demo_uri chooses between opening the demo_uri link in an outside viewer and
                // starting DemoNewActivity.
                if (getResources().getBoolean(R.bool.own_demo_uri)) {
                    Uri uri = Uri.parse(getString(R.string.demo_uri));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoginActivity.this, DemoNewActivity.class);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        if(!getResources().getBoolean(R.bool.hide_service_number)) {
            teleIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials the service_number string directly instead of opening the
                    // dialer, which needs the call permission at run time.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + getString(R.string.service_number)));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
            });
        }

        create_account_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CreateNewAccountActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        request_to_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RequestToShareActivity.class);
                // onActivityResult checks request code 9 to switch this phone to the shared,
                // device-id login.
                startActivityForResult(intent, 9);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        download_guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                // The guide URL is built from the base URI current at tap time.
                intent.putExtra("webViewURL", HomeSysApplication.baseUri +"/manual/quick_guide.pdf");
                intent.putExtra("acBarTitle", R.string.quick_guide);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


    }

    @Override
    protected void onResume() {
        Utils.debugger.logInfo(TAG, "onResume");
        super.onResume();

        // portrait_only locks the orientation on every resume.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        checkPlayServices();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The fields are refilled from saved settings on each resume, so any text typed before
        // leaving the screen is replaced.
        boolean rememberMe = HomeSysSettings.getRememberMe(this);
        rememberMeCb.setChecked(rememberMe);
        loginET.setText(HomeSysSettings.getAccountLogin(this));
        pwdET.setText(HomeSysSettings.getAccountPwd(this));

        // With remember-me on, the root content view is made visible again. onActivityResult and
        // the init listener do the same.
        if (rememberMe) {
            pwdET.setText(HomeSysSettings.getAccountPwd(this));
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        }

        boolean isBind = pref.getBoolean("Binding_Flag", false);
        boolean subFlag = pref.getBoolean("Sub_Flag", false);

        // A bound or shared phone signs in by device id, so the name and password fields are
        // hidden. The "101" failure path shows them again.
        if (isBind || subFlag) {
            loginET.setVisibility(View.INVISIBLE);
            pwdET.setVisibility(View.INVISIBLE);
        } else {
            loginET.setVisibility(View.VISIBLE);
            pwdET.setVisibility(View.VISIBLE);
        }
        // If a lookup dialog is still open when the screen returns, it is hidden.
        if (mDialog.isShowing()) mDialog.hide();
    }

    /**
     * Shows mDialog1 and sends InitGETRequest through the shared spiceManager. InitRequestListener
     * receives the answer and may start a login from saved credentials.
     */
    private void performInitRequest() {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        InitGETRequest initRequest = new InitGETRequest();
        HomeSysApplication.spiceManager.execute(initRequest, new InitRequestListener());
    }

    @Override
    protected void performRequest(boolean noAnim, Object... obj) {

    }

    public static void trustSelfSignedSSL() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");

            ctx.init(null, null, null);
            SSLContext.setDefault(ctx);
        } catch (Exception ex) {
            Utils.debugger.logError(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.debugger.logInfo(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        // Only request code 3 with result code 3 ends this activity; other results just show the
        // content again.
        if ((requestCode == 3) && (resultCode == 3)) {
            finish();
        }
        // Back from request code 9 (this phone showed its QR code to be shared): it now signs in
        // as a shared phone, by its device id on the app's server; a 101 answer clears the flag.
        if (requestCode == 9) {
            // The flag and server are stored whatever resultCode the sharing screen returned. The
            // next sign-in press therefore takes the device-id route against the server_uri
            // resource.
            pref.edit().putBoolean("Sub_Flag", true).putString("base_uri", getString(R.string.server_uri)).apply();
        }
    }

    /**
     * Every finish, including the one after request 3 returns 3, sends a logout with no listener,
     * so its outcome is ignored. It then calls resetSharedPreferences with false before the
     * activity closes.
     */
    @Override
    public void finish() {
        Utils.debugger.logInfo(TAG, "finish()");
        LogoutGETRequest logoutRequest = new LogoutGETRequest();
        HomeSysApplication.spiceManager.execute(logoutRequest, null);
        HomeSysSettings.resetSharedPreferences(this, false);
        super.finish();
    }

    /**
     * Both static helpers expect initViews to have assigned loginET and pwdET already; before that
     * they throw a NullPointerException.
     */
    public static void hideAccount_PW() {
        loginET.setVisibility(View.INVISIBLE);
        pwdET.setVisibility(View.INVISIBLE);
    }

    public static void clearPassword() {
        pwdET.setText("");
    }


    @Override
    protected int getContentViewId() {
        return R.layout.login;
    }

    /**
     * Picks the lookup URL by use_es_api and appends the typed account name, which Uri.encode
     * escapes so spaces or symbols stay inside the query value. The lookup URL is itself stored as
     * base_uri until JsonTask replaces it with the server it finds.
     */
    private void checkUserOriginRequest() {
        String url;
        if (getResources().getBoolean(R.bool.use_es_api)) {
            Log.e(TAG, "ES multi - server");
            url = getString(R.string.es_multi_server_uri);
            pref.edit().putString("base_uri", url).apply();
        }else {
            Log.e(TAG, "Multi - server ");
            url = "https://main1.service.example/backoffice/api/app_check.php?l=";
            pref.edit().putString("base_uri", "https://main1.service.example/backoffice/api/app_check.php?l=").apply();
        }
        String name = loginET.getText().toString();
        new JsonTask().execute(url + Uri.encode(name));
    }

    /**
     * Fetches the lookup URL with the app's user agent and session cookie and returns the body
     * with its line breaks dropped. A non-200 status or an I/O error gives the empty string.
     */
    private class JsonTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            httpGet.addHeader("User-Agent", NetworkUtils.getUserAgent(LoginActivity.this));
            httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(LoginActivity.this));
            try {
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 response is read; any other status leaves builder empty.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                } else {
                    Log.e("TONBERRY", "Failed JSON object");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down on every path, including errors.
                client.getConnectionManager().shutdown();
            }
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String res = "";
            try {
                JSONObject obj = new JSONObject(result);
                res = obj.getString("result");
                Log.e(TAG, "resultUri="+ res);

                // Check server uri
                if (res.equals("")) {
                    Toast.makeText(LoginActivity.this, "Get server url null", Toast.LENGTH_LONG).show();
                    mDialog.dismiss();
                    return;
                }
            }catch (Exception ex){
                // An empty body makes the JSON parser fail at character 0 and is reported as
                // "Account not found". That covers an unknown account and also a non-200 status or
                // network error. A body without a result key, or any other parse error, gives the
                // generic toast.
                if (ex.toString().contains("End of input at character 0 of")) {
                    Toast.makeText(LoginActivity.this, "Account not found", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, "Get server url null", Toast.LENGTH_LONG).show();
                }
                ex.printStackTrace();
                mDialog.dismiss();
                return;
            }
            String uri = "https://" + res;

            // HomeSysSettings.Server, HomeSysApplication.baseUri, the base_uri preference and
            // setBaseUri all receive the same URI.
            HomeSysSettings.Server = uri;
            HomeSysApplication.baseUri = uri;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
            prefs.edit().putString("base_uri", uri).apply();
            HomeSysSettings.setBaseUri(LoginActivity.this, uri);

            boolean Binding_Flag = prefs.getBoolean("Binding_Flag", false);
            String udid = prefs.getString("UDID", "");
            Log.d(TAG, "Binding_Flag: " + Binding_Flag +" - "+ udid);
            // Binding_Flag here picks a device-id login with the typed name; otherwise the typed
            // password is used. mDialog is dismissed once the login call returns.
            if (Binding_Flag) {
                performUDIDLoginRequest(loginET.getText().toString(), udid, rememberMeCb.isChecked(), noAnim, true);
            } else {
                performLoginRequest(loginET.getText().toString(), pwdET.getText().toString(), rememberMeCb.isChecked(), noAnim, true);
            }
            mDialog.dismiss();
        }
    }

    /**
     * Receives the answer to performInitRequest.
     */
    private class InitRequestListener implements RequestListener<InitResponse> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
            // On failure the base URI falls back to the one saved in HomeSysSettings, and the
            // error goes to displayErrorToaster.
            HomeSysApplication.baseUri = HomeSysSettings.getBaseUri(LoginActivity.this);
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(InitResponse initResponse) {
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
            // On success the server from the response replaces the stored base URI.
            HomeSysApplication.baseUri = initResponse.getBaseUri();

            HomeSysSettings.setBaseUri(LoginActivity.this, HomeSysApplication.baseUri);
            boolean rememberMe = HomeSysSettings.getRememberMe(LoginActivity.this);
            String login = HomeSysSettings.getAccountLogin(LoginActivity.this);
            String pwd = HomeSysSettings.getAccountPwd(LoginActivity.this);

            // Login goes ahead only when checkPlayServices passes and both the saved login and
            // password are non-blank. isBlank treats null, empty and whitespace-only text alike,
            // and every other outcome closes mDialog1.
            if (!checkPlayServices()) {
                Utils.debugger.logError(TAG, "Inaccessible services");
                if(getResources().getBoolean(R.bool.toast_display))
                    Toast.makeText(LoginActivity.this, "Inaccessible services", Toast.LENGTH_SHORT).show();
                mDialog1.dismiss();
            } else {
                if (!StringUtils.isBlank(login) && !StringUtils.isBlank(pwd)) {
                    // noAnim is a field, so setting it to true here also affects later calls that
                    // pass it.
                    noAnim = true;
                    performLoginRequest(login, pwd, rememberMe, noAnim, true);
                } else {
                    mDialog1.dismiss();
                }
            }
        }
    }
}
