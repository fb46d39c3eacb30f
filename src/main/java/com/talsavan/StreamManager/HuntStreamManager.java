/*
 * Manages one live or playback video stream from a node channel. It opens HTTP streams for video
 * and optional audio and hands them to a parser thread, which fills shared frame buffers or an
 * audio pipe; decoder threads start when the parser reports the formats. startThread opens the
 * stream on a background thread, stop tears down decoders, parser, streams and HTTP client in that
 * order, and reconnect_streaming chains the two while keeping the playback status. Decoded bitmaps
 * come back through the decoder and parser callbacks and go out to every registered ImageCallback
 * listener. Stream and playback settings are sent as background HTTP calls, and only for nodes
 * that are not home cams.
 */
package com.talsavan.StreamManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.talsavan.NodeManager.NodeController;
import com.talsavan.lib.utils.LogUtil;
import com.talsavan.lib.utils.StreamUtil;
import com.talsavan.lib.utils.UrlUtil;
import com.pelneRa.common.StatusEnum.PlaybackStatus;
import com.pelneRa.common.StatusEnum.StreamStatus;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;
import com.obnonor.common.AudioFrame;
import com.obnonor.common.FormatType.Audio_Format;
import com.obnonor.common.FormatType.Video_Format;
import com.obnonor.common.VideoFrame;
import com.obnonor.ffmpeg.CircularFrameBuffer;
import com.obnonor.sixffmpeg.H264VideoStreamCallback;
import com.obnonor.sixffmpeg.H264VideoStreamPlayer;
import com.obnonor.sixffmpeg.HuntAudioStreamPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// 1. Connect URL if video or audio exist (return: true/false)
// 2. Analyse stream to video H264 , audio AAC

public class HuntStreamManager implements H264VideoStreamCallback, HuntStreamParserCallback {
    private boolean m_bAudioOn = false;
    private boolean m_bChatOn = false;

    private boolean m_bHighQuality = true;

    private String m_sPlaybackTime;
    /**
     * Capacity of each of the two frame ring buffers, fixed when the constructor creates them.
     */
    private int m_iMaxFrameSize = 90;
    public H264VideoStreamPlayer m_VideoThread;
    public HuntAudioStreamPlayer m_AudioThread;

    //temporary storage to decode behavior of video
    private CircularFrameBuffer<VideoFrame> m_arrVideoFrame;
    /**
     * Audio frames land here only from the home cam parser; AAC decoding reads from this buffer.
     */
    private CircularFrameBuffer<AudioFrame> m_arrAudioFrame;

    private int m_iImageTime = -1;

    private MobileSDKCallback SDKCallback;

    /************************** Video Streaming URL *******************************/

    private AbstractHttpClient m_Client;

    /**
     * Supplies node state flags (video server, home cam, audio) and the site that builds every
     * stream and config URL.
     */
    private NodeController m_Node;

    /**
     * Playback speed step, kept between -3 and 3 by configRate and reset to 0 by resetPlayback.
     */
    private int m_iRate = 0;
    /**
     * Ten characters read from the head of the video stream; non-null means a non home cam session
     * is open, and it gates configStream, configPlayback and the reset methods.
     */
    private String m_sSessionId = null;
    private InputStream m_HuntInputStream = null;
    private InputStream m_HuntInputAudioStream = null;
    /**
     * Read end of the pipe whose write end goes to the parser; the G711 audio player reads from
     * it.
     */
    private PipedInputStream m_AudioInputStream;

    private HuntStreamParser m_HuntStreamParserThread;

    /** True while no parser runs: a running parser reports false, and true once it ends. */
    private volatile Boolean m_bIsHuntStreamParserThreadStop = true;

    private int m_iChannel;

    /**
     * Live or playback mode passed to the non home cam parser when it is created; stop clears it,
     * so reconnect_streaming saves and restores it.
     */
    private StreamStatus m_PlaybackStatus;

    private static String TAG = HuntStreamManager.class.getSimpleName();

    @Override
    public void isHuntStreamParserThreadStop(Boolean _HuntStreamParserThreadStop) {
        m_bIsHuntStreamParserThreadStop = _HuntStreamParserThreadStop;
    }

    private static HuntStreamManager sInstance;

    /**
     * Returns the last constructed instance; before any exists it builds one, and since the
     * constructor stores itself in sInstance, later calls return that object. Any other new
     * HuntStreamManager replaces it.
     */
    public static HuntStreamManager getInstance() {
        if (sInstance == null)
            return new HuntStreamManager();
        return sInstance;
    }

