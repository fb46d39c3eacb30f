/*
 * Edits the stored account login, password and "remember me" choice. onCreate fills the widgets
 * from HomeSysSettings, and nothing is saved until the user presses back. onBackPressed compares
 * each widget with its stored value and writes back only the ones that differ. If the login or
 * password changed, it resets the shared preferences, returns result code 10 and finishes.
 * Otherwise it goes back normally with a right-push animation.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

public class AccountSettingsActivity extends HomeSysBaseActivity {
    /**
     * Only ever set to true, inside onBackPressed, and it decides how the activity closes.
     */
    private boolean dataChanged = false;
    private CheckBox box;
    private EditText loginET;
    private EditText pwET;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        if(getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.setContentView(R.layout.account);
        loginET = (EditText)findViewById(R.id.editTextlogin);
        pwET = (EditText)findViewById(R.id.editTextPwd);

        box = (CheckBox) findViewById(R.id.checksigned);
        box.setChecked(HomeSysSettings.getRememberMe(this));
        loginET.setText(HomeSysSettings.getAccountLogin(this));
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_account);
        pwET.setText(HomeSysSettings.getAccountPwd(this));
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }

    @Override
    public void onBackPressed(){


        // Turning "remember me" off also clears the stored password
        if (HomeSysSettings.getRememberMe(this) != box.isChecked()){
            // The stored flag and the checkbox differ at this point, so negating the stored value
            // makes it match the box.
            HomeSysSettings.setRememberMe(this, !HomeSysSettings.getRememberMe(this));
            if ( ! box.isChecked()){
                HomeSysSettings.setAccountPwd(this, "");
                // The field is cleared too, so the comparison below sees "" on both sides. For
                // example, with a stored password "x", unchecking the box stores "", and the
                // password check then leaves dataChanged false.
                pwET.setText("");
            }
        }

        final String newAccountLogin = loginET.getText().toString();

        if ( ! HomeSysSettings.getAccountLogin(this).equals(newAccountLogin)){
            HomeSysSettings.setAccountLogin(this, newAccountLogin);
            dataChanged = true;
        }

        final String newAccountPwd = pwET.getText().toString();

        // The comparison uses the value stored just above, so a password cleared by the
        // remember-me step does not count as a change.
        if ( ! HomeSysSettings.getAccountPwd(this).equals(newAccountPwd)){
            HomeSysSettings.setAccountPwd(this, newAccountPwd);
            dataChanged = true;
        }

        if (dataChanged){
            HomeSysSettings.resetSharedPreferences(this, false);
            // The result is set before finish so the caller receives code 10. Calling finish
            // directly skips super.onBackPressed and the slide animation in the else branch.
            this.setResult(10, null);
            this.finish();
        } else {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }


    }
}
