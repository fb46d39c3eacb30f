package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.videos.Video;
import com.brinonix.homesys.service.HomesysBitmapRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the list adapter for videos.
 *
 */
public class VideosListAdapter extends ArrayAdapter<Video> {
    /** Whether we're in delete mode and display checkboxes instead of arrows */
    private boolean deleteContext = false;
    /** Whether each item gets the alert videos background color */
    private boolean isWhite = false;
    /** List of videos marked to be deleted */
    private ArrayList<String> toDelete = new ArrayList<String>();
    /** Context the adapter was created with */
    private Context context;
    /**
     * This field holds the view built in the latest getView call and is only meaningful within
     * that call.
     */
    private VideoView view;

    /**
     * @param context the video list's context
     * @param videos the videos to put in the list
     * @param resource id of the layout for the list's items
     */
    public VideosListAdapter(Context context, List<Video> videos, int resource) {
        super(context, resource, videos);
        this.context = context;
    }

    /**
     * Sets whether each item gets the alert videos background color
     * @param b whether the background color is set
     */
    public void setWhite(boolean b) {
        isWhite = b;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Video video = getItem(position);
        final String videoId = getItem(position).getId();

        if (convertView != null)
            view = (VideoView) convertView;
        else
            view = new VideoView(context);

        view.update(video);

        // An absent key means no request yet, so one is started and a null placeholder is stored.
        // A null value means a request is still pending, so no new request is started.
        if (HomeSysApplication.drawablesVideos.containsKey(videoId) && HomeSysApplication.drawablesVideos.get(videoId) != null) {
            view.snapshot.setImageDrawable(HomeSysApplication.drawablesVideos.get(videoId));
        } else {
            if (!HomeSysApplication.drawablesVideos.containsKey(videoId)) {
                this.performDrawablesRequest(video);
                // The null entry stops later getView calls from starting a second request for the
                // same video.
                HomeSysApplication.drawablesVideos.put(videoId, null);
            }
            view.snapshot.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_snapshot_list));
        }

        if (isWhite) {
            view.setBackgroundColor(context.getResources().getColor(R.color.alert_videos_bg));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        view.setCheckboxVisible(deleteContext);

        // The listener is replaced before setChecked, so restoring the state on a recycled view
        // updates this video's entry rather than the previous one's.
        view.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!toDelete.contains(videoId))
                        toDelete.add(videoId);
                } else {
                    toDelete.remove(videoId);
                }
            }
        });

        // The checked state is read from toDelete, so selections survive scrolling and view reuse.
        view.checkBox.setChecked(toDelete.contains(videoId));

        return view;
    }

    /**
     * Shows checkboxes for deleting videos
     *
     * @param b whether to show checkboxes
     */
    public void showCheckBox(boolean b) {
        // Redrawing swaps checkboxes and arrows on visible rows. toDelete is not cleared when
        // delete mode ends.
        if (b)
            deleteContext = true;
        else
            deleteContext = false;

        notifyDataSetChanged();
    }

    /**
     * Returns the videos marked to be deleted in delete mode
     *
     * @return the list of videos to be deleted
     */
    public ArrayList<String> getToDelete() {
        // Returns the live list, not a copy, so the caller's changes affect later checkbox states.
        return toDelete;
    }

    /**
     * @param video the video to get a snapshot of
     */
    private void performDrawablesRequest(final Video video) {
        // The cache file name and cache key include the gateway id and video id, so videos from
        // different gateways do not share a thumbnail.
        File cacheFile = new File(context.getCacheDir(), "THUMB_IMAGE_TEMP_VIDEO_" + HomeSysSettings.getGatewayId(context) + "_" + video.getId());
        HomesysBitmapRequest request = new HomesysBitmapRequest(video.getSnapshotURI().getAddress(), cacheFile);
        request.setPriority(50);
        // cached thumbnails expire after one day
        HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, "THUMB_IMAGE_TEMP_VIDEO_" + HomeSysSettings.getGatewayId(context) + "_" + video.getId(), 86400000L, new RequestListener<Bitmap>() {

            @Override
            public void onRequestFailure(SpiceException exception) {
                Utils.debugger.logError("VideosListAdapter", exception.getMessage(), exception);
                HomeSysApplication.drawablesVideos.remove(video.getId());
            }

            @Override
            public void onRequestSuccess(Bitmap result) {
                // A successful load stores the drawable and redraws so rows pick it up. A failure
                // removes the null entry, so the next bind of that video asks again.
                HomeSysApplication.drawablesVideos.put(video.getId(), new BitmapDrawable(context.getResources(), result));
                notifyDataSetChanged();
            }

        });
    }
}