    public HuntStreamManager() {
        sInstance = this;

        // Both buffers are made once here and reused across reconnects; openStream flushes only
        // the video one.
        m_arrVideoFrame = new CircularFrameBuffer<VideoFrame>(m_iMaxFrameSize);
        m_arrAudioFrame = new CircularFrameBuffer<AudioFrame>(m_iMaxFrameSize);
    }

    /**
     * A concurrent queue lets decoder and parser threads iterate in notifyImage while other
     * threads add or remove listeners.
     */
    ConcurrentLinkedQueue<ImageCallback> mListeners = new ConcurrentLinkedQueue<ImageCallback>();

    public void setListener(ImageCallback listener) {
        // Clearing first makes the given listener the only one.
        mListeners.clear();
        mListeners.add(listener);
    }

    public void addListener(ImageCallback listener) {
        mListeners.add(listener);
    }

    public void removeListener(ImageCallback listener) {
        mListeners.remove(listener);
    }

    /**
     * The id is not passed on; listeners receive only the time and image.
     */
    private void notifyImage(int id, long playbackTime, Bitmap image) {
        for (ImageCallback l : mListeners) {
            l.onImageReturn(playbackTime, image);
        }

    }

    public void setChangeCallback(MobileSDKCallback mCallback) {
        SDKCallback = mCallback;
    }

    public boolean isAudioOn() {
        return m_bAudioOn;
    }

    public boolean isChatOn() {
        return m_bChatOn;
    }

    /**
     * Must be called before startThread, since openStream reads m_Node without a null check.
     */
    public void setNode(NodeController node, int channel) {
        m_Node = node;
        m_iChannel = channel;
    }

    public boolean isHighQuality() {
        return m_bHighQuality;
    }

