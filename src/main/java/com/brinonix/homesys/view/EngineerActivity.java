/*
 * Hosts three diagnostic tabs in R.id.engineer_container, each a button whose click hands a new
 * fragment to showTab. mNowBtn is the one piece of state the buttons share. showTab repaints the
 * old and new buttons and replaces the fragment. After a restore, onCreate rebuilds mNowBtn from
 * the fragment the FragmentManager restored, and a fresh start shows the network tab.
 */
package com.brinonix.homesys.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

/**
 * Hidden engineer mode (opened from AboutActivity): tabs over the local diagnostics lists,
 * network changes (NetWorkFragment), speed tests (SpeedFragment) and crashes (OtherFragment).
 */
public class EngineerActivity extends HomeSysBaseActivity {

    /**
     * The tab whose fragment is on screen; it is null until the first showTab or restore, so the
     * first showTab always goes through.
     */
    private Button mNowBtn;
    private Button mNetworkBtn;
    private Button mSpeedBtn;
    private Button mOtherBtn;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar feature must be requested before super.onCreate and setContentView add
        // content, or requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer);

        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.app_name);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        mNetworkBtn = (Button) findViewById(R.id.engineer_tab_network);
        mSpeedBtn = (Button) findViewById(R.id.engineer_tab_speed);
        mOtherBtn = (Button) findViewById(R.id.engineer_tab_other);

        mNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is built on every click, but showTab drops it when this tab is
                // already on screen.
                showTab(mNetworkBtn, new NetWorkFragment());
            }
        });
        mSpeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(mSpeedBtn, new SpeedFragment());
            }
        });
        mOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(mOtherBtn, new OtherFragment());
            }
        });

        // On restore the FragmentManager puts the shown fragment back itself.
        if (savedInstanceState == null) {
            showTab(mNetworkBtn, new NetWorkFragment());
        } else {
            // Matching the restored fragment's class to its button keeps the highlight and the
            // no-op check in showTab in step with what is shown; a fragment of any other class
            // leaves mNowBtn null.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.engineer_container);
            if (shown instanceof NetWorkFragment) {
                mNowBtn = mNetworkBtn;
            } else if (shown instanceof SpeedFragment) {
                mNowBtn = mSpeedBtn;
            } else if (shown instanceof OtherFragment) {
                mNowBtn = mOtherBtn;
            }
            if (mNowBtn != null) {
                mNowBtn.setBackgroundResource(R.color.gray_2);
            }
        }
    }

    /**
     * Shows the fragment of a tab; the tab on screen is marked like the store tabs (gray_2 active,
     * gray_1 inactive). A tap on the tab on screen changes nothing.
     */
    private void showTab(Button btn, Fragment fragment) {
        if (btn == mNowBtn) {
            return;
        }
        if (mNowBtn != null) {
            mNowBtn.setBackgroundResource(R.color.gray_1);
        }
        btn.setBackgroundResource(R.color.gray_2);
        mNowBtn = btn;
        // commitAllowingStateLoss lets a tab switch go through even after the state was saved, at
        // the cost that such a switch may not survive a restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.engineer_container, fragment)
                .commitAllowingStateLoss();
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
        // Set after super.onBackPressed so the finishing screen slides out to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
