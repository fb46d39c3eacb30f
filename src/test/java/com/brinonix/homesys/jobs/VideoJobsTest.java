/*
 * Checks the recorded video list, clip playback, deletion, camera settings and the login screen's
 * demo video under Robolectric against the StandInServer. The video helper looks up clips in the
 * server's list by video_id and gives Jackson's missing node for a deleted clip. waitForVideos
 * polls that list's size after deletions. Playback is checked by giving each video screen a
 * surface through CameraHost, then comparing the address that CameraHost.waitForPlaying reports
 * with the clip's download address or the demo's local file.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.data.storage.StorageUtils;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.DemoNewActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.VideoActivity;
import com.brinonix.homesys.view.VideosActivity;
import com.brinonix.homesys.view.contextualsettings.VideosSettingsActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Jobs 22 and 5: recorded videos (list, play, delete, camera names) and the demo video. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends Hosted {

    /**
     * A fresh back end restores the deleted clips and the renamed camera for the next test.
     */
    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }


    /** Job 22: the list shows each clip with its thumbnail; a tap plays the clip and marks it seen. */
    @Test
    public void videoListShowsThumbnailsAndPlaysAClip() {
        final Activity videos = Host.open(R.id.home_btn_video);
        assertTrue(videos instanceof VideosActivity);
        Host.waitUntil("the clip's thumbnail", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the placeholder shows until the clip's own snapshot has loaded
                Drawable thumbnail = HomeSysApplication.drawablesVideos.get("v1003");
                View row = CameraHost.rowOf(videos, "Motion in the garden");
                // Compares by reference: the row's ImageView must hold the very drawable cached
                // under v1003 in HomeSysApplication.drawablesVideos, not merely some drawable.
                return thumbnail != null && ((ImageView) row.findViewById(R.id.video_snapshot)).getDrawable() == thumbnail;
            }
        });
        // Before the tap, the server still marks its first video as new; the wait below expects
        // v1003's isNew to turn false.
        assertTrue(StandInServer.state().listCopy(1, "videos").get(0).path("isNew").asBoolean());

        Activity clip = CameraHost.tapRow(videos, "Motion in the garden");
        assertTrue(clip instanceof VideoActivity);
        CameraHost.createSurface((SurfaceView) clip.findViewById(R.id.video_surface));
        // The address played must be the clip's downloadURI.address on the server, and the record
        // time shown must match its videoRecordTimeString.
        assertEquals(video("v1003").path("downloadURI").path("address").asText(), CameraHost.waitForPlaying(clip));
        assertEquals(video("v1003").path("videoRecordTimeString").asText(),
                ((TextView) clip.findViewById(R.id.video_record_time)).getText().toString());
        // The seen mark reaches the server after playback starts, so it is polled.
        Host.waitUntil("the clip marked as seen", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !video("v1003").path("isNew").asBoolean();
            }
        });
    }

    /** Job 22: delete mode deletes the checked clips, one and then two; with none checked it says so. */
    @Test
    public void deleteOneClipThenSeveral() {
        final Activity videos = Host.open(R.id.home_btn_video);
        // The row is looked up first, so the list is on screen before delete mode opens.
        CameraHost.rowOf(videos, "Manual recording");

        Host.menu(videos, R.id.action_delete);
        // Confirming with nothing checked only shows a toast, and no clip is removed.
        CameraHost.press(videos, R.id.btnLeft);
        assertEquals("No element selected !", ShadowToast.getTextOfLatestToast());

        CameraHost.rowOf(videos, "Intrusion recording").findViewById(R.id.checkbox_video).performClick();
        CameraHost.press(videos, R.id.btnLeft);
        // Three clips become two, after which v1002 is gone from the server and the lookup gives
        // the missing node.
        waitForVideos(2);
        assertTrue(video("v1002").isMissingNode());
        // Delete mode closes after a successful deletion.
        assertFalse(videos.findViewById(R.id.videos_multiple_delete).isShown());

        // The server changes before the list refreshes, so the removed title is awaited to leave
        // the view tree.
        Host.waitUntil("the list without the deleted clip", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.withText(videos.getWindow().getDecorView(), "Intrusion recording") == null;
            }
        });
        // Delete mode is entered again because the previous deletion closed it; both remaining
        // clips are checked so that the list empties.
        Host.menu(videos, R.id.action_delete);
        CameraHost.rowOf(videos, "Motion in the garden").findViewById(R.id.checkbox_video).performClick();
        CameraHost.rowOf(videos, "Manual recording").findViewById(R.id.checkbox_video).performClick();
        CameraHost.press(videos, R.id.btnLeft);
        waitForVideos(0);
        Host.waitUntil("the empty list's text", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no clips left, the novideos view is shown.
                return videos.findViewById(R.id.novideos).isShown();
            }
        });
    }

    /**
     * Job 22: a camera's name and settings from the Videos menu are sent when leaving the screen,
     * and the screen shows them when opened again.
     */
    @Test
    public void cameraSettingsAreSentWhenLeavingAndShownAgain() {
        Activity videos = Host.open(R.id.home_btn_video);
        Host.menu(videos, R.id.action_settings);
        final Activity settings = Host.next(videos);
        assertTrue(settings instanceof VideosSettingsActivity);
        // The row's label is the camera name with a "Camera " prefix.
        View row = CameraHost.rowOf(settings, "Camera Garden camera");
        ((EditText) row.findViewById(R.id.videos_settings_camera_name_edit)).setText("Front garden");
        row.findViewById(R.id.videos_settings_continuous_recording_cb).performClick();
        row.findViewById(R.id.videos_settings_pir_detector_cb).performClick();
        row.findViewById(R.id.videos_settings_pet_immune_cb).performClick();
        row.findViewById(R.id.level4).performClick();
        // Every change stays on screen until leaving. Device 5's settings are read only after the
        // screen is finishing.
        settings.onBackPressed();
        Host.waitUntil("the settings screen to close", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        JsonNode sent = StandInServer.device(5).path("device_settings");
        assertEquals("Front garden", sent.path("name").asText());
        // Each checkbox click flips its stored value. The pet immune box is stored through
        // detection_mode, which is expected to read 2.
        assertEquals(1, sent.path("continuous_recording").asInt());
        assertEquals(0, sent.path("enable_detection").asInt());
        assertEquals(2, sent.path("detection_mode").asInt());
        assertEquals(4, sent.path("sensitivity").asInt());

        // A newly started settings screen must list the camera under its new name, with the sent
        // values checked again.
        View again = CameraHost.rowOf(Host.start(VideosSettingsActivity.class), "Camera Front garden");
        assertTrue(((CheckBox) again.findViewById(R.id.videos_settings_continuous_recording_cb)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.videos_settings_pir_detector_cb)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.videos_settings_pet_immune_cb)).isChecked());
        assertEquals(R.id.level4, ((RadioGroup) again.findViewById(R.id.videos_settings_sensitivity_level_radiogroup))
                .getCheckedRadioButtonId());
    }

    /**
     * Job 5: on a fresh start, the login screen's demo button plays the demo video, downloaded from
     * the app's server the first time and played from the phone's copy afterwards (even with the
     * server gone).
     */
    @Test
    public void demoIsDownloadedOnceThenPlayed() {
        Activity login = Host.start(LoginActivity.class);
        File copy = new File(StorageUtils.getFilePath(login, "DEMO.mp4"));
        // A fresh start has no DEMO.mp4 in the app's storage, so the first press has to download
        // it.
        assertFalse(copy.exists());

        CameraHost.press(login, R.id.signin_button_demo);
        Activity demo = Host.next(login);
        assertTrue(demo instanceof DemoNewActivity);
        Host.onTop(demo);
        CameraHost.createSurface((SurfaceView) demo.findViewById(R.id.live_portrait_video_view));
        assertEquals("file://" + copy.getPath(), CameraHost.waitForPlaying(demo));
        assertTrue(copy.length() > 0);
        // Going back finishes the demo, so the second press starts a new screen.
        Host.back(demo, login);
        assertTrue(demo.isFinishing());

        // With the server stopped, only the copy on the phone can serve the second play.
        StandInServer.stop();
        CameraHost.press(login, R.id.signin_button_demo);
        Activity again = Host.next(login);
        Host.onTop(again);
        CameraHost.createSurface((SurfaceView) again.findViewById(R.id.live_portrait_video_view));
        assertEquals("file://" + copy.getPath(), CameraHost.waitForPlaying(again));
    }

    /**
     * Searches a fresh copy of the server's list for the video_id. When the clip is absent it
     * returns Jackson's MissingNode, so callers can test isMissingNode or read paths without a
     * null check.
     */
    private static JsonNode video(String id) {
        JsonNode list = StandInServer.state().listCopy(1, "videos");
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).path("video_id").asText())) {
                return list.get(i);
            }
        }
        return org.codehaus.jackson.node.MissingNode.getInstance();
    }

    /**
     * Polls the server's video count, so a deletion counts only once the server has applied it.
     */
    private static void waitForVideos(final int count) {
        Host.waitUntil(count + " videos on the stand-in", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.state().listCopy(1, "videos").size() == count;
            }
        });
    }
}
