/*
 * Registers a new account from a form with email, password, password confirmation, server website
 * and country, checking the fields before any network call. After validation it shows the dialog
 * mDialog1 and calls HttpUtils.registUser on a worker thread. On success it saves the trimmed
 * server address to settings and preferences, logs in through spiceManager, stores the session
 * cookie and opens NewPersonalInfoActivity. The website can also come from a scanned QR code,
 * returned through onActivityResult, and the country from a NumberPicker dialog.
 */
package com.brinonix.homesys.view.registation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.login.Login;
import com.brinonix.homesys.datav2.login.LoginResponse;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.rest.LoginPostRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.dialog.SVPDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Activity lets a user create a new homesys account.
 *
 * Intent starts NewPersonalInfoActivity
 *
 */
public class CreateNewAccountActivity extends HomeSysAbstractActivity {

    /**
     * The country label doubles as state: the picker reads its text to choose its starting index,
     * and registration sends that text as the country.
     */
    private ImageButton select_country_btn;
    private TextView country;
    private EditText input_email;
    private EditText input_registeration_pwd;
    private EditText input_confirm_registeration_pwd;
    private EditText input_website;
    Button scan_qrcode_btn;
    Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so this
        // runs ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBarUtils.setActionBar(CreateNewAccountActivity.this, R.layout.action_bar, R.string.create_new_account);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        select_country_btn = (ImageButton) findViewById(R.id.input_country_btn);
        country = (TextView) findViewById(R.id.select_country);
        input_email = (EditText) findViewById(R.id.input_email);
        input_registeration_pwd = (EditText) findViewById(R.id.input_register_pwd);
        input_confirm_registeration_pwd = (EditText) findViewById(R.id.input_confirm_register_pwd);
        input_website = (EditText) findViewById(R.id.input_website);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        scan_qrcode_btn = (Button) findViewById(R.id.scan_qr_code);

