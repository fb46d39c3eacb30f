/*
 * List row view for one video: it inflates alert_videos_item into itself and shows the video's
 * snapshot, title, duration and record time, with either an arrow or a delete checkbox at the
 * side. update fills the texts from a Video, setCheckboxVisible switches between the arrow and the
 * checkbox, and the snapshot image is left for the caller to set.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.videos.Video;

/**
 * This class defines the view of each item in the list of videos
 *
 */
public class VideoView extends RelativeLayout {

    /**
     * Package-private so that VideosListAdapter can set the snapshot and handle the checkbox
     * directly.
     */
    ImageView snapshot;
    ImageView fleche;
    TextView name;
    TextView duration;
    TextView date;
    CheckBox checkBox;

    public VideoView(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views as children of this
        // RelativeLayout, which lets findViewById below find them.
        inflater.inflate(R.layout.alert_videos_item, this);

        snapshot = (ImageView) findViewById(R.id.video_snapshot);
        fleche = (ImageView) findViewById(R.id.fleche);
        name = (TextView) findViewById(R.id.video_name);
        duration = (TextView) findViewById(R.id.video_duration);
        date = (TextView) findViewById(R.id.video_date);
        checkBox = (CheckBox) findViewById(R.id.checkbox_video);

        checkBox.setVisibility(GONE);
        fleche.setVisibility(VISIBLE);
    }

    /**
     * @param visible whether to show the delete checkbox
     */
    public void setCheckboxVisible(boolean visible) {
        // The checkbox and the arrow are never visible at the same time.
        if (!visible) {
            checkBox.setVisibility(GONE);
            fleche.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(VISIBLE);
            fleche.setVisibility(GONE);
        }
    }

    /**
     * Updates the list view item with the video's data
     *
     * @param video the video to display
     */
    public void update(Video video) {
        date.setText(video.getVideoRecordTimeString());
        duration.setText(getContext().getString(R.string.video_duration) + " " + video.getVideoLengthString());
        name.setText(video.getVideoTitle());

        // New videos get a bold title; the else branch resets the typeface so that a reused row
        // does not stay bold.
        if (video.getIsNew()) {
            name.setTypeface(null, Typeface.BOLD);
        } else {
            name.setTypeface(null, Typeface.NORMAL);
        }
    }

}
