/*
 * Hosts the store screen: three buttons switch a single container between the store, purchase and
 * transaction fragments, and the action bar title follows the active one. Each fragment is created
 * the first time its button is tapped and kept in a field, so returning to a tab reuses the same
 * instance. onCreate also sets up the shared networking client, with 20 second timeouts and a
 * cookie jar that attaches the LKS session cookie from HomeSysSettings to every request.
 * mNowFragment and mNowBtn record the active tab, and switchContent reads them to decide whether
 * to change anything and which button to dim.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class StoreActivity extends HomeSysBaseActivity {
    private Button mNowBtn;
    private Button mStoreBtn;
    private Button mPurchaseBtn;
    private Button mTransactionBtn;
    private Fragment mNowFragment;
    private Fragment mStoreFragment;
    private Fragment mPurchaseFragment;
    private Fragment mTransactionFragment;
    private RelativeLayout mActionBarView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the background whenever a configuration change reaches this activity, so it
        // follows the new configuration.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_store);

        mActionBarView = ActionBarUtils.setActionBar(this, R.layout.action_bar_store, R.string.titlestore);

        BackgroundUtils.displayBackground(getApplicationContext(), this);

        mStoreBtn = (Button) findViewById(R.id.store_btn);
        mStoreBtn.setOnClickListener(onClickProduct);

        mPurchaseBtn = (Button) findViewById(R.id.purchase_btn);
        mPurchaseBtn.setOnClickListener(onClickPurchase);

        mTransactionBtn = (Button) findViewById(R.id.transaction_btn);
        mTransactionBtn.setOnClickListener(onClickTransaction);

        // The store tab is the initial one, so its button starts as the active button.
        mNowBtn = mStoreBtn;

        initFragment(savedInstanceState);
        // On a fresh start initFragment has already made the store fragment current, so this call
        // finds mNowFragment equal to newF and does nothing. After recreation both fields are
        // null, the two are again equal and nothing changes; the fragment manager restores the
        // container's fragment itself.
        switchContent(mNowFragment, mStoreFragment, mNowBtn, mStoreBtn, R.string.infostore_1);
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> list = new ArrayList<Cookie>();
                        // The cookie value is read from settings on each request, so a new session
                        // cookie is used without rebuilding the client.
                        String  cookieLKS = HomeSysSettings.getSessionCookieLKS(StoreActivity.this);
                        // A new list with this single cookie is built for every request, and
                        // hostOnlyDomain ties the cookie to the exact host of that request.
                        list.add( new Cookie.Builder()
                                .hostOnlyDomain(url.host())
                                .name("LKS")
                                .value(cookieLKS).build());
                        return list;
                    }
                })
                .build();

        // Later AndroidNetworking requests go through this client and so carry the cookie and the
        // timeouts.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
        AndroidNetworking.enableLogging();

        AndroidNetworking.setConnectionQualityChangeListener(new ConnectionQualityChangeListener() {
            @Override
            public void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth) {
                Log.d("StoreActivity", "onChange: " +
                        "currentConnectionQuality : " + currentConnectionQuality +
                        " currentBandwidth : " + currentBandwidth);
            }
        });
    }

    private void initFragment(Bundle savedInstanceState) {

        // Only a fresh start adds a fragment here; after recreation the fragment manager brings
        // back the previous one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mStoreFragment == null) {
                mStoreFragment = StoreFragment.newInstance();
            }
            mNowFragment = mStoreFragment;
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved, at the cost of that change possibly being lost.
            transaction.replace(R.id.container, mNowFragment).commitAllowingStateLoss();
        }
    }


    private View.OnClickListener onClickProduct = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment is created lazily here too, because after recreation initFragment
            // leaves mStoreFragment null.
            if (mStoreFragment == null) {
                mStoreFragment = StoreFragment.newInstance();
            }
            switchContent(mNowFragment, mStoreFragment, mNowBtn, mStoreBtn, R.string.infostore_1);
        }
    };

    private View.OnClickListener onClickPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPurchaseFragment == null) {
                mPurchaseFragment = PurchaseFragment.newInstance();
            }
            switchContent(mNowFragment, mPurchaseFragment, mNowBtn, mPurchaseBtn, R.string.purchase);
        }
    };
    private View.OnClickListener onClickTransaction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTransactionFragment == null) {
                mTransactionFragment = TransactionFragment.newInstance();
            }
            switchContent(mNowFragment, mTransactionFragment, mNowBtn, mTransactionBtn, R.string.transaction);
        }
    };


    public void switchContent(Fragment oldF, Fragment newF, Button oldBtn, Button newBtn, int titleId) {
        // A tap on the already active tab does nothing, e.g. tapping the purchase button twice
        // replaces the container only once.
        if (mNowFragment != newF) {
            ActionBarUtils.updateTitle(mActionBarView, titleId);
            mNowFragment = newF;
            // gray_2 marks the active button and gray_1 the one being left, and mNowBtn moves
            // along so the next switch dims the right button.
            oldBtn.setBackgroundResource(R.color.gray_1);
            newBtn.setBackgroundResource(R.color.gray_2);
            mNowBtn = newBtn;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, newF);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.general_action_bar, menu);
        MenuItem settingsBtn = menu.findItem(R.id.action_settings);
        // Only the close item is visible in this screen's action bar menu.
        settingsBtn.setVisible(false);
        MenuItem cloaseBtn = menu.findItem(R.id.action_close);
        cloaseBtn.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_close) {
            // Close behaves like the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
