/*
 * Shows the account settings menu and opens a separate screen for each row that is tapped.
 * onCreate reads two boolean flags from the default shared preferences to decide which rows are
 * visible. "Binding_Flag" chooses between the master-account row and the after-binding group, and
 * "Sub_Flag" then overrides that choice. Sub_Flag is kept in a field because onClick reads it
 * again to choose where the sharing row leads. Every navigation goes through goToSettingsActivity,
 * which plays the same left-push transition each time.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.GatewayNoClickActivity;
import com.brinonix.homesys.view.share.AccountSharingActivity;
import com.brinonix.homesys.view.share.ShareHistoryActivity;

public class AccountSettings2Activity extends HomeSysBaseActivity implements View.OnClickListener {

    private static final String TAG = "AccountSettings2";
    private LinearLayout ly_master_account_setting;
    private LinearLayout ly_after_binding;
    private LinearLayout ly_account_sharing;
    private LinearLayout ly_web_login;
    private LinearLayout ly_share_history;
    /**
     * Set once in onCreate; onClick depends on it, so onCreate must run before any click is
     * handled.
     */
    private boolean Sub_Flag;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the background for the new configuration, such as after a rotation.
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        // The orientation lock is reapplied on every resume, before super.onResume, whenever the
        // portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "running");
        // A window feature must be requested before any content is added, so this call comes
        // before setContentView.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.setContentView(R.layout.activity_account2);
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home,
                R.string.actionbar_settings_account);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean Binding_Flag = settings.getBoolean("Binding_Flag", false);
        ly_master_account_setting = (LinearLayout) findViewById(R.id.ly_master_account_setting);
        ly_master_account_setting.setOnClickListener(this);
        ly_after_binding = (LinearLayout) findViewById(R.id.ly_after_binding);
        ly_account_sharing = (LinearLayout) findViewById(R.id.ly_account_sharing);
        ly_web_login = (LinearLayout) findViewById(R.id.ly_web_login);
        ly_share_history = (LinearLayout) findViewById(R.id.ly_share_history);

        ly_account_sharing.setOnClickListener(this);
        ly_web_login.setOnClickListener(this);
        ly_share_history.setOnClickListener(this);
        // If the key is missing the flag defaults to false, which shows the master-account row and
        // hides the after-binding group. INVISIBLE still keeps the hidden view's layout space.
        if (Binding_Flag) {
            ly_master_account_setting.setVisibility(View.INVISIBLE);
            ly_after_binding.setVisibility(View.VISIBLE);
        } else {
            ly_master_account_setting.setVisibility(View.VISIBLE);
            ly_after_binding.setVisibility(View.INVISIBLE);
        }

        // Sub accounts only see the account sharing entry
        Sub_Flag = settings.getBoolean("Sub_Flag", false);
        // This block runs after the binding check, so it wins over it. For example, Binding_Flag
        // false with Sub_Flag true still ends with the master row hidden and the after-binding
        // group shown.
        if (Sub_Flag) {
            ly_master_account_setting.setVisibility(View.INVISIBLE);
            ly_after_binding.setVisibility(View.VISIBLE);
            ly_account_sharing.setVisibility(View.VISIBLE);
            ly_web_login.setVisibility(View.INVISIBLE);
            ly_share_history.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_master_account_setting:
                goToSettingsActivity(MasterAccountSettingsActivity.class, null);
                break;
            case R.id.ly_account_sharing:
                // The same row opens a different screen depending on the account type:
                // GatewayNoClickActivity when Sub_Flag is true, AccountSharingActivity otherwise.
                if (Sub_Flag) {
                    goToSettingsActivity(GatewayNoClickActivity.class, null);
                } else {
                    goToSettingsActivity(AccountSharingActivity.class, null);
                }
                break;
            case R.id.ly_web_login:
                goToSettingsActivity(WebLoginActivity.class, null);
                break;
            case R.id.ly_share_history:
                goToSettingsActivity(ShareHistoryActivity.class, null);
                break;
        }
    }

    /**
     * With a null requestCode this uses a plain startActivity. Every caller in this class passes
     * null, so no result is ever requested here.
     */
    private void goToSettingsActivity (final Class<?> cls, final Integer requestCode) {
        final Intent intent = new Intent(this, cls);

        if (requestCode != null) {
            this.startActivityForResult(intent, requestCode);
        } else {
            this.startActivity(intent);
        }
        // The transition is set right after the start call so that it applies to this forward
        // navigation.
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
