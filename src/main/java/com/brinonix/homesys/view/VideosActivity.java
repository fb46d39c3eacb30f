/*
 * Lists a gateway's recorded videos, opens the one tapped in VideoActivity, and deletes several at
 * once. The parent list activity supplies the request, list view and adapter through the init
 * hooks and performRequest. Each resume requests the list again for the stored gateway. The delete
 * menu item toggles a selection mode that shows checkboxes and two buttons. Validating sends one
 * DELETE request per selected id. A shared counter closes the progress dialog when the last reply
 * arrives, and each successful delete reloads the list.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.datav2.videos.Video;
import com.brinonix.homesys.datav2.videos.Videos;
import com.brinonix.homesys.rest.VideoDELETERequest;
import com.brinonix.homesys.rest.VideosGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.VideosListAdapter;
import com.brinonix.homesys.view.contextualsettings.VideosSettingsActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class VideosActivity extends HomeSysAbstractListActivity<VideosGETRequest, Video, Videos> implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * True while the checkboxes and the cancel/validate buttons are shown.
     */
    private boolean isMultipleDelete = false;
    private LinearLayout multipleDeleteBtns;
    private Button cancelBtn;
    private Button validateBtn;
    private TextView noVideos;
    /**
     * Number of delete replies still pending. It stays null until the first batch is sent.
     */
    private static Integer multipleDeleteCount;

    /**
     * Passes the list request class to the parent, which uses it to load the videos.
     */
    public VideosActivity() {
        super(VideosGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the background when a configuration change is handled without recreating the
        // activity.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        ActionBarUtils.setActionBar(this, R.layout.action_bar_home,
                R.string.actionbar_videos);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        multipleDeleteBtns = (LinearLayout) findViewById(R.id.videos_multiple_delete);
        cancelBtn = (Button) findViewById(R.id.btnRight);
        // The shared button layout gets its labels here: the right button cancels and the left one
        // validates.
        cancelBtn.setText(R.string.cancel);
        validateBtn = (Button) findViewById(R.id.btnLeft);
        validateBtn.setText(R.string.validate);
        noVideos = (TextView) findViewById(R.id.novideos);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current mode (true here) turns it off, and resetitems clears the
                // selection.
                multipleDelete(isMultipleDelete, true);
            }
        });

        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> videoId = ((VideosListAdapter) listAdapter).getToDelete();
                // no element selected
                if (videoId == null || videoId.isEmpty()) {
                    Toast.makeText(VideosActivity.this, "No element selected !", Toast.LENGTH_LONG).show();
                } else {
                    // The requests are queued and their count is read synchronously, before the
                    // call below clears the selection list.
                    performMultipleDelete(videoId);
                    // refresh GUI
                    multipleDelete(isMultipleDelete, true);
                }
            }
        });

        gatewayId = HomeSysSettings.getGatewayId(this);

        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress dialog when the activity leaves the foreground.
        mDialog1.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns, for example after going back from VideoActivity
        // or the settings screen.
        performRequestFromOutside(true);
    }

    @Override
    protected void performRequestFromOutside(boolean refreshCache) {
        performRequest(refreshCache, this.gatewayId);
    }

    /**
     * The new mode is the negation of multipleDel. The menu calls (false, false), which turns the
     * mode on and keeps the selection; cancel and validate call (true, true), which turns it off
     * and clears the selection. The buttons show only when the mode is on and the list is
     * non-empty, but the checkboxes follow the mode alone.
     */
    public void multipleDelete(boolean multipleDel, boolean resetitems) {
        VideosListAdapter videosListAdapter = (VideosListAdapter) listAdapter;
        if (resetitems) {
            videosListAdapter.getToDelete().clear();
        }
        isMultipleDelete = !multipleDel;
        if (isMultipleDelete && videosListAdapter.getCount() > 0) {
            multipleDeleteBtns.setVisibility(View.VISIBLE);
        } else {
            multipleDeleteBtns.setVisibility(View.GONE);
        }
        videosListAdapter.showCheckBox(isMultipleDelete);
    }

    @Override
    protected BaseAdapter initListAdapter(List<Video> items) {
        return new VideosListAdapter(this, items, R.id.video_list);
    }

    @Override
    protected ListView initListView() {
        this.listView = (ListView) findViewById(R.id.video_list);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, int position, long id) {

                // Copies the video's id, download address and record time into the intent. The p2p
                // extras are added only when the video has p2p information, so VideoActivity may
                // receive them absent.
                final Video video = (Video) listView.getItemAtPosition(position);
                Intent intent = new Intent(VideosActivity.this, VideoActivity.class);
                intent.putExtra("videoId", video.getVideoId());
                intent.putExtra("url", video.getDownloadURI().getAddress());

                if (video.getP2pinfomation() != null) {
                    intent.putExtra("p2p_uuid", video.getP2pinfomation().getUuid());
                    intent.putExtra("p2p_account", video.getP2pinfomation().getAccount());
                    intent.putExtra("p2p_password", video.getP2pinfomation().getPassword());
                    intent.putExtra("p2p_channel", video.getP2pinfomation().getChannel());
                    intent.putExtra("pwd_valid", video.getP2pinfomation().getPwd_valid());
                    intent.putExtra("level", video.getP2pinfomation().getLevel());
                }
                intent.putExtra("recordTime", video.getVideoRecordTimeString());
                startActivity(intent);
            }
        });
        return listView;
    }

    private void performMultipleDelete(final ArrayList<String> videoIds) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        // The counter is set to the batch size before any request is sent, and every listener
        // callback then decrements it.
        multipleDeleteCount = videoIds.size();
        // Read again from settings into a local that shadows the gatewayId field.
        final int gatewayId = HomeSysSettings.getGatewayId(this);

        for (String videoId : videoIds) {
            VideoDELETERequest vdr = new VideoDELETERequest(gatewayId, videoId);
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(vdr, vdr.createCacheKey(),
                    -1L, new VideoDeleteRequestListener(gatewayId, videoId));
        }
    }

    @Override
    protected void onPostRequestSuccess(Videos items) {
        // An empty list shows the "no videos" text.
        if (items.getVideos().size() == 0) {
            noVideos.setVisibility(View.VISIBLE);
        } else {
            noVideos.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_action_bar, menu);
        // Makes the delete action visible in the shared action-bar menu for this screen.
        menu.findItem(R.id.action_delete).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, VideosSettingsActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return true;
            case R.id.action_delete:
                // Enters selection mode and keeps any earlier selection.
                multipleDelete(false, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.videos;
    }

    /**
     * One listener per delete request. It keeps the gateway and video ids so it can drop that
     * video's cached entry.
     */
    private class VideoDeleteRequestListener implements RequestListener<GenericResponse> {
        private Integer gatewayId;
        private String videoId;

        public VideoDeleteRequestListener(Integer gatewayId, String videoId) {
            this.gatewayId = gatewayId;
            this.videoId = videoId;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure still counts toward completion, so the dialog closes after the last reply
            // even if some deletes fail. The null check covers the case where no batch has been
            // sent.
            if (multipleDeleteCount != null) {
                multipleDeleteCount--;
                if (multipleDeleteCount == 0)
                    mDialog1.dismiss();
            }

            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            // A null reply closes the dialog at once and skips the count, the cache removal and
            // the reload.
            if (response == null) {
                mDialog1.dismiss();
                return;
            }
            // For example, gateway 3 and video "abc" give "video-3-abc".
            String cacheKey = "video-" + String.valueOf(gatewayId) + "-" + videoId;

            try {
                // get() waits until the removal finishes, so the reload below doesn't read the old
                // entry.
                HomeSysApplication.spiceManager.removeDataFromCache(Video.class, cacheKey).get();
            } catch (InterruptedException | ExecutionException e) {
                Utils.debugger.logWarning(getClass().getSimpleName(), e.getMessage());
            }

            if (multipleDeleteCount != null) {
                multipleDeleteCount--;
                if (multipleDeleteCount == 0)
                    mDialog1.dismiss();
            }
            // Runs once per successful delete, so deleting n videos triggers n reloads.
            performRequestFromOutside(true);
        }
    }
}
