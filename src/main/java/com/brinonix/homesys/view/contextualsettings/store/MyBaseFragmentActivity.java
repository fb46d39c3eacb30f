package com.brinonix.homesys.view.contextualsettings.store;

import androidx.fragment.app.FragmentActivity;

/**
 * Common parent of the app's activities (through HomeSysBaseActivity): a plain AndroidX
 * FragmentActivity, so that screens such as StoreActivity can use getSupportFragmentManager().
 */
public class MyBaseFragmentActivity extends FragmentActivity {
}
