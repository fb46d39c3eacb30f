/*
 * Shows one alert's detail screen: a header with icon, description and time, a list of recorded
 * videos, and a footer of recipient rows. onResume reads the launching intent's extras and,
 * through performRequestFromOutside, asks the base class to fetch the Alert. The Alert arrives in
 * onRequestSuccess, which fills the header, videos and recipients. For a new alert opened in-app,
 * it also sends an update whose listener clears the new flag in the cached alert and lowers the
 * cached gateway's new-alert count. The remove button opens a confirmation dialog that sends a
 * delete request, drops the cached alert and leaves the screen. The from field picks the
 * push-notification path throughout: a different id source, no delete button, no update, and Back
 * goes to LoginActivity.
 */
package com.brinonix.homesys.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.alerts.Alert;
import com.brinonix.homesys.datav2.alerts.Recipient;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.datav2.videos.Video;
import com.brinonix.homesys.rest.AlertDeleteRequest;
import com.brinonix.homesys.rest.AlertGETRequest;
import com.brinonix.homesys.rest.AlertUPDATERequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.VideosListAdapter;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Ties the generic request activity to AlertGETRequest and Alert, so the base class's success hook
 * receives an Alert.
 */
public class AlertDetailActivity
		extends HomeSysAbstractRequestActivity<AlertGETRequest, Alert> {

	private static final String TAG = AlertDetailActivity.class.getSimpleName();

	/**
	 * Backing list shared with the adapter; displayVideos refills this same instance, so it must
	 * not be reassigned once the adapter holds it.
	 */
	private List<Video> videos;

	/**
	 * Last Alert delivered to onRequestSuccess; the update listener reads and changes its new
	 * flag, and it stays null until the first result arrives.
	 */
	private Alert alert;

	private LinearLayout header;

	private LinearLayout footer;

	/**
	 * Container inside the footer with one row per recipient; rows are reused across results
	 * rather than rebuilt.
	 */
	private LinearLayout recipLinear;

	private ListView listviewVid;

	private VideosListAdapter adapter;

	private Button remove;

	/**
	 * Id used for the GET, update and delete requests and in the cache keys; it comes from
	 * "alertId" for in-app opens and from "alertUniversalId" for push opens.
	 */
	private String alertId;

	/**
	 * Value of the "from" extra; "GcmIntentServiceAlert" marks a push-notification open and
	 * changes request, delete, update and Back behaviour.
	 */
	private String from;

	public AlertDetailActivity() {
		// Gives the base class the request class matching the type parameter.
		super(AlertGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the background after a configuration change such as rotation.
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content view is installed, so this runs
		// ahead of super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.alert);

		// A reused instance could still hold a list; it is emptied and replaced so the adapter
		// built below starts empty.
		if (videos != null) {
			videos.clear();
			videos = null;
		}

		videos = new ArrayList<>();

		remove = (Button) findViewById(R.id.removeAlert);

		listviewVid = (ListView) findViewById(R.id.listViewVid);

		final LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent because the ListView attaches it as a header, which is why the
		// lint warning is suppressed.
		header = (LinearLayout) inflater.inflate(R.layout.alert_detail_header,
				null, false);

		// Header and footer are added before setAdapter, since older platform versions reject
		// addHeaderView after an adapter is set.
		listviewVid.addHeaderView(header);

		footer = (LinearLayout) inflater.inflate(R.layout.alert_detail_footer,
				null);
		recipLinear = (LinearLayout) footer
				.findViewById(R.id.alert_detail_linear);

		// The footer is added with no data and as not selectable, so taps on the recipient area
		// never count as list item clicks.
		listviewVid.addFooterView(footer, null, false);

		adapter = new VideosListAdapter(this, videos, R.id.listViewVid);
		adapter.setWhite(true);
		listviewVid.setAdapter(adapter);

		listviewVid.setSelection(0);

		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog so it is not left showing when the activity pauses.
		mDialog1.dismiss();
	}

	@Override
	protected void performRequestFromOutside(final boolean cache) {
		final Bundle extras = getIntent().getExtras();
		from = extras.getString("from");
		// Push-opened alerts keep the universal id already set in onResume.
		if (!"GcmIntentServiceAlert".equals(from)) {
			alertId = extras.getString("alertId");
		}

		// A non-cached load stores null under this alert id in HomeSysApplication.drawablesVideos
		// before requesting; onResume passes false only for push opens.
		if (!cache) {
			HomeSysApplication.drawablesVideos.put(alertId, null);
		}

		// gatewayId is whatever the base class or onResume last set; the resulting Alert comes
		// back through onRequestSuccess.
		this.performRequest(cache, gatewayId, alertId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getString("from", null);
			Utils.debugger.logDebug(TAG, "from " + from);

			alertId = extras.getString("alertId", null);
			// Push path: the gateway comes from saved settings and the id from "alertUniversalId",
			// and the request skips the cache.
			if (from.equals("GcmIntentServiceAlert")) {
				gatewayId = HomeSysSettings.getGatewayId(this);
				alertId = extras.getString("alertUniversalId", null);
				// With no id, or a gateway id equal to -999, the code only logs and no request is
				// sent.
				if (alertId == null || gatewayId == -999) {
					Utils.debugger.logWarning(TAG,
							"alertId is null or gatewayId = 999");
				} else {
					Log.e(TAG, "alertId != null && gatewayId != -999");
					performRequestFromOutside(false);
				}
			} else {
				// In-app opens may use the cache, and are skipped while the base class's islogging
				// flag is set.
				if (!islogging) {
					performRequestFromOutside(true);
				}
			}

		} else {
			Utils.debugger.logWarning(TAG, "extras is null");
		}

		if (!"GcmIntentServiceAlert".equals(from)) {
			// A resource flag can hide the delete button; push opens always hide it.
			if (this.getResources().getBoolean(R.bool.hide_alert_delete)) {
				remove.setVisibility(View.GONE);

			} else {
				remove.setVisibility(View.VISIBLE);
			}

			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					// Deleting needs a logged-in session; otherwise only a toast is shown.
					if (!HomeSysSettings.isLoggedIn(AlertDetailActivity.this)) {
						Toast.makeText(AlertDetailActivity.this,
								"You are not logged in !", Toast.LENGTH_LONG)
								.show();
					} else {
						showRemoveConfirmationPopUp();
					}
				}
			});
		} else {
			remove.setVisibility(View.GONE);
		}
	}

	/**
	 * Dialog pop-up to remove alerts
	 */
	public void showRemoveConfirmationPopUp() {

		// Only the positive button sends the delete; the negative button has no listener, so it
		// just closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.alert_remove_popup_info)
				.setPositiveButton(R.string.alert_remove_popup_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								performDeleteRequest();
							}
						})
				.setNegativeButton(R.string.alert_remove_popup_no, null).show();

	}

	private void performDeleteRequest() {

		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();
		final AlertDeleteRequest request = new AlertDeleteRequest(gatewayId,
				alertId);
		// The request is keyed by its own cache key with a one-day expiry, and its outcome goes to
		// AlertDeleteRequestListener.
		HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				request, request.createCacheKey(), DurationInMillis.ONE_DAY,
				new AlertDeleteRequestListener(gatewayId, alertId));
	}

	private void performUpdateRequest() {
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();
		// Sent only from onRequestSuccess for a new alert opened in-app.
		final AlertUPDATERequest request = new AlertUPDATERequest(gatewayId,
				alertId, false);
		HomeSysApplication.spiceManager.execute(request,
				new AlertUpdateRequestListener(gatewayId, alertId));
	}

	/**
	 * Captures the ids at creation, so the cache keys it writes match the request even if the
	 * activity fields change later.
	 */
	private class AlertUpdateRequestListener
			implements RequestListener<GenericResponse> {

		/**
		 * The Gateway id.
		 */
		private Integer gatewayId;

		/**
		 * The Alert id.
		 */
		private String alertId;

		/**
		 * Instantiates a new alert update request listener.
		 *
		 * @param gatewayId
		 *            the gateway id
		 * @param alertId
		 *            the alert id
		 */
		public AlertUpdateRequestListener(final Integer gatewayId,
				final String alertId) {
			this.gatewayId = gatewayId;
			this.alertId = alertId;

		}

		@Override
		public void onRequestFailure(final SpiceException spiceException) {
			mDialog1.dismiss();
			displayErrorToaster(spiceException);
			// A failed update shows the error and leaves the screen.
			onBackPressed();
		}

		@Override
		public void onRequestSuccess(final GenericResponse response) {
			Utils.debugger.logDebug(TAG,
					"AlertUpdateRequestListener onRequestSuccess");
			// A null response closes the dialog and leaves the screen without touching the cache.
			if (response == null) {
				mDialog1.dismiss();
				onBackPressed();
				return;
			}
			// Only a new alert changes anything; with gateway 12 and alert "a7" the updated copy
			// is stored under "alert-12-a7".
			if (alert.getIsNew()) {
				alert.setIsNew(false);
				HomeSysApplication.spiceManager.putInCache(
						"alert-" + gatewayId + "-" + alertId, alert);

				Gateway gateway;
				try {
					// Blocks on the cache future for the Gateway stored under "gateway-<id>".
					gateway = HomeSysApplication.spiceManager
							.getDataFromCache(Gateway.class,
									"gateway-" + String.valueOf(gatewayId))
							.get();

					// Lowers the unread count by one, for example 3 becomes 2.
					gateway.setNewAlertsCount(
							gateway.getNewAlertsCount().intValue() - 1);

					// The dialog is closed in both the success and failure callbacks of this
					// write.
					HomeSysApplication.spiceManager.putInCache(Gateway.class,
							"gateway-" + String.valueOf(gatewayId), gateway,
							new RequestListener<Gateway>() {

								@Override
								public void onRequestFailure(
										final SpiceException arg0) {
									Utils.debugger.logError(TAG,
											"Failed to put modified gateway in cache.");
									mDialog1.dismiss();
								}

								@Override
								public void onRequestSuccess(
										final Gateway gateway) {
									mDialog1.dismiss();
								}
							});
				} catch (final CacheLoadingException e) {
					e.printStackTrace();
					mDialog1.dismiss();
				} catch (final InterruptedException e) {
					e.printStackTrace();
					mDialog1.dismiss();
				} catch (final ExecutionException e) {
					e.printStackTrace();
					mDialog1.dismiss();
				}
			}
		}
	}

	private class AlertDeleteRequestListener
			implements RequestListener<GenericResponse> {

		private Integer gatewayId;

		private String alertId;

		public AlertDeleteRequestListener(final Integer gatewayId,
				final String alertId) {
			this.gatewayId = gatewayId;
			this.alertId = alertId;
		}

		@Override
		public void onRequestFailure(final SpiceException spiceException) {
			// Unlike a failed update, a failed delete keeps the user on this screen.
			mDialog1.dismiss();
			displayErrorToaster(spiceException);
		}

		@Override
		public void onRequestSuccess(final GenericResponse result) {
			if (result == null) {
				mDialog1.dismiss();
				onBackPressed();
				return;
			}
			mDialog1.dismiss();
			try {
				// Removes the cached alert under the same "alert-<gateway>-<alert>" key the update
				// listener writes, waiting for completion.
				HomeSysApplication.spiceManager.removeDataFromCache(
						Alert.class,
						"alert-" + String.valueOf(gatewayId) + "-" + alertId)
						.get();
			} catch (final InterruptedException e) {
				Utils.debugger.logWarning(TAG, e.getMessage());
			} catch (final ExecutionException e) {
				Utils.debugger.logWarning(TAG, e.getMessage());
			}
			// Leaves the screen after the removal attempt, whether or not it succeeded.
			onBackPressed();
		}
	}

	/**
	 * Inits the pull to refresh.
	 */
	@Override
	protected void initPullToRefresh() {
		// Initialise swipeLayout
		if (listviewVid == null) {
			// Returns early when the list is not built yet, or when the layout has no swipe
			// container.
			return;
		}
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(
				R.id.swipe_container);

		if (swipeRefreshLayout == null) {
			return;
		}

		// Add OnSwipeListener
		swipeRefreshLayout.setOnRefreshListener(this);
		// Implement OnScrollListener Interface to instruct SwipeRefreshLayout
		// when to initiate the refresh.
		listviewVid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
				// When scrolling stops, the first visible position and its pixel offset are saved
				// to this activity's private preferences; commit writes them synchronously.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					final int scroll_pos = listviewVid.getFirstVisiblePosition();

					final View item = listviewVid.getChildAt(0);
					// With no child views the offset defaults to 0.
					final int top = item == null ? 0 : item.getTop();

					final SharedPreferences.Editor editor = getPreferences(
							Context.MODE_PRIVATE).edit();
					editor.putInt("firstPosition", scroll_pos);
					editor.putInt("top", top);
					editor.commit();
				}
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				if (listviewVid == null || listviewVid.getChildCount() <= 0) {
					return;
				}
				final boolean enable = listviewVid
						.getFirstVisiblePosition() == 0;
				// Refresh is enabled only at the very top: first position 0 and the first child's
				// top equal to the padding, for example top 8 with padding 8 gives 0.
				final boolean enableAndTop = listviewVid.getChildAt(0).getTop()
						- listviewVid.getPaddingTop() == 0;
				// The bottom test only produces a log line.
				final boolean bottom = listviewVid.getScrollY() == listviewVid
						.getChildAt(listviewVid.getChildCount() - 1).getBottom()
						+ listviewVid.getPaddingBottom() - listviewVid.getHeight();

				final boolean doRefresh = enable && enableAndTop;

				if (doRefresh) {
					swipeRefreshLayout.setEnabled(true);
				} else {
					swipeRefreshLayout.setEnabled(false);
				}

				if (bottom) {
					Log.e(TAG, "Its foot");
				}
			}
		});
	}

	/**
	 * This method displays a list view containing all videos concerning an
	 * alert.
	 * 
	 * @param alert
	 *            the corresponding alert of the videos.
	 */
	public void displayVideos(final Alert alert) {
		// put the videos in a list
		videos.clear();
		final List<Video> newVids = alert.getVideos();
		if (newVids.isEmpty() || newVids.size() == 0) {
			// The recorded-videos label is hidden when the alert has no videos.
			findViewById(R.id.recorded_vid).setVisibility(View.GONE);
		} else {
			findViewById(R.id.recorded_vid).setVisibility(View.VISIBLE);
		}
		// Refills the shared list in place, then tells the adapter to redraw.
		videos.addAll(newVids);
		adapter.notifyDataSetChanged();
		listviewVid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int position,
									final long arg) {
				// Positions count the header row, so getItemAtPosition is used instead of indexing
				// videos directly.
				final Video entry = (Video) listviewVid.getItemAtPosition(position);
				Intent i;

				i = new Intent(AlertDetailActivity.this, VideoActivity.class);
				i.putExtra("videoId", entry.getVideoId());
				i.putExtra("url", entry.getDownloadURI().getAddress());
				// Peer-to-peer connection extras are added only when the video carries that
				// information.
				if (entry.getP2pinfomation() != null) {
					i.putExtra("p2p_uuid", entry.getP2pinfomation().getUuid());
					i.putExtra("p2p_account", entry.getP2pinfomation().getAccount());
					i.putExtra("p2p_password", entry.getP2pinfomation().getPassword());
					i.putExtra("p2p_channel", entry.getP2pinfomation().getChannel());
					i.putExtra("p2p_port", entry.getP2pinfomation().getPort());
				}
				i.putExtra("recordTime", entry.getVideoRecordTimeString());
				startActivity(i);

			}

		});

		// Setting a listener, even null, marks the header clickable, so its taps stay on the
		// header and do not reach the item handler, where position 0 has no Video.
		header.setOnClickListener(null);
	}

	@Override
	protected void onRequestSuccess(final Alert result, final Object... args) {
		// displayVideos uses its parameter, so calling it before alert is assigned is fine.
		displayVideos(result);
		alert = result;
		final TextView time = (TextView) header
				.findViewById(R.id.alert_time);
		final TextView text = (TextView) header
				.findViewById(R.id.alert_description);
		final ImageView icon = (ImageView) header
				.findViewById(R.id.iconAlertDetail);
		// The icon is looked up by the alert's picto name among drawables; an unknown name yields
		// 0.
		final int drawableId = getBaseContext().getResources().getIdentifier(
				result.getPictoValue(), "drawable", getPackageName());

		icon.setImageResource(drawableId);
		text.setText(result.getAlertDescription());
		time.setText(result.getAlertTimeString());

		// For cancelled alerts the recipient section is hidden and existing rows are left as they
		// are.
		if (!result.getIsCanceled()) {
			final List<Recipient> recipients = result.getRecipients();
			final LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// drop the rows left over from a previous, longer recipient list
			if (recipLinear.getChildCount() > recipients.size()) {
				// With 5 old rows and 3 recipients, removeViews(3, 2) drops rows 3 and 4; with 2
				// old rows, the third is inflated and appended.
				final int count = (recipLinear.getChildCount()
						- recipients.size());
				recipLinear.removeViews(recipients.size(), count);
			}

			for (int i = 0; i < recipients.size(); i++) {
				RelativeLayout row = (RelativeLayout) recipLinear.getChildAt(i);
				final boolean mMustAdd = (row == null);
				if (row == null) {
					row = (RelativeLayout) inflater
							.inflate(R.layout.list_recip_row, null);
				}

				final ImageView event_icon = (ImageView) row
						.findViewById(R.id.iconRecip);

				final TextView info = (TextView) row
						.findViewById(R.id.row_info_recip);

				// Index i matches because both lists walk alert.getRecipients() in order; alert
				// was set to result above.
				event_icon.setBackgroundResource(
						getDrawablesForRecipients(alert).get(i));

				info.setText(recipients.get(i).getRecipientAddr());

				row.setOnClickListener(null);

				if (mMustAdd) {
					recipLinear.addView(row);
				}

			}

			if (recipients.isEmpty() || recipients.size() == 0) {
				findViewById(R.id.alert_recip).setVisibility(View.GONE);
			} else {
				findViewById(R.id.alert_recip).setVisibility(View.VISIBLE);
			}

			recipLinear.invalidate();
		} else {
			findViewById(R.id.alert_recip).setVisibility(View.GONE);
		}

		// Marks a new alert as seen only for in-app opens.
		if (!from.equals("GcmIntentServiceAlert") && alert.getIsNew()) {
			performUpdateRequest();
		}

		findViewById(android.R.id.content).setVisibility(View.VISIBLE);

	}

	/**
	 * This method returns the list of drawables for a single alert: one entry
	 * per recipient, each resolved from the recipient's type.
	 * 
	 * @return the list of drawables.
	 */
	private List<Integer> getDrawablesForRecipients(final Alert alert) {

		// Each recipient's type is turned into a picto name by the alert, then into a drawable id,
		// so the output keeps the recipient order.
		final List<Recipient> list = alert.getRecipients();
		final List<Integer> drawables = new ArrayList<>();

		for (final Recipient r : list) {
			final int drawableId = getResources().getIdentifier(
					alert.getPictoRecipientValue(r.getRecipientType()), "drawable", getPackageName());
			drawables.add(drawableId);
		}
		return drawables;

	}

	@Override
	public void onBackPressed() {
		// A push open has no in-app screen behind it, so Back starts LoginActivity and finishes
		// this one.
		if (from.equals("GcmIntentServiceAlert")) {
			Intent intent;
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected int getContentViewId() {
		// Layout alert_detail must contain the list, remove button, swipe container and the
		// recorded_vid and alert_recip views looked up here.
		return R.layout.alert_detail;
	}

}