        select_country_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPickerDialog();
            }
        });
        input_website.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String website = textView.getText().toString();
                if (!URLUtil.isHttpsUrl(website) && !URLUtil.isHttpUrl(website)) {
                    textView.setText("https://" + website);
                }
                checkSubmitStatus();
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of it still runs.
                return false;
            }
        });
        scan_qrcode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRCodeScan();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: email, matching passwords, then website. The first
                // failure shows an error dialog and returns, so no request is sent unless all
                // three pass.
                if(!isValidEmail(input_email.getText().toString())){
                    SVPDialog svpDialog = new SVPDialog(CreateNewAccountActivity.this, true, null);
                    svpDialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_error), getString(R.string.invalid_email));
                    return;
                }
                // Only equality of the two password fields is compared here; emptiness is what
                // checkSubmitStatus looks at.
                if(!input_registeration_pwd.getText().toString().equals(input_confirm_registeration_pwd.getText().toString())){
                    SVPDialog svpDialog = new SVPDialog(CreateNewAccountActivity.this, true, null);
                    svpDialog.showDialogTheme(getDrawable(R.drawable.picto_error), getString(R.string.invalid_pwd));
                    return;
                }
                // The website must pass both URLUtil.isValidUrl and the Patterns.WEB_URL match;
                // failing either shows the invalid-website dialog.
                if(!URLUtil.isValidUrl(input_website.getText().toString()) || !Patterns.WEB_URL.matcher(input_website.getText().toString()).matches()) {
                    SVPDialog svpDialog = new SVPDialog(CreateNewAccountActivity.this, true, null);
                    svpDialog.showDialogTheme(getDrawable(R.drawable.picto_error), getString(R.string.invalid_website));
                    return;
                }
                // Each outcome below, whether a registration failure, a login failure or a login
                // success, dismisses mDialog1 on the UI thread.
                mDialog1.show();
                // Registration runs on a new thread so the network call stays off the UI thread,
                // and the callbacks post their UI work back through runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        /* Create User */
                        HttpUtils.registUser(
                                CreateNewAccountActivity.this,
                                input_website.getText().toString(), input_email.getText().toString(),
                                input_registeration_pwd.getText().toString(),
                                input_confirm_registeration_pwd.getText().toString(),
                                country.getText().toString(),
                                new HttpUtils.HttpUtilCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        // The login body reuses the credentials just registered,
                                        // so the user is signed in without entering them again.
                                        Login login = new Login();
                                        login.setL(input_email.getText().toString());
                                        login.setP(input_registeration_pwd.getText().toString());

                                        LoginPostRequest loginRequest = new LoginPostRequest(login);

                                        loginRequest.setPriority(0);

                                        String baseURL = input_website.getText().toString();

                                        if (baseURL.endsWith("/")) {
                                            baseURL = baseURL.substring(0,baseURL.length()-1);
                                        }

                                        HomeSysSettings.Server = baseURL;
                                        HomeSysApplication.baseUri = baseURL;

                                        PreferenceManager.getDefaultSharedPreferences(CreateNewAccountActivity.this).edit().putString("base_uri", baseURL).apply();
                                        HomeSysSettings.setBaseUri(CreateNewAccountActivity.this, baseURL);
                                        /* Authenticate new User */
                                        HomeSysApplication.spiceManager.execute(loginRequest, new RequestListener<LoginResponse>() {
                                            @Override
                                            public void onRequestFailure(SpiceException spiceException) {
                                                // Dismissing the dialog and showing the error toast
                                                // are UI work, so both are posted to the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mDialog1.dismiss();
                                                        displayErrorToaster(spiceException);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onRequestSuccess(LoginResponse loginResponse) {
                                                // The full cookie is stored, and a second value is
                                                // cut from it. For example, LKS=abc123; Path=/ has
                                                // every LKS= removed, giving abc123; Path=/, and the
                                                // part before the first semicolon, abc123, is stored
                                                // as the LKS value.
                                                String cookie = loginResponse.getCookie();
                                                HomeSysSettings.setSessionCookie(CreateNewAccountActivity.this, cookie);
                                                String intLKS = cookie.replace("LKS=", "").split(";")[0];
                                                HomeSysSettings.setSessionCookieLKS(CreateNewAccountActivity.this, intLKS);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mDialog1.dismiss();
                                                        // NewPersonalInfoActivity receives the website field
                                                        // text as typed and the email through the baseURL
                                                        // and email extras.
                                                        Intent intent = new Intent(CreateNewAccountActivity.this, NewPersonalInfoActivity.class);
                                                        intent.putExtra("baseURL", input_website.getText().toString());
                                                        intent.putExtra("email", input_email.getText().toString());
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                    }
                                                });
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        // The server's message is shown unchanged in the error
                                        // dialog once the dialog mDialog1 is dismissed.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialog1.dismiss();
                                                SVPDialog svpDialog = new SVPDialog(CreateNewAccountActivity.this, true, null);
                                                svpDialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_error), msg);
                                            }
                                        });

                                    }
                                });
                    }
                });
                thread.start();
            }
        });
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_new_account;
    }

    @Override
    protected void performRequest(boolean forceLoad, Object... arguments) {

    }

    /**
     * Starts the ZXing scanner limited to QR codes on camera 0, with orientation unlocked, no beep
     * and no saved barcode image; the scanned text comes back through onActivityResult.
     */
    private void showQRCodeScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setPrompt(getString(R.string.scan_qrcode));
        integrator.setOrientationLocked(false);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    /**
     * The button is enabled and fully opaque only when the email is valid and both password fields
     * and the website are non-empty; otherwise it is disabled and drawn at half alpha. Password
     * equality is not part of this check.
     */
    private void checkSubmitStatus(){
        if (!isValidEmail(input_email.getText().toString())
                || "".equals(input_registeration_pwd.getText().toString())
                || "".equals(input_confirm_registeration_pwd.getText().toString())
                || "".equals(input_website.getText().toString())) {
            submitBtn.setEnabled(false);
            submitBtn.setAlpha(0.5f);
        } else {
            submitBtn.setEnabled(true);
            submitBtn.setAlpha(1);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and a
        // cancelled scan gives null contents; both cases fall through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null && result.getContents() != null) {
            String scanResult =  result.getContents();

            // The scanned code is either "<website>" or "<website>&<accessCode>"
            String[] scoop = scanResult.split("&");
            // Splitting on & gives site&code two parts: the website is set and code is stored as
            // accessCode. A plain site gives one part, as does site& because split drops trailing
            // empty strings. Three or more parts, e.g. a&b&c, put the whole unsplit text into the
            // website field.
            switch (scoop.length) {
                case 1:
                    input_website.setText(scoop[0]);
                    break;
                case 2:
                    input_website.setText(scoop[0]);
                    // commit writes the access code synchronously, unlike the apply used for
                    // base_uri.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("accessCode", scoop[1]).commit();
                    break;
                default:
                    input_website.setText(scanResult);
                    break;
            }
            // Recomputed here because setText on the website field does not go through its
            // editor-action listener.
            checkSubmitStatus();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Reuses the scenes picker layout as a country chooser. The NumberPicker indexes into the
     * phone_Country array and starts at the country currently shown. Confirm copies the chosen
     * name into the label, while Cancel leaves it unchanged.
     */
    private void showCountryPickerDialog() {
        final Dialog dialog = new Dialog(this);
        final String[] countries = getResources().getStringArray(R.array.phone_Country);
        dialog.setContentView(R.layout.scenes_picker_dialog);


        Button cancel = (Button) dialog.findViewById(R.id.scene_cancel);
        Button confirm = (Button) dialog.findViewById(R.id.scene_play);
        cancel.setText(R.string.cancel);
        confirm.setText(R.string.confirm);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker);
        // The range 0 to length-1 matches the displayed array one to one, so a picker value maps
        // directly to countries[value].
        np.setMaxValue(countries.length-1);
        np.setMinValue(0);   // min value 0
        np.setWrapSelectorWheel(false);

        // indexOf gives -1 when the label text is not in the array; with wrapping off,
        // NumberPicker clamps that to the first entry.
        int index = Arrays.asList(countries).indexOf(country.getText().toString());
        np.setDisplayedValues(countries);

        np.setValue(index);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is chosen by scrolling rather than typing.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                country.setText(countries[np.getValue()]);
                dialog.dismiss();
            }
        });


        dialog.show();

    }
}
