/*
 * Lets a user request a password reset by email. The field starts with the stored account login,
 * and the reset button is enabled only while the text has at least three characters. A click sends
 * a Reset of type EMAIL through performRequest, but only when the text contains an @. The reply is
 * shown in a themed dialog or a toast. The progress dialog mDialog1 is hidden when the reply
 * arrives or the address is refused, and dismissed when the screen pauses.
 */
package com.brinonix.homesys.view;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.reset.Reset;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.ResetPOSTRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.dialog.SVPDialog;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ForgotPasswordActivity extends HomeSysAbstractActivity
{
    private Button resetBtn;
    private EditText resetPwd;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The background is redrawn for the new configuration, such as after a rotation.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.resetPwd);
        BackgroundUtils.displayBackground(getApplicationContext(), this);


        resetBtn = (Button) findViewById(R.id.btnResetPwd);

        resetPwd = (EditText) findViewById(R.id.resetPwd);
        String lgnName = HomeSysSettings.getAccountLogin(ForgotPasswordActivity.this);

        resetPwd.setText(lgnName);
        // Sets the button state for the prefilled login before any typing.
        testActivationAllowed(lgnName);

        resetBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog1.show();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForgotPasswordActivity.this);
                // Binding_Flag is cleared on every click, before the address is checked, so it is
                // reset even when no request is sent.
                prefs.edit().putBoolean("Binding_Flag", false).apply();

                String pwd = resetPwd.getText().toString();
                // Only the presence of @ is checked: "me@home" is sent, while "me.home" shows the
                // toast.
                if(pwd.contains("@")) {
                    Reset reset = new Reset(pwd, "EMAIL");
                    performRequest(false, reset);
                }else {
                    mDialog1.hide();
                    Toast.makeText(ForgotPasswordActivity.this, "This is not an email", Toast.LENGTH_LONG).show();
                }
            }
        });

        resetPwd.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Checked again on every edit, so the button follows the current length.
                ForgotPasswordActivity.this.testActivationAllowed(s.toString());
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.mDialog1.dismiss();
    }

    @Override
    protected void onResume()
    {
        // Orientation is locked before super.onResume when the resource says portrait only.
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    private void testActivationAllowed(String source)
    {
        // Three characters or more enable the button: "ab" leaves it disabled, "abc" enables it.
        if (source.length() >= 3)
            resetBtn.setEnabled(true);
        else
            resetBtn.setEnabled(false);
    }

    @Override
    protected void performRequest(boolean useCache, Object... params)
    {
        // params[0] must be a Reset; the click handler is the caller that supplies it.
        ResetPOSTRequest request = new ResetPOSTRequest((Reset) params[0]);
        request.setPriority(50);

        HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>()
        {
            @Override
            public void onRequestSuccess(GenericResponse response)
            {

                mDialog1.hide();
                Integer errorId = response.getErrorId();
                // The dialog shows when the server reports error 0 or when toasts are turned off
                // by resource. For example, errorId 3 with toast_display true gives a toast, and
                // the same with toast_display false gives the dialog with the OK picture. A null
                // errorId counts as an error.
                if ((errorId != null && errorId.intValue() == 0) || !getResources().getBoolean(R.bool.toast_display)) {
                    SVPDialog dialog = new SVPDialog(ForgotPasswordActivity.this,true,null);
                    dialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_gateway_ok),response.getErrorDesc());
                }else {
                    Toast.makeText(ForgotPasswordActivity.this,response.getErrorDesc(), Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                displayErrorToaster(spiceException);
            }
        });
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.reset_password;
    }
}
