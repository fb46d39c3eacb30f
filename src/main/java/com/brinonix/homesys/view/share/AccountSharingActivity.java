/*
 * Lists the sub-users who share this account and lets the user add, toggle, rename or delete them.
 * On create it fetches the list from the base URI plus "appMain", turns each entry of "subusers"
 * into a USER and shows the result through RvAdapter. The add action starts a QR scan, and a
 * four-part scan result registers a new sub-user at "regsubuser" before the list is reloaded. A
 * row's edit icon opens a dialog whose actions send an update or delete and then reload the list.
 * Every request runs on its own thread behind the inherited mDialog1 progress dialog, and results
 * return through runOnUiThread before views are touched.
 */
package com.brinonix.homesys.view.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.rest.HttpUtils.HttpUtilCallback;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.model.USER;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSharingActivity extends HomeSysBaseActivity {
	private final static String TAG = "AccountSharingActivity";

	/**
	 * Set in onCreate after Get_Subuser is started; parser only runs from a runOnUiThread post, so
	 * it cannot run before onCreate has returned and this field is assigned.
	 */
	private RecyclerView recList;
	private RvAdapter recAdapter;
	/**
	 * Base URI with a guaranteed trailing slash; each endpoint name is appended directly to it.
	 */
	private String production_url = "";
	
	/**
	 * Replaced by parser on every load; the adapter keeps its own reference to the list it was
	 * built with.
	 */
	private ArrayList<USER> itemsList = new ArrayList<USER>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The background is redrawn on every configuration change handled by this activity.
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onResume() {
		// The orientation lock is applied before super.onResume whenever the portrait_only
		// resource is true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_action_bar, menu);

	    MenuItem item_setting = menu.findItem(R.id.action_settings);
	    MenuItem item_qrcode = menu.findItem(R.id.action_qrcode);
	    // The shared action-bar menu is trimmed so that the add action is the only one of these
	    // three items shown here.
	    item_setting.setVisible(false);
	    item_qrcode.setVisible(false);
		menu.findItem(R.id.action_add).setVisible(true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add:
				// The add action starts the QR flow; the scan result arrives in onActivityResult.
				this.showQRCodeScan();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"running");
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView (R.layout.activity_account_sharing);
		
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_account_sharing);
		
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		
		production_url = HomeSysSettings.getBaseUri(this);
		
		// For example, a base of "base" becomes "base/", so requests go to "base/appMain" and
		// "base/regsubuser".
		if(!production_url.endsWith("/")){
			production_url = production_url + "/";
		}
		
		// The fetch starts before the list view is configured. This is possible because the parse
		// step is posted to the UI thread and runs only after onCreate finishes.
		Get_Subuser();
		
		recList = (RecyclerView) findViewById(R.id.listViewSettings);
        recList.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL, false));
             
	}
	
	private void showQRCodeScan() {
		 // The scan is limited to QR codes on camera 0, with no beep, no saved barcode image and
		 // an unlocked orientation.
		 IntentIntegrator integrator = new IntentIntegrator(this);
		 integrator.setDesiredBarcodeFormats("QR_CODE");
		 integrator.setPrompt(getString(R.string.scan_qrcode));
		 integrator.setOrientationLocked(false);
		 integrator.setCameraId(0);
		 integrator.setBeepEnabled(false);
		 integrator.setBarcodeImageEnabled(false);
		 integrator.initiateScan();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult yields null for requests that are not scan results, so those fall
		// through to the else branch.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult!=null && scanResult.getContents()!=null) {
			String contents = scanResult.getContents();
			// The scanned text must split on "/" into exactly four parts: udid, device token, app
			// version and device type. "a/b/c/d" registers; "a/b/c" shows the error toast.
			// Trailing empty parts are dropped by split, so "a/b/c/" has only three parts and is
			// also rejected.
			String[] tmp = contents.split("/");
			if (tmp.length==4) {
				
				Reg_Subuser(tmp[0], tmp[1], tmp[2], tmp[3]);
			} else {
				Toast.makeText(AccountSharingActivity.this, "QR CODE 錯誤", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Covers a cancelled scan, empty contents and any other request code; in each case the
			// list is reloaded.
			super.onActivityResult(requestCode, resultCode, intent);
			Get_Subuser();
			
		}
		
	}
	
	/**
	 * Posts the four scanned fields to the "regsubuser" endpoint. On success the progress dialog
	 * is hidden and Get_Subuser reloads the list; on failure the message is shown as a toast.
	 */
	public void Reg_Subuser(final String udid, final String device_token, final String app_version, final String device_type){
		
		mDialog1.show();
		
		new Thread(new Runnable() {

		@Override
			public void run() {
				
				HttpUtils.Reg_Subuser(AccountSharingActivity.this, production_url + "regsubuser", udid, device_token, app_version, device_type, new HttpUtilCallback() {
					
					@Override
					public void onSuccess(final JSONObject json) {
						
						Log.d(TAG,"onSuccess Reg_Subuser: " + json);

						AccountSharingActivity.this.runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								
								// Get_Subuser shows the progress dialog again right away, because
								// it finds it hidden.
								mDialog1.hide();
								Get_Subuser();
								
							}
						});
					}

					@Override
					public void onFail(final String msg) {
						Log.d(TAG,"onFail Reg_Subuser: " + msg);

						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mDialog1.hide();
								Toast.makeText(AccountSharingActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				});
			}
		}).start();
	}
	
	/**
	 * Fetches the sub-user list and hands the response to parser on the UI thread. Callers that
	 * leave mDialog1 visible, like Manage_Subuser on success, keep that same dialog up until this
	 * request finishes, because it is shown here only when not already showing.
	 */
	public void Get_Subuser(){

		if(!mDialog1.isShowing()){
			
			mDialog1.show();
			
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpUtils.Get_Subuser(AccountSharingActivity.this, production_url + "appMain", new HttpUtilCallback() {
					
					@Override
					public void onSuccess(final JSONObject json) {
						
						Log.d(TAG,"onSuccess Get_Subuser: " + json);
						
						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mDialog1.hide();
								parser(json);
							
							}
						});
					}

					@Override
					public void onFail(final String msg) {
						Log.d(TAG,"onFail Get_Subuser: " + msg);
						
						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mDialog1.hide();
								Toast.makeText(AccountSharingActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});	
			}
		}).start();	
	}
	
	/**
	 * Rebuilds the list from the "subusers" array. Every entry must hold all eight keys as
	 * strings. A missing key throws JSONException, which ends the loop, but the entries read
	 * before it are still shown because the adapter is created after the catch. If the response
	 * has no "subusers" key, the RecyclerView keeps whatever adapter it had.
	 */
	private void parser(JSONObject get_subuser_json) {
		
		Log.d(TAG,"parser");
		
		itemsList = new ArrayList<USER>();
		
		if(get_subuser_json.has("subusers")){
			
			try {
				JSONArray subusers = get_subuser_json.getJSONArray("subusers");

				for (int i = 0; i <= subusers.length() - 1; i++) {

					JSONObject o = subusers.getJSONObject(i);
					
					String id = o.getString("id"); 
					String user_id = o.getString("user_id"); 
					String user_level = o.getString("user_level"); 
					String nickname = o.getString("nickname"); 
					String app_version = o.getString("app_version"); 
					String is_active = o.getString("is_active"); 
					String m_not_valid = o.getString("m_not_valid"); 
					String sub_udid = o.getString("udid"); 
					
					USER item = new USER();
					
					// The JSON key "udid" is stored as the USER's sub_udid, which later identifies
					// the sub-user in update and delete requests.
					item.setUser(id, user_id, user_level, nickname, app_version, is_active, m_not_valid, sub_udid);
					
					itemsList.add(item);
																		
				}	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A fresh adapter is set on each load instead of notifying the old one of changes.
			recAdapter = new RvAdapter(itemsList);
			recList.setAdapter(recAdapter);
			
		}
	}
	
	
	/**
	 * Sends an update or delete for the sub-user with the given udid. Despite its name, nick_name
	 * carries the new active flag for "updsubuser" and the nickname for "delsubuser", as
	 * showEditDialog passes them.
	 */
	public void Manage_Subuser(final String action, final String nick_name, final String udid){
		
		mDialog1.show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpUtils.Manage_Subuser(AccountSharingActivity.this, production_url + "appMain",action, nick_name,udid,new HttpUtilCallback() {
					
					@Override
					public void onSuccess(final JSONObject json) {
						

						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								try {
									
									// The server's error_desc is always toasted, even on success.
									// When the key is present, the progress dialog stays up and
									// Get_Subuser hides it when the reload finishes; only when the
									// key is missing is it hidden here.
									String error_desc = json.getString("error_desc");
									Toast.makeText(AccountSharingActivity.this, error_desc, Toast.LENGTH_SHORT).show();
									
									Get_Subuser();
									
									
								} catch (JSONException e) {
									mDialog1.hide();
									
									e.printStackTrace();
								}
								
							}
						});
						
					}

					@Override
					public void onFail(final String msg) {
						
						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								mDialog1.hide();
								Toast.makeText(AccountSharingActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});	
			}
		}).start();	
	}
	
	/**
	 * Renames a sub-user, identified by its id rather than its udid. It uses the same action
	 * string and endpoint as Manage_Subuser but goes through a different HttpUtils method.
	 */
	public void EditNickName_Subuser(final String action, final String nick_name, final String suid){
		
		mDialog1.show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpUtils.ManageNickName_Subuser(AccountSharingActivity.this, production_url + "appMain",action, nick_name,suid,new HttpUtilCallback() {
					
					@Override
					public void onSuccess(final JSONObject json) {
						
						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// Hidden before parsing, so the reload below shows the progress
								// dialog again; if error_desc is missing, no reload happens and
								// the dialog stays hidden.
								mDialog1.hide();
								
								try {
									
									String error_desc = json.getString("error_desc");
									Toast.makeText(AccountSharingActivity.this, error_desc, Toast.LENGTH_SHORT).show();
									
									Get_Subuser();
									
								} catch (JSONException e) {
									
									e.printStackTrace();
									
								}
								
								
							}
						});
						
					}

					@Override
					public void onFail(final String msg) {
						
						AccountSharingActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								mDialog1.hide();
								Toast.makeText(AccountSharingActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});	
			}
		}).start();	
	}
	
	/**
	 * Static holder that routes clicks on both the whole row and its edit icon to one callback,
	 * along with the holder's position. The callback tells the two apart by view id.
	 */
	public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView tv_name; 
		private TextView tv_status;
		private ImageView img_edit;
		
		public ItemsViewHolder(View itemView, MyViewHolderClicks listener) {
			super(itemView);
			
			this.mListener = listener;
			
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_status =(TextView) itemView.findViewById(R.id.tv_status);
			img_edit = (ImageView) itemView.findViewById(R.id.img_edit);
			
			img_edit.setOnClickListener(this);
			
			itemView.setOnClickListener(this);
		}

		public MyViewHolderClicks mListener;
		
		public static interface MyViewHolderClicks {
			public void onViewHolderClick(View view, int position);
		}

		@Override
		public void onClick(View v) {
			// The listener is set in the constructor before any click can arrive, so it is
			// non-null here.
			this.mListener.onViewHolderClick(v, getPosition());
		}
	}
	
	/**
	 * Inner, not static, so it can call the activity's getString and showEditDialog. Its itemsList
	 * field hides the activity's field of the same name and holds the list passed to the
	 * constructor.
	 */
	public class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		private static final int VIEW_TYPE_ITEM = 0;
		private static final int VIEW_TYPE_LOADING = 1;
		private LayoutInflater inflater;
		private ArrayList<USER> itemsList;
		private boolean isLoading;
		private int visibleThreshold = 5;
		private int lastVisibleItem, totalItemCount;

		public RvAdapter(LayoutInflater inflater, ArrayList<USER> itemsList) {
			this.inflater = inflater;
			this.itemsList = itemsList;
			
		}
		
		public RvAdapter(ArrayList<USER> itemsList) {
			this.itemsList = itemsList;
		}
		
		@Override
		public int getItemCount() {
			return itemsList.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Null entries report the loading type, but onCreateViewHolder inflates the same row
			// layout for every type.
			return itemsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_account_sharing_row, parent, false);
			
			return new ItemsViewHolder(v,new ItemsViewHolder.MyViewHolderClicks() {
				
				@Override
				public void onViewHolderClick(View view, int position) {
					Log.d(TAG," view holder " + position);
					
					USER item = itemsList.get(position);
					
					// A click on the row itself does nothing; only the edit icon opens the dialog.
					if(view.getId() == R.id.img_edit){
						
						showEditDialog(itemsList.get(position));
						
					 }
				}
			});
			
			
		}

		@SuppressLint("ResourceType")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			if (holder instanceof ItemsViewHolder) {
					
				USER user = this.itemsList.get(position);
					
				ItemsViewHolder itemViewHolder = (ItemsViewHolder) holder;
				
				itemViewHolder.tv_name.setText(user.getNickname());
				// An is_active of "0" shows the inactive label; any other value, including "1",
				// shows active.
				itemViewHolder.tv_status.setText(user.getIs_active().equals("0") ? getString(R.string.inactive) : getString(R.string.active));
				
			}
		}
	}
	
	/**
	 * Opens targetClass with the slide-left transition; a non-null requestCode starts it for a
	 * result instead.
	 */
	private void goToSettingsActivity(Class<?> targetClass, Integer requestCode) {
		Intent intent = new Intent(AccountSharingActivity.this, targetClass);
		
		if (requestCode!=null) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * The dialog's name label opens the rename dialog, the timeout icon flips the active flag, and
	 * the delete icon removes the sub-user. Each of these closes this dialog first.
	 * setCancelable(false) stops the back key from closing it, and touching outside is enabled
	 * only after show.
	 */
	public void showEditDialog(final USER user) {
		
		final View dialogview = getLayoutInflater().inflate(R.layout.dialog_activity_account_sharing, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		TextView tv_name = (TextView) dialogview.findViewById(R.id.tv_name);
		ImageView img_timeout = (ImageView) dialogview.findViewById(R.id.img_timeout);
		TextView timeout_status = (TextView) dialogview.findViewById(R.id.timeout_status);
		ImageView img_delete = (ImageView) dialogview.findViewById(R.id.img_delete);
		ImageView img_validity = (ImageView) dialogview.findViewById(R.id.img_validity);
		
		tv_name.setText(user.getNickname());
		img_timeout.setImageResource(user.getIs_active().equals("0") ? R.drawable.btn_check_off : R.drawable.btn_check_on );
		timeout_status.setText(getText(user.getIs_active().equals("0") ? R.string.inactive : R.string.active));
		
		
		dialog.setView(dialogview);
		dialog.setCancelable(false);
		
		final AlertDialog alertDialog = dialog.create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int screenWidth = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        // The width is set to 80% of the screen, so a 1080-pixel-wide display gives 864 pixels.
        layoutParams.width = (int) (screenWidth * 0.8f);
        
        alertDialog.getWindow().setAttributes(layoutParams);
        
        
        tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				EditNickNameDialog(user);
				
				
			}
		});
	        
		img_timeout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				// The active flag is inverted: "0" sends "1", and anything else sends "0".
				if(user.getIs_active().equals("0")){
					
					Manage_Subuser("updsubuser", "1", user.getsub_udid());
				}else{
					
					Manage_Subuser("updsubuser", "0", user.getsub_udid());
				}
				
			}
		});
		
		img_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				Manage_Subuser("delsubuser", user.getNickname(), user.getsub_udid());
				
			}
		});

		
	}
	
	/**
	 * Prefills the current nickname. The send button submits only non-empty text, under the
	 * sub-user's id; empty text leaves the dialog open and shows a toast. With
	 * setCancelable(false) and no outside-touch setting, the dialog closes only through its two
	 * buttons.
	 */
	public void EditNickNameDialog(final USER user) {
		
		final View dialogview = getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		LinearLayout btn_cancel = (LinearLayout) dialogview.findViewById(R.id.btn_cancel);
		LinearLayout btn_send = (LinearLayout) dialogview.findViewById(R.id.btn_send);
		
		final TextView txt_nickname = (TextView) dialogview.findViewById(R.id.txt_nickname);
		
		txt_nickname.setText(user.getNickname());
		
		dialog.setView(dialogview);
		dialog.setCancelable(false);
		
		final AlertDialog alertDialog = dialog.create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alertDialog.show();
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int screenWidth = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        // The same 80% width rule as in showEditDialog is applied here.
        layoutParams.width = (int) (screenWidth * 0.8f);
        
        alertDialog.getWindow().setAttributes(layoutParams);
        
        btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
			}
		});
              
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String nick_name = txt_nickname.getText().toString();
				
				if(nick_name.length()>0){
					
					alertDialog.dismiss();
					EditNickName_Subuser("updsubuser", nick_name, user.getId());
					
				}else if(nick_name.length()==0){
					
					Toast.makeText(AccountSharingActivity.this, "修改姓名不得空白", Toast.LENGTH_SHORT).show();
				
				}
			}
		});
		
	}
}
