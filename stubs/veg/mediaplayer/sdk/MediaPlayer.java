// Stand-in for the VXG media player SDK's veg.mediaplayer.sdk.MediaPlayer (proprietary native
// player, no served artifact). It decodes and renders nothing.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A player view that keeps its source, surface and state and reports to its callback as a player
 * does, on its own thread: Open reports CP_CONNECT_STARTING, then checks that the source answers
 * (a file:// URL or plain path names a readable file; an http(s):// URL answers 2xx and sends data; an rtsp:// or other
 * host:port accepts a connection) and reports PLP_BUILD_SUCCESSFUL and state Started, or
 * CP_CONNECT_FAILED / CP_ERROR_NODATA_TIMEOUT. Close reports PLP_CLOSE_STARTING and
 * PLP_CLOSE_SUCCESSFUL. Nothing is decoded or drawn.
 */
public class MediaPlayer extends View {

    /** Told about the player's progress (Status, with a {@link PlayerNotifyCodes} value) and data. */
    public interface MediaPlayerCallback {
        int Status(int arg);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    /** What the player reports to {@link MediaPlayerCallback#Status(int)}. */
    public enum PlayerNotifyCodes {
        CP_CONNECT_STARTING(101),
        CP_CONNECT_SUCCESSFUL(102),
        CP_CONNECT_FAILED(103),
        CP_ERROR_NODATA_TIMEOUT(104),
        PLP_BUILD_SUCCESSFUL(201),
        PLP_CLOSE_STARTING(202),
        PLP_CLOSE_SUCCESSFUL(203),
        VRP_LASTFRAME(301);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** @return the code with this value, or null */
        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }

    /** Where the player is. */
    public enum PlayerState {
        Opening,
        Opened,
        Started,
        Paused,
        Closing,
        Closed
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MediaPlayer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile PlayerState state = PlayerState.Closed;
    private volatile MediaPlayerCallback callback;
    private volatile String source;
    private Surface surface;
    /** Bumped by every Open and Close, so a check still running for an older Open reports nothing. */
    private volatile int session = 0;

    /** The app passes false as the flag; the stand-in does not use it. */
    public MediaPlayer(Context context, boolean flag) {
        super(context);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    /** @return the URL of the last Open */
    public String getSource() {
        return source;
    }

    public PlayerState getState() {
        return state;
    }

    /** Opens the config's URL; the outcome goes to the callback. */
    public int Open(final MediaPlayerConfig config, final MediaPlayerCallback callback) {
        if (worker.isShutdown()) {
            return -1;
        }
        this.callback = callback;
        this.source = config.getConnectionUrl();
        final int mySession = ++session;
        state = PlayerState.Opening;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                report(mySession, PlayerNotifyCodes.CP_CONNECT_STARTING);
                PlayerNotifyCodes outcome = probe(config);
                if (mySession != session) {
                    return;
                }
                if (outcome == PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL) {
                    state = PlayerState.Opened;
                    report(mySession, PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL);
                    state = PlayerState.Started;
                    report(mySession, PlayerNotifyCodes.PLP_BUILD_SUCCESSFUL);
                } else {
                    state = PlayerState.Closed;
                    report(mySession, outcome);
                }
            }
        });
        return 0;
    }

    /** Resumes an opened, paused player. */
    public int Play() {
        if (state == PlayerState.Paused || state == PlayerState.Opened) {
            state = PlayerState.Started;
        }
        return 0;
    }

    public int Pause() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
        return 0;
    }

    /** Closes the source; the callback hears the close start and end. */
    public int Close() {
        final int mySession = ++session;
        if (state == PlayerState.Closed || worker.isShutdown()) {
            state = PlayerState.Closed;
            return 0;
        }
        state = PlayerState.Closing;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                report(mySession, PlayerNotifyCodes.PLP_CLOSE_STARTING);
                state = PlayerState.Closed;
                report(mySession, PlayerNotifyCodes.PLP_CLOSE_SUCCESSFUL);
            }
        });
        return 0;
    }

    /** Releases the player: it closes without reports and opens nothing more. */
    public void onDestroy() {
        ++session;
        state = PlayerState.Closed;
        callback = null;
        surface = null;
        worker.shutdown();
    }

    private void report(int mySession, PlayerNotifyCodes code) {
        MediaPlayerCallback cb = callback;
        if (cb != null && mySession == session) {
            cb.Status(code.getValue());
        }
    }

    /** Checks that the source answers; CP_CONNECT_SUCCESSFUL or the failure code. */
    private static PlayerNotifyCodes probe(MediaPlayerConfig config) {
        String url = config.getConnectionUrl();
        if (url == null) {
            return PlayerNotifyCodes.CP_CONNECT_FAILED;
        }
        int connectTimeout = Math.max(config.getConnectionDetectionTime(), 1000);
        int readTimeout = Math.max(config.getDataReceiveTimeout(), 1000);
        try {
            if (url.startsWith("/") || url.startsWith("file://")) {
                File file = new File(url.startsWith("/") ? url : url.substring("file://".length()));
                return file.isFile() && file.canRead()
                        ? PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL : PlayerNotifyCodes.CP_CONNECT_FAILED;
            }
            URI uri = URI.create(url);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                try {
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        return PlayerNotifyCodes.CP_CONNECT_FAILED;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        return in.read() >= 0 ? PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL
                                : PlayerNotifyCodes.CP_ERROR_NODATA_TIMEOUT;
                    } catch (java.net.SocketTimeoutException e) {
                        return PlayerNotifyCodes.CP_ERROR_NODATA_TIMEOUT;
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            int port = uri.getPort() != -1 ? uri.getPort() : (scheme.equals("rtsp") ? 554 : -1);
            if (uri.getHost() == null || port == -1) {
                return PlayerNotifyCodes.CP_CONNECT_FAILED;
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), connectTimeout);
                return PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL;
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            return PlayerNotifyCodes.CP_CONNECT_FAILED;
        } catch (IllegalArgumentException e) {
            return PlayerNotifyCodes.CP_CONNECT_FAILED;
        }
    }
}