    public synchronized void startThread() {
        // openStream does blocking network reads, so it runs on its own thread; the synchronized
        // lock covers only starting that thread, and the result is just logged.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (openStream())
                    Log.d(TAG, "Stream Opened");
                else
                    Log.d(TAG, "Stream Open Failed");

            }
        });
        t.setName("HuntStreamThread");
        t.start();
    }


    @Override
    public synchronized void stop() {
        //stop thread

        if (m_AudioThread != null) {
            // Decoders stop first so nothing consumes the buffers or pipe while the parser and
            // streams below are shut.
            m_AudioThread.stopThread();
            m_AudioThread = null;
        }
        if (m_VideoThread != null) {
            m_VideoThread.stopThread();
            m_VideoThread = null;
        }

        if (m_HuntStreamParserThread != null) {
            // Only asks the parser to end; the loop below waits for its confirmation.
            m_HuntStreamParserThread.stopThread();
        }

        // Blocks until no parser runs (a running one reports true through
        // isHuntStreamParserThreadStop as it ends), polling every 100 ms, or until an interrupt.
        try {
            do {
                Thread.sleep(100);
            } while (!m_bIsHuntStreamParserThreadStop);

            Thread.sleep(100);

            if (m_HuntStreamParserThread != null) {
                // Detaching the callback keeps a finishing parser from calling back into this
                // manager. If the wait is interrupted this block is skipped, so the parser
                // reference stays set.
                m_HuntStreamParserThread.setCallback(null);
                m_HuntStreamParserThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The video and audio streams are each closed on their own, so one failing does not keep
        // the others open.
        if (m_HuntInputStream != null) {
            try {
                m_HuntInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_HuntInputStream = null;
        }
        try {
            if (m_HuntInputAudioStream != null) {
                m_HuntInputAudioStream.close();
                m_HuntInputAudioStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (m_AudioInputStream != null) {
                m_AudioInputStream.close();
                m_AudioInputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shutting down the connection manager releases the HTTP connection behind the video
        // stream.
        if (m_Client != null)
            m_Client.getConnectionManager().shutdown();

        // Clearing client, session and status, along with the threads and streams nulled above, is
        // what lets the guard in openStream pass again.
        m_Client = null;
        m_sSessionId = null;
        m_PlaybackStatus = null;
    }

    @Override
    public void CallStreamReconnect() {
        // Performs the same full stop and restart as reconnect_streaming.
        reconnect_streaming();
    }

    public void reconnect_streaming() {
        // stop nulls m_PlaybackStatus, so it is saved here and put back before the new parser is
        // built.
        StreamStatus status = m_PlaybackStatus;
        stop();
        m_PlaybackStatus = status;
        startThread();
    }

    private boolean openStream() {
        // Refuses to open while any piece of an earlier session remains, so stop must run between
        // two opens.
        if ((m_HuntStreamParserThread != null) ||
                (m_HuntInputStream != null) ||
                (m_sSessionId != null) ||
                (m_VideoThread != null) ||
                (m_Client != null))
            return false;

        // if nvr
        String videoStreamUrl = null;
        String audioStreamUrl = null;

        // Video servers give per-channel video and audio URLs, home cams a per-channel video URL
        // and a single audio URL, other cameras video only, leaving audioStreamUrl null.
        if (m_Node.getState().isVideoServer) {
            videoStreamUrl = m_Node.getSite().getVideoServer_StreamApi(m_iChannel);
            audioStreamUrl = m_Node.getSite().getVideoServer_AudioStreamApi(m_iChannel);
            LogUtil.e("getVideoServer_StreamApi  " + m_iChannel);
        }
        // if home cam
        else if (m_Node.getState().isIPCam) {
            videoStreamUrl = m_Node.getSite().getCameraVideoStreamApi(m_iChannel);
            audioStreamUrl = m_Node.getSite().getCameraAudioStreamApi();
            LogUtil.e("getVideoServer_StreamApi  " + m_iChannel);
        }
        // other cameras, no audio stream
        else {
            videoStreamUrl = m_Node.getSite().getCameraVideoStreamApi(m_iChannel);
            LogUtil.e("getVideoServer_StreamApi  " + m_iChannel);
        }

        // Stale frames from a previous session are dropped before new data arrives.
        m_arrVideoFrame.flush();
        m_Client = new DefaultHttpClient();
        // A null stream means the video connection failed, so opening fails before any audio
        // connection or parser exists.
        m_HuntInputStream = UrlUtil.getInputStream(m_Client, videoStreamUrl);
        if (m_HuntInputStream == null)
            return false;

        if (m_Node.getState().isAudio) {
            // Audio is opened only when the node reports audio; otherwise m_HuntInputAudioStream
            // stays null.
            m_HuntInputAudioStream = UrlUtil.getInputStream(audioStreamUrl);
        }

        try {
            // the first 10 bytes of the stream carry the session id
            if (!m_Node.getState().isIPCam) {
                // Home cams send no session id; for other nodes the first 10 bytes are decoded
                // with the platform charset.
                byte[] b_SessionId = new byte[10];
                StreamUtil.readStream(m_HuntInputStream, b_SessionId, 10);
                String iSession = new String(b_SessionId);
                // A head starting with FULL means the node refused the session, so no session id
                // is stored.
                if (iSession.startsWith("FULL")) {
                    LogUtil.e("Connection Full");
                    return false;
                }
                m_sSessionId = iSession;
                // With the session known, the stream settings are sent, and a playback time stored
                // by setPlayback is applied.
                configStream();
                if (m_sPlaybackTime != null)
                    configPlayback(PlaybackStatus.Config, null);
            }

            // The pipe is created for every node type; the parser writes audio into the output end
            // and a G711 player reads the input end.
            m_AudioInputStream = new PipedInputStream();
            PipedOutputStream m_AudioOutputStream = new PipedOutputStream(m_AudioInputStream);
            // Home cam parsers get the separate audio stream and the audio frame buffer; other
            // parsers get the playback status instead and carry audio through the pipe only.
            if (m_Node.getState().isIPCam)
                m_HuntStreamParserThread = new HuntStreamParser(m_HuntInputStream,
                        m_HuntInputAudioStream, m_AudioOutputStream, m_Node.getState().isIPCam, m_arrVideoFrame, m_arrAudioFrame);
            else
                m_HuntStreamParserThread = new HuntStreamParser(m_HuntInputStream,
                        m_AudioOutputStream, m_Node.getState().isIPCam, m_arrVideoFrame, m_PlaybackStatus);

            // Registering this manager lets the parser report its stop flag, images, image time
            // and formats, so the decoders can open.
            m_HuntStreamParserThread.setCallback(this);
            m_HuntStreamParserThread.setChannel(m_iChannel);
            m_HuntStreamParserThread.setName("Parser Thread");
            m_HuntStreamParserThread.start();
        } catch (IOException e) {
            Log.d("Test","==========================its a test!");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*************************** Audio Control *********************************/

    public boolean toggleAudio() {
        m_bAudioOn = !m_bAudioOn;
        setAudio(m_bAudioOn);

        return m_bAudioOn;
    }

    public void setAudio(boolean bAudioOn) {
        m_bAudioOn = bAudioOn;

        if (m_HuntStreamParserThread != null) {
            // A running parser picks up the change at once; configStream also sends the audio
            // flag, but only when openStream calls it.
            m_HuntStreamParserThread.setAudioOn(m_bAudioOn);
        }
    }

    public void setChat(boolean bChatOn) {
        // can set off chat, but only when you set on chat before
        if (!m_bChatOn && bChatOn) {
            // chat cannot be switched on from the off state here
            return;
        }
        m_bChatOn = bChatOn;
    }

    public void setResoluation() {
        if (m_HuntStreamParserThread != null) {
            // Pushes the stored quality as 1 for high and 0 for low; setHighQuality alone does not
            // reach the parser.
            m_HuntStreamParserThread.setResoluation((m_bHighQuality) ? 1 : 0);
        }
    }

    /**************************** H264 Control ********************************/

    public boolean toggleHighQuality() {
        m_bHighQuality = !m_bHighQuality;
        setHighQuality(m_bHighQuality);

        return m_bHighQuality;
    }


    public void setHighQuality(boolean m_bHighQuality) {
        this.m_bHighQuality = m_bHighQuality;
    }

    private void configStream() {
        // Home cams have no session and take no stream config.
        if (m_sSessionId == null || m_Node.getState().isIPCam) return;

        final String url = m_Node.getSite().getStreamConfigApi(m_sSessionId, m_iChannel, m_bAudioOn, m_bHighQuality);

        if (url != null) {
            // The request runs on its own thread and its answer is only logged, with user info
            // stripped from the URL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String str = UrlUtil.getString(url);
                    if (str != null) {
                        LogUtil.e("ConfigString API: " + UrlUtil.withoutUserInfo(url) + " Result: " + str);
                    } else
                        LogUtil.e("ConfigString API: " + UrlUtil.withoutUserInfo(url) + " Result: null");
                }
            }).start();
        }
    }

    /************************** Playback Control ******************************/

    public void setPlayback(String utcTime) {
        // The time is kept even without a session; configPlayback then returns at once, and
        // openStream sends the time after the next connect.
        m_sPlaybackTime = utcTime;
        configPlayback(PlaybackStatus.Config, null);
    }

    public void setPlaybackStatus(boolean playback) {
        // The mode is only stored here; it reaches a parser when openStream next creates one.
        if (playback)
            m_PlaybackStatus = StreamStatus.Playback;
        else
            m_PlaybackStatus = StreamStatus.Live;
    }

    public void resetPlayback() {
        m_sPlaybackTime = null;
        m_iRate = 0;
        // Without a session nothing is streaming, so only the stored time and rate are cleared.
        if (m_sSessionId == null) return;

        // The fresh connection sends no playback config because m_sPlaybackTime is now null.
        reconnect_streaming();
        return;
    }


    public void ForSeekBarResetPlayback() {
        if (m_sSessionId == null) return;
        // Unlike resetPlayback, this keeps the playback time, so the reconnect sends Config with
        // it again.
        reconnect_streaming();
        return;
    }


    public void configPlayback(PlaybackStatus playbackCmd, TextView rate) {
        if (m_sSessionId == null || m_Node.getState().isIPCam) return;

        String url = null;
        // Play, Forward and Reverse all build the same rate URL from m_iRate; the command name
        // alone does not change the request.
        switch (playbackCmd) {
            case Config:
                url = m_Node.getSite().getPlaybackConfigApi(m_sSessionId, m_iChannel, m_bAudioOn, m_sPlaybackTime);
                break;
            case Play:
                url = m_Node.getSite().getPlayback_Rate_ConfigApi(m_sSessionId, m_iChannel, m_bAudioOn, m_iRate, rate);
                break;
            case Pause:
                url = m_Node.getSite().getPlayback_Pause_ConfigApi(m_sSessionId, m_iChannel, m_bAudioOn);
                break;
            case Stop:
                url = m_Node.getSite().getPlayback_Stop_ConfigApi(m_sSessionId, m_iChannel, m_bAudioOn);
                break;
            case Forward:
                url = m_Node.getSite().getPlayback_Rate_ConfigApi(m_sSessionId, m_iChannel, m_bAudioOn, m_iRate, rate);
                break;
            case Reverse:
                url = m_Node.getSite().getPlayback_Rate_ConfigApi(m_sSessionId, m_iChannel, m_bAudioOn, m_iRate, rate);
                break;
        }

        if (url != null) {
            final String apiurl = url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String str = UrlUtil.getString(apiurl);
                    if (str != null) {
                        LogUtil.e("ConfigPlayback API: " + UrlUtil.withoutUserInfo(apiurl) + " Result: " + str);
                    } else
                        LogUtil.e("ConfigPlayback API: " + UrlUtil.withoutUserInfo(apiurl) + " Result: null");
                }
            }).start();
        }
    }


    public void configRate(Context context, TextView rate, boolean ifForward) {
        // Each call moves the rate one step within -3..3. For example, at 2 a forward call goes to
        // 3 and sends Forward; another forward call at 3 changes nothing and shows Limited.
        if (ifForward && m_iRate < 3) {
            m_iRate += 1;
            configPlayback(PlaybackStatus.Forward, rate);
        } else if ((!ifForward) && m_iRate > -3) {
            m_iRate -= 1;
            configPlayback(PlaybackStatus.Reverse, rate);
        } else {
            Toast.makeText(context, "Limited", Toast.LENGTH_SHORT).show();
        }
    }


    /****************************  Decoder Listener  ********************************/

    @Override
    public void onH264VideoImage(H264VideoStreamPlayer player, long playbackTime, Bitmap image) {
        // The player's id is the channel set in OpenVideoDecoder.
        notifyImage(player.id, playbackTime, image);
    }

    /**
     * The int time widens to long on its way to listeners.
     */
    @Override
    public void onHuntVideoImage(int channel, int time, Bitmap image) {
        // home cam images are reported on this manager's channel
        if (m_Node.getState().isIPCam)
            notifyImage(m_iChannel, time, image);
        else
            notifyImage(channel, time, image);
    }

    /**
     * Left empty, so this overload delivers nothing to listeners.
     */
    @Override
    public void onHuntVideoImage(int id, long playbackTime, Bitmap image) {
    }

    @Override
    public void setImageTime(int time) {
        m_iImageTime = time;
    }


    @Override
    public void OpenVideoDecoder(Video_Format video_type, boolean decoderPlugin) {
        // Only one video decoder runs per session; stop nulls it so the next session opens a fresh
        // one.
        if (m_VideoThread == null) {
            if (video_type == Video_Format.H264) {
                Log.d(TAG, "Video deocder with H264");
                int codecType = 3;
                // The player reads frames from the shared video buffer and reports bitmaps back
                // through onH264VideoImage.
                m_VideoThread = new H264VideoStreamPlayer(m_arrVideoFrame, this, null, codecType, -1, decoderPlugin);
                m_VideoThread.id = m_iChannel;
                m_VideoThread.setName("Video Thread");
                m_VideoThread.start();
            } else if (video_type == Video_Format.H265) {
                Log.d(TAG, "Video deocder with H265");
                int codecType = 4;
                // Uses the same player and buffer as H264, with only the codec type differing;
                // this thread is left unnamed.
                m_VideoThread = new H264VideoStreamPlayer(m_arrVideoFrame, this, null, codecType, -1, decoderPlugin);
                m_VideoThread.id = m_iChannel;
                m_VideoThread.start();
            } else {
                Log.d(TAG, "Decoder not support!");
            }
        }

    }

    @Override
    public void OpenAudioDecoder(Audio_Format audio_type) {
        if (m_AudioThread == null) {
            if (audio_type == Audio_Format.AAC) {
                Log.d(TAG, "Audio deocder with AAC");
                // AAC frames come from the shared audio frame buffer, which only a home cam parser
                // fills.
                m_AudioThread = new HuntAudioStreamPlayer(m_arrAudioFrame, audio_type);
                m_AudioThread.setName("Audio Thread");
                m_AudioThread.start();
            } else if (audio_type == Audio_Format.G711) {
                Log.d(TAG, "Audio deocder with G711");
                // G711 audio is read from the pipe that the parser writes into.
                m_AudioThread = new HuntAudioStreamPlayer(m_AudioInputStream, audio_type);
                m_AudioThread.setName("Audio Thread");
                m_AudioThread.start();
            } else
                Log.d(TAG, "Still not support this audio format");
        }
    }
}
