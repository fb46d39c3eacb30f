/*
 * Exercises the Live feature against a freshly started back end: the camera list, the P2P live
 * screen and its buttons, the non-P2P player, the speed test run when Live opens, the camera Wi-Fi
 * QR code and the settings that pick the streaming method. Most tests store the streaming method,
 * open Live from home, tap the camera row through CameraHost and wait for the picture. Then they
 * act and check what reached the server: camera events, device state, stored videos, and speed and
 * diagnostic reports. P2P tests leave through leaveOnceHeard, which waits until more than two
 * seconds after the picture appeared. Two tests need no screen: one parses a frame header from a
 * chopped byte stream, and the other decodes the QR bitmap with ZXing.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.data.storage.StorageUtils;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.LivePortraitNewActivity;
import com.brinonix.homesys.view.LivePortraitP2PActivity;
import com.brinonix.homesys.view.SelectIPCam;
import com.brinonix.homesys.view.contextualsettings.ApplicationSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.QRCodeGenActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talsavan.StreamManager.HuntStreamHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Jobs 18-21: live view, the speed test on opening Live, the camera Wi-Fi QR code, the app settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }


    /**
     * Job 18 (P2P): Live lists the camera with its thumbnail; its picture comes through the tunnel
     * with the camera's p2p settings; a double tap zooms, the buttons take a snapshot to the
     * gallery, record, talk and speak (a blank text is not sent), and leaving zooms back and sends
     * the camera home.
     */
    @Test
    public void p2pLiveShowsTheCameraAndItsButtonsReachIt() throws Exception {
        // The method has to be stored before the row is tapped, because the tap chooses the live
        // screen from it, as the settings test shows.
        HomeSysSettings.setP2PStreamingMethod(Host.app());
        Activity live = Host.open(R.id.home_btn_live);
        final View row = CameraHost.rowOf(live, "Garden camera");
        Host.waitUntil("the camera's thumbnail", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.live_item_snapshot).getBackground() instanceof BitmapDrawable;
            }
        });
        final Activity p2p = CameraHost.tapRow(live, "Garden camera");
        assertTrue(p2p instanceof LivePortraitP2PActivity);
        ImageView picture = waitForPicture(p2p);
        // The first stream request names device 5, the same device whose zoom_level is checked and
        // whose id comes back as the pan's second parameter.
        assertEquals(5, CameraHost.cameraEvents("stream").get(0).path("device_id").asInt());
        // The time the picture first showed, handed to leaveOnceHeard at the end.
        final long shown = System.currentTimeMillis();

        // A double tap must raise the device's zoom_level to 2 on the server; leaving later brings
        // it back to 0.
        CameraHost.doubleTap(picture);
        waitForDeviceState("zoom_level", 2);

        // The list is held before the press and is expected to grow as the snapshot is added,
        // which is what the wait below polls.
        final List<ContentValues> gallery = CameraHost.mediaStore();
        CameraHost.press(p2p, R.id.liveportrait_btn_photo);
        Host.waitUntil("the snapshot in the gallery", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.size() == 1;
            }
        });
        File shot = new File(gallery.get(0).getAsString("_data"));
        // The snapshot lands in a HomeSys folder under the public Pictures directory. Its name is
        // the camera name, then day-month-year with no zero padding (the month is Calendar's
        // zero-based value plus one), then a space.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HomeSys"),
                shot.getParentFile());
        Calendar now = Calendar.getInstance();
        String day = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
        assertTrue(shot.getName(), shot.getName().startsWith("Garden camera " + day + " ") && shot.length() > 0);
        CameraHost.later(3000);

        // Counts the videos before recording. The two presses start and then stop a recording, and
        // exactly one new video must appear; get(0) is expected to be that newest one.
        final int videos = StandInServer.state().listCopy(1, "videos").size();
        CameraHost.press(p2p, R.id.liveportrait_btn_camera);
        CameraHost.press(p2p, R.id.liveportrait_btn_camera);
        Host.waitUntil("the recorded video", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.state().listCopy(1, "videos").size() == videos + 1;
            }
        });
        assertEquals("Recording from the app", StandInServer.state().listCopy(1, "videos").get(0).path("videoTitle").asText());
        Host.waitForText(p2p, "Video recorded.");
        CameraHost.later(3000);

        CameraHost.press(p2p, R.id.liveportrait_btn_micro);
        // The recording file is filled by hand between the two presses. The server must then get a
        // playvoice event typed audio/amr whose byte count equals these bytes.
        byte[] voice = "#!AMR\n voice of the user".getBytes("US-ASCII");
        FileOutputStream mic = new FileOutputStream(StorageUtils.getFileMessagePath(p2p, "record", "audio_tmp"));
        mic.write(voice);
        mic.close();
        CameraHost.press(p2p, R.id.liveportrait_btn_micro);
        JsonNode talk = CameraHost.waitForCameraEvent("playvoice");
        assertEquals("audio/amr", talk.path("param1").asText());
        assertEquals(voice.length, talk.path("voice_bytes").asInt());
        Host.waitForText(p2p, "Voice message sent.");
        CameraHost.later(3000);

        // Three spaces are sent first and must produce no tts event: the count of 1 below proves
        // that only the real sentence went out.
        CameraHost.press(p2p, R.id.liveportrait_btn_comment);
        ((EditText) p2p.findViewById(R.id.live_portrait_tts_text_to_send)).setText("   ");
        CameraHost.press(p2p, R.id.live_portrait_tts_send_button);
        CameraHost.press(p2p, R.id.liveportrait_btn_comment);
        ((EditText) p2p.findViewById(R.id.live_portrait_tts_text_to_send)).setText("Please leave the parcel at the door");
        CameraHost.press(p2p, R.id.live_portrait_tts_send_button);
        assertEquals("Please leave the parcel at the door", CameraHost.waitForCameraEvent("tts").path("param1").asText());
        assertEquals(1, CameraHost.cameraEvents("tts").size());

        // Leaving resets the zoom and sends the camera home as a pan with "GH" and the device id
        // "5".
        leaveOnceHeard(p2p, shown);
        waitForDeviceState("zoom_level", 0);
        JsonNode home = CameraHost.waitForCameraEvent("pan");
        assertEquals("GH", home.path("param1").asText());
        assertEquals("5", home.path("param2").asText());
    }

    /** Job 18 (P2P): a fling on the picture pans the camera toward the fling, faster when longer. */
    @Test
    public void aFlingPansTheCamera() {
        HomeSysSettings.setP2PStreamingMethod(Host.app());
        Activity p2p = CameraHost.tapRow(Host.open(R.id.home_btn_live), "Garden camera");
        ImageView picture = waitForPicture(p2p);
        long shown = System.currentTimeMillis();
        CameraHost.fling(picture, 200, 100, 140, 180);
        JsonNode pan = CameraHost.waitForCameraEvent("pan");
        // 127 degrees is nearest to LEFT_DOWN's 135, and 100 px is two steps of 50
        assertEquals("LD", pan.path("param1").asText());
        assertEquals("2", pan.path("param2").asText());
        leaveOnceHeard(p2p, shown);
    }

    /**
     * Job 18 (P2P): when the camera's stream breaks off, a new one is opened; when the camera is
     * then gone, the reopening gives up and leaving still returns.
     */
    @Test
    public void p2pLiveReopensABrokenStream() {
        HomeSysSettings.setP2PStreamingMethod(Host.app());
        Activity p2p = CameraHost.tapRow(Host.open(R.id.home_btn_live), "Garden camera");
        waitForPicture(p2p);
        final long shown = System.currentTimeMillis();
        // Restarting the back end breaks the running stream, and the app is expected to open a new
        // one, seen as a fresh stream event.
        Host.freshBackEnd();
        CameraHost.waitForCameraEvent("stream");
        // Waits past 2 s from the first picture, as leaveOnceHeard does, before the server is
        // taken away.
        Host.waitUntil("the screen's sound request", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - shown > 2000;
            }
        });
        // Counts the HuntStreamManager log lines so far. Once the server stops, the reopening must
        // fail, and its first new line must read "Stream Open Failed".
        final int logged = ShadowLog.getLogsForTag("HuntStreamManager").size();
        StandInServer.stop();
        Host.waitUntil("the stream's reopening", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("HuntStreamManager").size() > logged;
            }
        });
        assertEquals("Stream Open Failed", ShadowLog.getLogsForTag("HuntStreamManager").get(logged).msg);
        CameraHost.leave(p2p);
    }

    /** Job 18 (P2P): the keyboard's send action in the speech field speaks its text. */
    @Test
    public void theKeyboardSendActionSpeaksTheText() {
        HomeSysSettings.setP2PStreamingMethod(Host.app());
        Activity p2p = CameraHost.tapRow(Host.open(R.id.home_btn_live), "Garden camera");
        waitForPicture(p2p);
        long shown = System.currentTimeMillis();
        CameraHost.press(p2p, R.id.liveportrait_btn_comment);
        EditText text = (EditText) p2p.findViewById(R.id.live_portrait_tts_text_to_send);
        text.setText("Back in five minutes");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Back in five minutes", CameraHost.waitForCameraEvent("tts").path("param1").asText());
        leaveOnceHeard(p2p, shown);
    }

    /**
     * Job 18 (P2P): leaving Live while its camera cannot be reached (nothing answers where the
     * tunnel leads) returns at once.
     */
    @Test
    public void leavingACameraThatNeverConnectedReturns() throws Exception {
        // Binding port 0 and closing the socket yields a local port with nothing listening. The
        // tunnel target is pointed there so the camera never answers.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The previous value is kept and restored in finally, or cleared if there was none, so
        // later tests use their usual target.
        String target = System.getProperty("p2ptunnel.target");
        System.setProperty("p2ptunnel.target", "127.0.0.1:" + closed.getLocalPort());
        final Thread main = Thread.currentThread();
        Timer watchdog = new Timer();
        try {
            HomeSysSettings.setP2PStreamingMethod(Host.app());
            Activity p2p = CameraHost.tapRow(Host.open(R.id.home_btn_live), "Garden camera");
            Host.waitUntil("the failed connection", 20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LivePortraitP2PActivity")) {
                        if (item.msg.startsWith("Error code is")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // a screen that has not returned after 10 s has its wait interrupted
            watchdog.schedule(new TimerTask() {
                @Override
                public void run() {
                    main.interrupt();
                }
            }, 10000, 1000);
            long start = System.currentTimeMillis();
            CameraHost.leave(p2p);
            // The watchdog interrupts the wait from 10 s onward, so a leave that returned only
            // through an interrupt fails this bound.
            assertTrue("the screen returns", System.currentTimeMillis() - start < 10000);
        } finally {
            watchdog.cancel();
            // Clears an interrupt the watchdog may have set after leave returned, so it does not
            // carry into later tests on this thread.
            Thread.interrupted();
            if (target == null) {
                System.clearProperty("p2ptunnel.target");
            } else {
                System.setProperty("p2ptunnel.target", target);
            }
        }
    }

    /**
     * Job 18: the live picture's frame header is found after stray bytes when the connection hands
     * the stream over a few bytes at a time.
     */
    @Test
    public void frameHeaderIsFoundAcrossShortReads() throws Exception {
        // Five stray bytes come before the marker 3297 that the header searches for, and 16 zero
        // bytes are appended for the header fields set below.
        byte[] stream = "junk!3297".getBytes("US-ASCII");
        stream = Arrays.copyOf(stream, stream.length + 16);
        stream[9] = 20;
        stream[10] = 4;
        stream[17] = (byte) 0xa4; // data length 1234: bits 0-6 in bits 1-7 of byte 12, then byte 13
        stream[18] = 9;
        // Every read hands over at most 3 bytes, so the junk, the marker and the length bytes are
        // split across reads. The header must keep reading until it has them all.
        InputStream socket = new ByteArrayInputStream(stream) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        HuntStreamHeader header = new HuntStreamHeader(socket, "3297".getBytes("US-ASCII"));
        assertTrue(header.isHuntIpcamIframe());
        assertEquals(1234, header.getDataLength());
    }

    /**
     * Job 18 without P2P: the camera is asked for a stream of the chosen method (rtsp by default,
     * flv when stored) and the player opens the URL the server grants.
     */
    @Test
    public void liveWithoutP2pPlaysTheStreamTheServerGrants() {
        Activity live = Host.open(R.id.home_btn_live);
        Activity rtsp = CameraHost.tapRow(live, "Garden camera");
        assertTrue(rtsp instanceof LivePortraitNewActivity);
        CameraHost.createSurface((SurfaceView) rtsp.findViewById(R.id.live_new_video_view));
        String base = StandInServer.running().getBaseUri();
        // The rtsp URL is the server's base with http swapped for rtsp, plus /live/5. With flv
        // stored, the player instead opens the http base plus /live/5.flv.
        assertEquals(base.replace("http://", "rtsp://") + "/live/5", CameraHost.waitForPlaying(rtsp));
        // The retry button stays hidden once playback has started.
        assertFalse(rtsp.findViewById(R.id.live_new_retry).isShown());
        Host.back(rtsp, live);

        HomeSysSettings.setStreamingMethod(Host.app(), "flv");
        Activity flv = CameraHost.tapRow(live, "Garden camera");
        CameraHost.createSurface((SurfaceView) flv.findViewById(R.id.live_new_video_view));
        assertEquals(base + "/live/5.flv", CameraHost.waitForPlaying(flv));
    }

    /** Job 19: opening Live measures the download speed and reports it (appBps and the diagnostic report). */
    @Test
    public void openingLiveRunsTheSpeedTest() {
        Host.open(R.id.home_btn_live);
        Host.waitUntil("the speed report", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server keeps speed reports under speed_reports in a copy of its state; the
                // wait ends at the first one.
                return StandInServer.state().copy().path("speed_reports").size() > 0;
            }
        });
        JsonNode report = StandInServer.state().copy().path("speed_reports").get(0);
        assertEquals("Android", report.path("deviceType").asText());
        assertTrue(report.path("deviceBps").asDouble() > 0);
        final JsonNode[] log = new JsonNode[1];
        Host.waitUntil("the speed in the diagnostic report", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps the last report that carries a Speed field, because other diagnostic
                // reports can arrive in the same list.
                for (JsonNode l : StandInServer.remoteLogs()) {
                    if (l.get(0).has("Speed")) {
                        log[0] = l.get(0);
                    }
                }
                return log[0] != null;
            }
        });
        // The speed must be digits and dots followed by " kbps", for example "512.5 kbps"; the
        // message shows the actual text on failure.
        assertTrue(log[0].path("Speed").asText(), log[0].path("Speed").asText().matches("[0-9.]+ kbps"));
        assertEquals(Host.OWNER, log[0].path("UserID").asText());
    }

    /** Job 19 without a network: opening Live still measures the speed and reports it. */
    @Test
    public void openingLiveWithoutANetworkRunsTheSpeedTest() {
        Activity home = Host.signIn();
        Host.onTop(home);
        // With no active network in the shadow ConnectivityManager, the app sees itself offline,
        // yet opening Live must still measure and report the speed.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.tap(home.findViewById(R.id.home_btn_live));
        Host.next(home);
        Host.waitUntil("the speed in the diagnostic report", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonNode l : StandInServer.remoteLogs()) {
                    if (l.get(0).has("Speed")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Job 20: Live's add menu → Wi-Fi camera → the QR code of the network for the camera to scan,
     * shown bright; without a network name no code is made.
     */
    @Test
    public void cameraWifiQrCodeHoldsTheNetwork() throws Exception {
        Activity live = Host.open(R.id.home_btn_live);
        Host.menu(live, R.id.action_add);
        Activity select = Host.next(live);
        assertTrue(select instanceof SelectIPCam);
        select.findViewById(R.id.img_wifi).performClick();
        Activity qr = Host.next(select);
        assertTrue(qr instanceof QRCodeGenActivity);

        // The latest dialog is kept, so that after an empty SSID the same object proves no QR
        // dialog was opened and only the toast appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) qr.findViewById(R.id.edit_qrSSID)).setText("");
        CameraHost.press(qr, R.id.btn_qrgen);
        assertEquals(qr.getString(R.string.qrcode_connectwifi), ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) qr.findViewById(R.id.edit_qrSSID)).setText("Home net");
        ((EditText) qr.findViewById(R.id.edit_qrpassword)).setText("s3cret!");
        CameraHost.press(qr, R.id.btn_qrgen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The code holds the usual Wi-Fi QR text: S the network name, T the WPA security type, P
        // the password, plus a Lang field.
        assertEquals("WIFI:S:Home net;T:WPA;P:s3cret!;Lang:en;", decode(code));
        // While the code is shown, the window brightness is set to 1, the top of the 0 to 1 range.
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * Job 21: the app settings from Live's menu: vibrate off and P2P on are kept, and Live then
     * opens the P2P screen; P2P off goes back to the default screen.
     */
    @Test
    public void appSettingsChooseTheStreamingMethodAndVibrate() {
        Activity live = Host.open(R.id.home_btn_live);
        Host.menu(live, R.id.action_settings);
        Activity settings = Host.next(live);
        assertTrue(settings instanceof ApplicationSettingsActivity);
        // The defaults are vibrate on and P2P off; pressing each one flips it, and the second
        // visit shows that both were kept.
        assertTrue(((CheckBox) settings.findViewById(R.id.checkvibrate)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.checkliveP2P)).isChecked());
        CameraHost.press(settings, R.id.checkvibrate);
        CameraHost.press(settings, R.id.checkliveP2P);
        assertTrue(((CheckBox) settings.findViewById(R.id.checkliveP2P)).isChecked());
        Host.back(settings, live);

        // The row is clicked without the screen starting, so only the class the app asked for is
        // compared.
        assertEquals(LivePortraitP2PActivity.class.getName(), nextScreenOf(live, "Garden camera"));

        Host.menu(live, R.id.action_settings);
        Activity again = Host.next(live);
        assertFalse(((CheckBox) again.findViewById(R.id.checkvibrate)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkliveP2P)).isChecked());
        CameraHost.press(again, R.id.checkliveP2P);
        Host.back(again, live);
        assertEquals(LivePortraitNewActivity.class.getName(), nextScreenOf(live, "Garden camera"));
    }

    /** The screen the app asks for when the user taps this row of Live (not started). */
    private static String nextScreenOf(Activity live, String row) {
        View v = Host.waitForText(live, row);
        // Climbs from the text view up to the row that is a direct child of the ListView, since
        // performItemClick needs that row and its position.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView list = (ListView) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        // Robolectric records the intent without launching the screen, so Live stays the current
        // activity for the next check.
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /** Waits for the camera's picture on the P2P live screen. */
    private static ImageView waitForPicture(Activity p2p) {
        final ImageView picture = (ImageView) p2p.findViewById(R.id.imgView);
        Host.waitUntil("the camera's picture", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        return picture;
    }

    /**
     * Leaves the P2P live screen. It asks the SDK for the sound a second after the picture shown at
     * that time; leaving before that would race the SDK's start (it restarts a JPEG stream then).
     */
    private static void leaveOnceHeard(Activity p2p, final long shown) {
        // Returns as soon as more than 2 s have passed since shown, or at once if they already
        // have; it waits at most 5 s.
        Host.waitUntil("the screen's sound request", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - shown > 2000;
            }
        });
        CameraHost.leave(p2p);
    }

    private static void waitForDeviceState(final String field, final int value) {
        Host.waitUntil("device 5 " + field + " " + value, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing device_state or field reads as 0 through Jackson's path and asInt, so
                // a wait for 0 also ends when the field is absent.
                return StandInServer.device(5).path("device_state").path(field).asInt() == value;
            }
        });
    }

    /** Reads a QR code drawn black on a transparent background. */
    private static String decode(Bitmap b) throws Exception {
        int w = b.getWidth();
        int h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Transparent pixels (value 0) become opaque white and every other pixel opaque black,
            // giving the reader dark modules on a light ground.
            pixels[i] = pixels[i] == 0 ? 0xffffffff : 0xff000000;
        }
        // ZXing turns the pixels into luminance, binarizes them and decodes the QR text; decode
        // throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }
}
