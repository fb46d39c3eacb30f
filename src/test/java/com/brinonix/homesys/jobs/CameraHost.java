package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinonix.homesys.launch.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.robolectric.shadows.ShadowContentResolver;

import standin.backend.StandInServer;
import veg.mediaplayer.sdk.MediaPlayer;

/**
 * Test host support for the camera and video jobs: the parts Android plays around these screens
 * (the surface of a shown SurfaceView, the media store of a legacy-storage app, a finger on a view)
 * and reads of the stand-in's camera records and of a screen's player.
 */
final class CameraHost {

    private static final Instrumentation INSTRUMENTATION = new Instrumentation();

    private CameraHost() {
    }

    /** Two quick taps of a finger on the view. */
    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 120, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 120 + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        Host.idle();
    }

    /** A finger flung across the view, from (fromX, fromY) to (toX, toY) in 30 ms. */
    static void fling(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    fromX + (toX - fromX) * i / 3, fromY + (toY - fromY) * i / 3, 0));
        }
        Host.idle();
    }

    /** The list row (the direct child of a list) that shows this text, once it shows. */
    static View rowOf(Activity a, String text) {
        View v = Host.waitForText(a, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row that shows this text and starts the screen the app asks for. */
    static Activity tapRow(Activity a, String text) {
        View v = rowOf(a, text);
        ListView list = (ListView) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return Host.next(a);
    }

    /**
     * Android's part when a shown SurfaceView gets its surface: the holder's callbacks hear
     * surfaceCreated with a holder that has a Surface (Robolectric's holder has none).
     */
    static void createSurface(final SurfaceView view) {
        final SurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        final Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = new SurfaceHolder() {
            @Override
            public void addCallback(Callback callback) {
                fake.addCallback(callback);
            }

            @Override
            public void removeCallback(Callback callback) {
                fake.removeCallback(callback);
            }

            @Override
            public boolean isCreating() {
                return true;
            }

            @Override
            public void setType(int type) {
            }

            @Override
            public void setFixedSize(int width, int height) {
            }

            @Override
            public void setSizeFromLayout() {
            }

            @Override
            public void setFormat(int format) {
            }

            @Override
            public void setKeepScreenOn(boolean screenOn) {
            }

            @Override
            public Canvas lockCanvas() {
                return null;
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return null;
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(holder);
        }
        Host.idle();
    }

    /** Presses an enabled button or box as a finger would. */
    static void press(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("enabled " + v.getResources().getResourceEntryName(id), v.isEnabled() && v.isShown());
        v.performClick();
        Host.idle();
    }

    /** Lets the app's timers run for this many milliseconds of the main looper's clock. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user leaves the screen with Back: it finishes, and Android pauses and stops it. */
    static void leave(Activity a) {
        a.onBackPressed();
        INSTRUMENTATION.callActivityOnPause(a);
        INSTRUMENTATION.callActivityOnStop(a);
        Host.idle();
    }

    /** The video player of a screen (its field mPlayer, a view the screen keeps out of its layout). */
    static MediaPlayer player(Activity a) {
        try {
            Class<?> c = a.getClass();
            while (true) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField("mPlayer");
                    f.setAccessible(true);
                    return (MediaPlayer) f.get(a);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen's player plays (Started); returns the URL it opened. */
    static String waitForPlaying(final Activity a) {
        Host.waitUntil("the player of " + a.getClass().getSimpleName() + " to play", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player(a).getState() == MediaPlayer.PlayerState.Started;
            }
        });
        return player(a).getSource();
    }

    /**
     * Android's media store as an app with legacy storage (target SDK 29) finds it: it takes an
     * entry naming its file (_data), which Robolectric's media provider refuses. The entries go to
     * the list returned.
     */
    static List<ContentValues> mediaStore() {
        final List<ContentValues> entries = new ArrayList<ContentValues>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                entries.add(new ContentValues(values));
                return ContentUris.withAppendedId(uri, entries.size());
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return entries;
    }

    /** The stand-in's camera records of gateway 1 of this kind ("stream", "pan", "tts", "playvoice"). */
    static List<JsonNode> cameraEvents(String event) {
        List<JsonNode> out = new ArrayList<JsonNode>();
        JsonNode all = StandInServer.state().listCopy(1, "camera_events");
        for (int i = 0; i < all.size(); i++) {
            if (event.equals(all.get(i).path("event").asText())) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** Waits until the stand-in holds a camera record of this kind; returns the last one. */
    static JsonNode waitForCameraEvent(final String event) {
        Host.waitUntil("a camera " + event, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cameraEvents(event).isEmpty();
            }
        });
        List<JsonNode> events = cameraEvents(event);
        return events.get(events.size() - 1);
    }
}
