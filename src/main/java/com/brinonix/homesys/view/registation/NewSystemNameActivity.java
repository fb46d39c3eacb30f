/*
 * Asks for a name for the gateway given by the "gateway_id" extra and sends it in a
 * GatewayUPDATERequest through the shared RoboSpice manager. A success reply with error id 0 opens
 * ReconnectSystemActivity with the same id. The next button is toggled by editor actions on the
 * name field, and mDialog1 covers the screen from the tap until the listener answers.
 */
package com.brinonix.homesys.view.registation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.GatewayUPDATERequest;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.dialog.SVPDialog;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class NewSystemNameActivity extends HomeSysAbstractActivity {

    private EditText input_system_name;
    private Button next_btn;
    /**
     * Kept as the string from the intent. It is parsed to int for the request and passed on
     * unchanged to the next screen.
     */
    private String gateway_id;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_system_name;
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
        BackgroundUtils.displayBackground(getApplicationContext(),this);
        Bundle extras = getIntent().getExtras();
        gateway_id = extras.getString("gateway_id");
        input_system_name = (EditText) findViewById(R.id.input_system_name);
        next_btn = (Button) findViewById(R.id.next_btn);


        // The button state is refreshed only on an editor action, such as Done, not on each
        // keystroke. An empty name disables and dims the button.
        input_system_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!"".equals(input_system_name.getText().toString())){
                    next_btn.setEnabled(true);
                    next_btn.setAlpha(1f);
                }else{
                    next_btn.setEnabled(false);
                    next_btn.setAlpha(0.5f);
                }
                // Returning false keeps the default IME handling.
                return false;
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog1.show();
                // The request body wraps a GatewaySettings that carries only the new name.
                GatewaySettingsData gata = new GatewaySettingsData();
                GatewaySettings gg = new GatewaySettings();
                gg.setGatewayName(input_system_name.getText().toString());
                gata.setGatewaySettings(gg);
                // gateway_id must be a decimal integer string. Integer.parseInt throws
                // NumberFormatException for any other text and for a missing extra.
                GatewayUPDATERequest mRequest = new GatewayUPDATERequest(Integer.parseInt(gateway_id), gata);
                mRequest.setPriority(50);
                // RoboSpice runs the request off the main thread and hands the result to
                // GatewayUPDATERequestListener on the main thread, which is why its methods touch
                // views directly.
                HomeSysApplication.spiceManager.execute(mRequest, mRequest.createCacheKey(), -1L,
                        new GatewayUPDATERequestListener());
            }
        });
    }

    /**
     * Both callbacks dismiss mDialog1 before doing anything else.
     */
    private class GatewayUPDATERequestListener implements RequestListener<GenericResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            // The exception message is shown as the error text. The user stays here and can tap
            // next again.
            new SVPDialog(NewSystemNameActivity.this,true,null).showDialogTheme(getResources().getDrawable( R.drawable.picto_error),spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(GenericResponse mGenericResponse) {
            mDialog1.dismiss();

            // A null response only dismisses the progress dialog, leaving the user on this screen
            // with no message.
            if (mGenericResponse != null) {
                // A non-zero error id means the server rejected the update, and its description is
                // shown. Only an error id of 0 moves on.
                if (mGenericResponse.getErrorId().intValue() != 0) {
                    new SVPDialog(NewSystemNameActivity.this,true,null).showDialogTheme(getResources().getDrawable( R.drawable.picto_error),mGenericResponse.getErrorDesc());
                }
                else {
                    Intent intent = new Intent(NewSystemNameActivity.this,ReconnectSystemActivity.class);
                    intent.putExtra("gateway_id",gateway_id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            }
        }
    }
}
