/*
 * Plays decoded audio on its own thread through a streaming mono 16-bit AudioTrack. The
 * frame-buffer constructor sets 16000 Hz and the stream constructors set 8000 Hz. run picks a path
 * by format: G711 feeds raw bytes from the input stream to MuLawDecoder, and AAC feeds AudioFrames
 * from the buffer to FfmpegAudioDecoder. Each decoder pushes PCM to m_audio_callback, which writes
 * to the track under this object's lock. release_audio_track holds the same lock, so once
 * stopThread releases the track, later writes are dropped.
 */
package com.obnonor.sixffmpeg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.obnonor.common.AudioFrame;
import com.obnonor.common.FormatType;
import com.obnonor.ffmpeg.CircularFrameBuffer;
import com.obnonor.ffmpeg.FfmpegAudioDecoder;
import com.obnonor.ffmpeg.HuntAudioDecoder;
import com.obnonor.ffmpeg.MuLawDecoder;

import java.io.InputStream;

public class HuntAudioStreamPlayer extends Thread{

    /**
     * Bytes requested per read in G711 mode.
     */
    private static final int Buffer_size = 1024;

    private CircularFrameBuffer<AudioFrame> audio_frames;
    private HuntAudioDecoder m_AudioDecoder;
    private FormatType.Audio_Format m_audio_type;
    private AudioTrack audio_track;
    private InputStream audio_inputStream;

    private String TAG = "Hunt Aduio Stream Player";

    private volatile boolean threadrunning = true;

    public HuntAudioStreamPlayer(CircularFrameBuffer<AudioFrame> frames, FormatType.Audio_Format audio_type)
    {
        audio_frames = frames;

        // The track buffer is the smallest size the platform accepts for this rate and format.
        int bufsize = AudioTrack.getMinBufferSize(16000
                , AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000
                , AudioFormat.CHANNEL_OUT_MONO
                , AudioFormat.ENCODING_PCM_16BIT
                , bufsize
                , AudioTrack.MODE_STREAM);

        m_audio_type = audio_type;
    }

    public HuntAudioStreamPlayer(InputStream largeBuffer, FormatType.Audio_Format audioType) {

        audio_inputStream = largeBuffer;

        int bufsize = AudioTrack.getMinBufferSize(8000
                , AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000
                , AudioFormat.CHANNEL_OUT_MONO
                , AudioFormat.ENCODING_PCM_16BIT
                , bufsize
                , AudioTrack.MODE_STREAM);

        m_audio_type = audioType;
    }

    /**
     * Same as the 8000 Hz stream constructor, except that the track joins the given audio session
     * id.
     */
    public HuntAudioStreamPlayer(InputStream largeBuffer, FormatType.Audio_Format audioType, int sessionID) {

        audio_inputStream = largeBuffer;

        int bufsize = AudioTrack.getMinBufferSize(8000
                , AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000
                , AudioFormat.CHANNEL_OUT_MONO
                , AudioFormat.ENCODING_PCM_16BIT
                , bufsize
                , AudioTrack.MODE_STREAM
                , sessionID);

        m_audio_type = audioType;
    }

    private HuntAudioStreamCallback m_audio_callback = new HuntAudioStreamCallback()
    {

        @Override
        public void onPcmAudioPlay1(byte[] bb, int Length)
        {
            synchronized (HuntAudioStreamPlayer.this) {
                // Null after release_audio_track, so decoder output arriving after a stop is
                // discarded.
                if(audio_track == null)
                    return;
                audio_track.write(bb, 0 , Length);
            }
        }

        @Override
        public void onPcmAudioPlay2(short[] ss, int Length)
        {
            synchronized (HuntAudioStreamPlayer.this) {
                if(audio_track == null)
                    return;
                audio_track.write(ss, 0 , Length);
            }
        }

    };

    /**
     * Runs on the caller's thread: the track is released at once while run may still be decoding,
     * and the loop sees the flag on its next check.
     */
    public void stopThread()
    {
        threadrunning = false;
        release_audio_track();
    }

    @Override
    public void run() {
        try {

            // Playback starts before any data is written, so in streaming mode audio plays as it
            // arrives.
            audio_track.play();
            if(m_audio_type == FormatType.Audio_Format.G711)
            {
                m_AudioDecoder = new MuLawDecoder(m_audio_callback);
                while(threadrunning)
                {
                    if(!threadrunning)
                    {
                        break;
                    }

                    byte[] buffer = new byte[Buffer_size];
                    if(audio_inputStream.available() > 0)
                    {
                        // A count of -1 means end of stream and ends the loop; otherwise only the
                        // count bytes read are decoded, since a read may return fewer than 1024.
                        int count = audio_inputStream.read(buffer);

                        if(count == -1)
                        {
                            break;
                        }

                        m_AudioDecoder.decode_audio(buffer, 0, count);
                    }
                }

                audio_inputStream.close();
                audio_inputStream = null;
            }
            else if(m_audio_type == FormatType.Audio_Format.AAC)
            {
                m_AudioDecoder = new FfmpegAudioDecoder(m_audio_callback);
                while(threadrunning)
                {
                    if(!threadrunning)
                    {
                        break;
                    }

                    // A null frame is skipped and the loop asks again.
                    AudioFrame frame = audio_frames.get();
                    if(frame != null)
                    {
                        m_AudioDecoder.decode_audio(frame.data, 0, frame.dataLength);
                    }
                }
                // Frames still queued are discarded once the loop ends.
                audio_frames.flush();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // On failure the input stream, if there is one, is closed, and errors from closing are
            // ignored.
            if (audio_inputStream != null) {
                try {
                    audio_inputStream.close();
                } catch (Exception ignored) {
                }
                audio_inputStream = null;
            }
        }

        // Null when the format was neither G711 nor AAC or when play() threw first; otherwise the
        // decoder is destroyed however the loop ended.
        if (m_AudioDecoder != null)
            m_AudioDecoder.destoryHuntAudioDecoder();
        super.run();
    }

    /**
     * Pauses, stops and releases, then sets the track to null so callbacks and repeated calls do
     * nothing.
     */
    private synchronized void release_audio_track()
    {
        if(audio_track != null)
        {
            audio_track.pause();
            audio_track.stop();
            audio_track.release();
            audio_track = null;
        }
    }
}
