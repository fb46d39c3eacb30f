/*
 * Checks whether the gateway named by the "gateway_id" extra is reachable, once when the screen
 * opens and again on each tap of test_btn until a check succeeds. HttpUtils.checkGateway runs on a
 * new thread. Its JSON reply leads to one of three outcomes: the failure view, a firmware upgrade
 * call followed by the success view, or the success view directly. The success view sets
 * isConnectSuccess, after which the same button leads to LoginActivity instead of testing again.
 * Every view change from the background callbacks goes through runOnUiThread.
 */
package com.brinonix.homesys.view.registation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.dialog.SVPDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReconnectSystemActivity extends HomeSysAbstractActivity {

    ImageView gatewayImage;
    TextView description;
    Button test_btn;
    /**
     * Stays false until showGatewaySuccess sets it on the main thread. It decides whether test_btn
     * runs another test or goes on to login.
     */
    private boolean isConnectSuccess;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_reconnect_system;
    }

    @Override
    protected void performRequest(boolean isUsingCache, Object... arg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this,R.layout.action_bar,R.string.system_installation);
        Bundle extras = getIntent().getExtras();
        final String gateway_id = extras.getString("gateway_id");
        BackgroundUtils.displayBackground(getApplicationContext(),this);
        gatewayImage = (ImageView) findViewById(R.id.gateway_image);
        description = (TextView) findViewById(R.id.reconnect_description);
        test_btn = (Button) findViewById(R.id.test_btn);
        test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectSuccess) {
                    checkGatewayConnect(gateway_id);
                } else {
                    Intent intent = new Intent(ReconnectSystemActivity.this,LoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings back a LoginActivity that is already in the
                    // task, if there is one, and finishes the screens above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        // The first check runs right away, so the button's normal role is retrying after a
        // failure.
        checkGatewayConnect(gateway_id);
    }

    /**
     * Each call shows mDialog1 and starts its own thread. The dialog is closed by whichever result
     * view runs.
     */
    private void checkGatewayConnect(final String gateway_id) {
        mDialog1.show();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                HttpUtils.checkGateway(ReconnectSystemActivity.this, HomeSysSettings.getBaseUri(ReconnectSystemActivity.this), gateway_id, new HttpUtils.HttpUtilCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        try {
                            // If either key is missing, getInt throws JSONException. That is
                            // printed, and the failure view is shown.
                            int test = obj.getInt("gateway_test");
                            int upgrade = obj.getInt("need_upgrade");
                            // gateway_test must be exactly 1 for the test to pass. need_upgrade is
                            // consulted only after that.
                            if (test != 1) {
                                showGatewayFail();
                            } else if (upgrade == 1) {
                                // For example, base B and id 42 give B/gateway/42/upgrade.
                                String url = HomeSysSettings.getBaseUri(ReconnectSystemActivity.this) + "/gateway/" + gateway_id + "/upgrade";
                                firmware_update(url);
                            } else {
                                showGatewaySuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showGatewayFail();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // Any failure reported by HttpUtils shows the same retry view as a failed
                        // test.
                        showGatewayFail();
                    }
                });
            }
        };
        new Thread(run).start();
    }

    private void showGatewayFail(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure view shows the image, the description and a device-test label on the
                // button. isConnectSuccess stays false, so the next tap runs the check again.
                mDialog1.hide();
                gatewayImage.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                test_btn.setVisibility(View.VISIBLE);
                test_btn.setText(R.string.actionbar_webview_deviceTest);
            }
        });
    }

    private void showGatewaySuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the gateway image and description, relabels the button and sets
                // isConnectSuccess so that the next tap goes to login.
                mDialog1.dismiss();
                new SVPDialog(ReconnectSystemActivity.this,true,null).showDialogTheme(getResources().getDrawable( R.drawable.picto_gateway_ok),"Success");
                gatewayImage.setVisibility(View.INVISIBLE);
                description.setVisibility(View.INVISIBLE);
                test_btn.setVisibility(View.VISIBLE);
                test_btn.setText(R.string.qrcode_ok);
                isConnectSuccess = true;
            }
        });
    }

    /**
     * Sends a GET to the upgrade URL with the stored session cookie as a "cookie" header. The call
     * is enqueued, so OkHttp runs it on its own thread and this method returns at once.
     */
    private void firmware_update(String url) throws IOException {

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder().url(url)
                .addHeader("cookie", HomeSysSettings.getSessionCookie(ReconnectSystemActivity.this))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The success view is shown even when the upgrade call fails, so the upgrade
                // outcome never holds up the flow.
                showGatewaySuccess();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is not read. Closing the response releases its connection before moving
                // on.
                response.close();
                showGatewaySuccess();
            }
        });
    }
}
