/*
 * Lets the user enter a 16-character access code and register a new gateway with it. The field is
 * prefilled from the "accessCode" default preference, and the next button is enabled only while
 * the text is exactly 16 characters long. On a click, a worker thread calls
 * HttpUtils.registNewGateway with the "baseURL" extra of the launching intent. Success opens
 * NewSystemNameActivity with the returned gateway_id; failure shows an error dialog. The inherited
 * progress dialog mDialog1 is shown before the request and dismissed on the UI thread in both
 * callbacks.
 */
package com.brinonix.homesys.view.registation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.rest.HttpUtils.HttpUtilCallback;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.dialog.SVPDialog;

import org.json.JSONObject;

public class SystemRegisterationActivity extends HomeSysAbstractActivity {
	private Button next_btn;
	private EditText input_access_code;
	
	
	@Override
	protected int getContentViewId() {
		// Layout id handed to the base class; the views looked up in onCreate come from this
		// layout.
		return R.layout.activity_system_registeration;
	}

	/**
	 * Left empty: this screen sends its only request from the next button's click handler.
	 */
	@Override
	protected void performRequest(boolean refresh, Object... extra) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature can only be requested before content is set on the window, which is why
		// this call comes before super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.system_registeration);
		
		SharedPreferences sharedPerferences = null;
		sharedPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when nothing has been stored, in which case the field is left as the layout defines
		// it.
		String accessCode = sharedPerferences.getString("accessCode",null);
		
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		
		input_access_code = (EditText) findViewById(R.id.input_access_code);
		next_btn = (Button) findViewById(R.id.next_btn);
		
		if (accessCode!=null) {
			input_access_code.setText(accessCode);
		}
		
		// Runs once before any listener is attached, so a stored 16-character code enables the
		// button at once and a shorter or empty field starts disabled.
		checkSubmitEnable();
		
		// The check runs when an editor action fires and on every text change. Returning false
		// leaves the default handling of the action in place.
		input_access_code.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				checkSubmitEnable();
				return false;
			}
		});
		
		input_access_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkSubmitEnable();
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown on the UI thread before the worker starts; each callback below is
				// responsible for dismissing it.
				mDialog1.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						
						// The launching intent must carry a "baseURL" extra; the code is read from
						// the field at the moment the request is made.
						final Bundle extras = SystemRegisterationActivity.this.getIntent().getExtras();
						String baseUrl = extras.getString("baseURL");
						
						HttpUtils.registNewGateway(SystemRegisterationActivity.this, baseUrl, input_access_code.getText().toString(), new HttpUtilCallback() {
							@Override
							public void onSuccess(final JSONObject json) {
								
								// The UI work is posted with runOnUiThread because the callback is
								// not assumed to arrive on the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										mDialog1.dismiss();

										Intent intent = new Intent(SystemRegisterationActivity.this, NewSystemNameActivity.class);
										// If the response has no gateway_id, getString throws and
										// the screen stays put with an error dialog; the progress
										// dialog has already been dismissed.
										try {
											intent.putExtra("gateway_id", json.getString("gateway_id"));
											startActivity(intent);
											overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										} catch (Exception e) {
											SVPDialog svpdialog = new SVPDialog(SystemRegisterationActivity.this, true, null);
											svpdialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_error), e.toString());
										}
									}
								});
							}

							@Override
							public void onFail(final String msg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDialog1.dismiss();

										SVPDialog svpdialog = new SVPDialog(SystemRegisterationActivity.this, true, null);
										svpdialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_error), msg);

									}
								});
							}
						});

					}
				}).start();
			}
			
		});
	}
	
	/**
	 * The length check is on the raw text, with no trimming, so spaces count. With 15 characters
	 * the button is half transparent and disabled, with 16 it is opaque and enabled, and with 17
	 * it is disabled again.
	 */
	private void checkSubmitEnable() {
		if (input_access_code.getText().toString().length()==16) {
			next_btn.setAlpha(1f);
			next_btn.setEnabled(true);
		} else {
			next_btn.setAlpha(0.5f);
			next_btn.setEnabled(false);
		}
	}
	

	
}
