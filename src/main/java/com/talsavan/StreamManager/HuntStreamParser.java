/*
 * Reads a camera or recorder byte stream packet by packet and turns each packet into queued video
 * frames, audio output or decoded images, reporting format changes and failures through
 * HuntStreamParserCallback. run starts one worker thread for video and, when an audio input stream
 * was given, a second one for audio. Both workers loop on the inherited threadRunning flag, match
 * a sync pattern chosen by m_bIpcam, and branch on the parsed HuntStreamHeader. IP-camera packets
 * carry a system header that picks the decoders, while recorder packets carry a sub header and an
 * image header that pick channel, codec and timestamp. The video thread feeds the shared
 * CircularFrameBuffer and empties it when it ends. setCallback must come before start, since run
 * and the header-failure paths call the callback without a null check.
 */
package com.talsavan.StreamManager;

import android.graphics.Bitmap;
import android.util.Log;

import com.talsavan.lib.thread.StopableThread;
import com.talsavan.lib.utils.ImageUtil;
import com.talsavan.lib.utils.LogUtil;
import com.talsavan.lib.utils.StreamUtil;
import com.pelneRa.common.StatusEnum;
import com.obnonor.common.AudioFrame;
import com.obnonor.common.FormatType;
import com.obnonor.common.VideoFrame;
import com.obnonor.ffmpeg.CircularFrameBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HuntStreamParser extends StopableThread {
    /**
     * When a key frame arrives and the video buffer already reports this many I-frames, the whole
     * buffer is flushed before the new key frame is counted, so the queue restarts at the newest
     * key frame.
     */
    private final static int MAX_IFRAME_IN_QUEUE = 5;
    private final static int MAX_JPEG_FRAME_SIZE = 1000;


    /**
     * Set by the first V2 sub header and never cleared here; after that, V1 sub headers are no
     * longer parsed and those packets are logged as bad.
     */
    private boolean m_bNvrAndHybrid = false;
    /**
     * Only recorder image headers whose channel equals this value are processed, so with the
     * default -1 every other channel is skipped until setChannel is called.
     */
    private int m_iChannel = -1;
    /**
     * Holds the last recorder image time after the fixed 28800 s subtraction; it becomes the
     * queued frame's timestamp and the recorder JPEG image time.
     */
    private int m_iImageTime = -1;
    private int m_iResoChange;

    private InputStream HuntInputStream;
    private InputStream HuntInputAudioStream;
    private OutputStream AudioOutputStream;

    // Global Variable
    private FormatType.Video_Format videoType = null;
    private FormatType.Audio_Format audioType = null;
    private boolean m_bPlayback = false;
    /**
     * Cleared by setAudioType for codes 10 and 11 and never set back here. While true, IP-camera
     * audio payloads are copied raw to AudioOutputStream, which includes G726 (code 6); once
     * false, they are queued as AudioFrame objects in arr_audio_frames.
     */
    private boolean m_bG711type = true;
    private boolean m_bIpcam;
    /**
     * Gates both IP-camera audio on the audio thread and recorder audio packets on the video
     * thread; when false, their payloads are skipped.
     */
    private boolean m_bAudioOn = false;
    private int m_iTimeZone = 0;

    //Video Audio
    public CircularFrameBuffer<VideoFrame> arr_video_frames;
    public CircularFrameBuffer<AudioFrame> arr_audio_frames;

    private HuntStreamParserCallback ParserCallback;

    /**
     * Output-only variant with no audio input stream, so run starts only the video thread and
     * arr_audio_frames stays null. A Playback status makes recorder packets whose playback bits
     * are 0 be skipped.
     */
    public HuntStreamParser(InputStream videoStream, OutputStream audioStream, boolean bIpcam, CircularFrameBuffer<VideoFrame> video_frames, StatusEnum.StreamStatus streamstatus) {
        m_bIpcam = bIpcam;
        HuntInputStream = videoStream;
        AudioOutputStream = audioStream;
        arr_video_frames = video_frames;

        if (streamstatus == StatusEnum.StreamStatus.Playback)
            m_bPlayback = true;
    }

    /**
     * Variant with a separate audio input and an audio frame queue but no audio output stream;
     * playback mode stays off.
     */
    public HuntStreamParser(InputStream videoStream, InputStream audioInputStream, boolean bIpcam, CircularFrameBuffer<VideoFrame> video_frames, CircularFrameBuffer<AudioFrame> audio_frames) {
        m_bIpcam = bIpcam;
        HuntInputStream = videoStream;
        HuntInputAudioStream = audioInputStream;
        arr_video_frames = video_frames;
        arr_audio_frames = audio_frames;
    }

    /**
     * Variant with both audio targets: the audio thread either writes raw audio to the output
     * stream or queues AudioFrame objects, depending on m_bG711type.
     */
    public HuntStreamParser(InputStream videoStream, InputStream audioInputStream, OutputStream audioStream, boolean bIpcam, CircularFrameBuffer<VideoFrame> video_frames, CircularFrameBuffer<AudioFrame> audio_frames) {
        m_bIpcam = bIpcam;
        HuntInputStream = videoStream;
        HuntInputAudioStream = audioInputStream;
        AudioOutputStream = audioStream;
        arr_video_frames = video_frames;
        arr_audio_frames = audio_frames;
    }

    public void setChannel(int iChannel) {
        m_iChannel = iChannel;
    }

    public void setAudioOn(boolean bOn) {
        m_bAudioOn = bOn;
    }

    public void setResoluation(int iReso) {
        m_iResoChange = iReso;
    }

    public void run() {
        // Reports that parsing is running before any worker starts, so a loop's later stop report
        // always follows it.
        ParserCallback.isHuntStreamParserThreadStop(false);

        // The parse loops run on their own threads, so this thread continues into super.run()
        // while they read.
        if (HuntInputAudioStream != null) {
            AudioStreamThread(HuntInputAudioStream);
        }
        VideoStreamThread(HuntInputStream);
        super.run();
    }

    private void VideoStreamThread(final InputStream video) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HeaderParser(video);
            }
        }).start();
    }

    private void AudioStreamThread(final InputStream audio) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HeaderAudioParser(audio);
            }
        }).start();
    }

    /**
     * Copies DataLength bytes in chunks of at most 2048 through one reused buffer; for example,
     * 5000 bytes go as 2048, 2048 and 904. A short read or an IOException returns false and leaves
     * any chunks already written in the output. A DataLength of zero or less writes nothing and
     * returns true.
     */
    private boolean writeDataToStream(InputStream InputStream, OutputStream OutputStream, int DataLength) throws IOException {
        final int iSize = 2048;
        byte[] audioData = new byte[iSize];
        int iStart = 0;
        while (iStart < DataLength) {
            int length = DataLength - iStart;
            if (length > iSize)
                length = iSize;
            try {
                if (StreamUtil.readStream(InputStream, audioData, length)) {
                    OutputStream.write(audioData, 0, length);
                    iStart += length;
                } else {
                    LogUtil.e("Error Reading Stream");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the whole payload into a fresh array of dataLength bytes and queues it only when the
     * read succeeds; a short read drops the frame without logging, and exceptions are printed and
     * swallowed.
     */
    private void PushAudioFrameInQueue(InputStream inputStream, int dataLength) {
        byte[] videoData = new byte[dataLength];
        AudioFrame frame = new AudioFrame();
        try {
            if (!StreamUtil.readStream(inputStream, videoData, dataLength))
                return;
            frame.dataLength = dataLength;
            frame.data = videoData;
            arr_audio_frames.put(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the full payload before touching the queue, so a failed read leaves the buffer and its
     * I-frame count unchanged. For a key frame, the overflow check runs before the count is
     * raised, and then the frame is put with its key flag, length and timestamp.
     */
    private void PushVideoFrameInQueue(InputStream inputStream, boolean bKeyFrame, int dataLength, int timeStamp) {
        byte[] videoData = new byte[dataLength];
        VideoFrame frame = new VideoFrame();

        try {
            if (!StreamUtil.readStream(inputStream, videoData, dataLength))
                return;
            if (bKeyFrame) {
                DetectKeyFrameInQuene();
                arr_video_frames.setIframeCount(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        frame.keyFrame = bKeyFrame;
        frame.dataLength = dataLength;
        frame.videoBuffer = videoData;
        frame.timeStamp = timeStamp;
        arr_video_frames.put(frame);
    }

    private void DetectKeyFrameInQuene() {
        if (arr_video_frames.getIframeCount() >= MAX_IFRAME_IN_QUEUE) {
            arr_video_frames.flush();
            Log.d(HuntStreamParser.class.getSimpleName(), "The frame buffer has been clear.");
        }
    }

    public void setCallback(HuntStreamParserCallback callback) {
        ParserCallback = callback;
    }

    private void notifyVideoImage(int iChannel, int iTimeStamp, Bitmap bitmap) {
        if (ParserCallback != null) {
            ParserCallback.onHuntVideoImage(iChannel, iTimeStamp, bitmap);
        }
    }

    private void HeaderParser(InputStream inputStream) {
        // Local to this loop: delta frames are skipped until a key frame or a JPEG image has been
        // seen.
        boolean m_bFirstIframe = false;

        try {
            while (threadRunning) {
                // The sync pattern is rebuilt on each pass from m_bIpcam and handed, together with
                // the stream, to HuntStreamHeader.
                byte[] sync = new byte[4];

                //Read DVR sync code and IPcam sync code
                if (m_bIpcam) {
                    sync[0] = '3';
                    sync[1] = '2';
                    sync[2] = '9';
                    sync[3] = '7';
                } else {
                    sync[0] = 0x03;
                    sync[1] = 0x02;
                    sync[2] = 0x09;
                    sync[3] = 0x07;
                }
                HuntStreamHeader streamHeader = new HuntStreamHeader(inputStream, sync);
                if (streamHeader.isValid()) {
                    int iDataLen = streamHeader.getDataLength();
                    int iTimeStamp = streamHeader.getFrameTime();

                    if (streamHeader.isHuntIpcam()) {
                        if (streamHeader.isHuntIpcamSystemframe()) {
                            // Each system frame reopens both decoders through the callback, using
                            // the IP-camera code table in setVideoType.
                            HuntSystemHeader sysHeader = new HuntSystemHeader(inputStream);
                            setVideoType(sysHeader.getVideoType(), true);
                            setAudioType(sysHeader.getAudioType());
                            m_iTimeZone = sysHeader.getTimeZone();
                        } else if (streamHeader.isHuntIpcamIframe()) {
                            if (streamHeader.isIpcamH264()) {
                                PushVideoFrameInQueue(inputStream, true, iDataLen, iTimeStamp);
                                m_bFirstIframe = true;
                            } else if (streamHeader.isIpcamJpeg()) {
                                byte[] cImage = new byte[iDataLen];
                                // The image is decoded only when the whole payload was read, and
                                // IP-camera images go to the callback with timestamp -1. The
                                // key-frame flag is set even when decoding fails.
                                Bitmap bitmap = StreamUtil.readStream(inputStream, cImage, iDataLen) ? ImageUtil.Bytes2Bitmap(cImage, MAX_JPEG_FRAME_SIZE) : null;
                                if (bitmap != null)
                                    notifyVideoImage(streamHeader.getChannel(), -1, bitmap);
                                m_bFirstIframe = true;
                            } else {
                                // [not support]
                                StreamUtil.skipStream(inputStream, iDataLen);
                            }
                        } else if (streamHeader.isHuntIpcamPorBframe()) {
                            // P and B frames that arrive before the first key frame are consumed
                            // and discarded, so the next read starts at the following header.
                            if (m_bFirstIframe)
                                PushVideoFrameInQueue(inputStream, false, iDataLen, iTimeStamp);
                            else
                                StreamUtil.skipStream(inputStream, iDataLen);
                        } else if (streamHeader.isHuntIpcamJpegframe()) {
                            // [not support]
                            StreamUtil.skipStream(inputStream, iDataLen);
                        }
                    } else if (streamHeader.isHuntDvr() && streamHeader.isHuntDvrStream()) {
                        // iPlayback stays 0 for V1 sub headers, because only the V2 branch reads
                        // the playback bits.
                        int iPlayback = 0;
                        HuntHeader subHeader = null;

                        // Once a V2 sub header has been seen, m_bNvrAndHybrid blocks this branch,
                        // so a V1-style packet leaves subHeader null.
                        if (streamHeader.useSubHeaderV1() && !m_bNvrAndHybrid)
                            subHeader = new HuntSubHeaderV1(inputStream);
                        else if (streamHeader.useSubHeaderV2()) {
                            subHeader = new HuntSubHeaderV2(inputStream);
                            m_bNvrAndHybrid = true;
                            // Each V2 sub header reopens the video decoder with the recorder code
                            // table and fixes audio at code 2, which setAudioType maps to G711.
                            setVideoType(subHeader.getucCompress(), false);
                            setAudioType(2);

                            // [playback check]
                            iPlayback = subHeader.getucPlayback();
                        }

                        if (subHeader == null || !subHeader.isValid())
                            LogUtil.e("Bad Sub Header");
                        else {
                            HuntImageHeader imageHeader = null;

                            if (streamHeader.useImageHeaderV1())
                                imageHeader = new HuntImageHeaderV1(inputStream);
                            else if (streamHeader.useImageHeaderV2())
                                imageHeader = new HuntImageHeaderV2(inputStream);

                            if (imageHeader == null || !imageHeader.isValid())
                                LogUtil.e("Bad Image Header");
                            else {
                                // [length of image data]
                                int iImageDataLen = imageHeader.getDataLength();
                                // [time stamp]
                                m_iImageTime = imageHeader.getDataTime();
                                m_iImageTime -= (28800);// minus 8 hours (28800 s)
                                // The checks run in this order: a negative length is only logged,
                                // then packets with playback bits 0 are dropped in playback mode,
                                // then other channels are dropped, and finally the payload type
                                // decides the route.
                                if (iImageDataLen < 0)
                                    LogUtil.e("Invalid Image Header Data Length: " + iImageDataLen);
                                else if (iPlayback == 0 && m_bPlayback) {
                                    StreamUtil.skipStream(inputStream, iImageDataLen);
                                } else if (imageHeader.getChannel() != m_iChannel) {
                                    LogUtil.e("Channel #" + imageHeader.getChannel() + " Length " + iImageDataLen);
                                    StreamUtil.skipStream(inputStream, iImageDataLen);
                                } else if (imageHeader.isMPEG4()) {
                                    LogUtil.e("MPEG4, not supported");
                                    StreamUtil.skipStream(inputStream, iImageDataLen);
                                } else if (imageHeader.isH264()) {
                                    // A key frame sets the flag before the push below, so the key
                                    // frame itself is queued.
                                    if (imageHeader.isKeyFrame())
                                        m_bFirstIframe = true;
                                    // The callback receives the unadjusted time while the queued
                                    // frame gets m_iImageTime; a header time of 100000 reports
                                    // 100000 and queues 71200.
                                    ParserCallback.setImageTime(imageHeader.getDataTime());
                                    if (m_bFirstIframe)
                                        PushVideoFrameInQueue(inputStream, imageHeader.isKeyFrame(), iImageDataLen, m_iImageTime);
                                    else
                                        StreamUtil.skipStream(inputStream, iImageDataLen);
                                } else if (imageHeader.isAudio()) {
                                    // Recorder audio is copied straight to AudioOutputStream,
                                    // bypassing the audio frame queue.
                                    if (m_bAudioOn)
                                        StreamUtil.copy(inputStream, AudioOutputStream, iImageDataLen);
                                    else
                                        StreamUtil.skipStream(inputStream, iImageDataLen);
                                } else if (imageHeader.isJPEG()) {
                                    byte[] cImage = new byte[iImageDataLen];
                                    Bitmap bitmap = StreamUtil.readStream(inputStream, cImage, iImageDataLen) ? ImageUtil.Bytes2Bitmap(cImage, MAX_JPEG_FRAME_SIZE) : null;
                                    if (bitmap != null)
                                        notifyVideoImage(imageHeader.getChannel(), m_iImageTime, bitmap);
                                    m_bFirstIframe = true;
                                } else
                                    StreamUtil.skipStream(inputStream, iImageDataLen);
                            }
                        }
                    } else {
                        // Packets that are neither IP-camera nor recorder stream packets are
                        // skipped using the stream header's own data length.
                        StreamUtil.skipStream(inputStream, streamHeader.getDataLength());
                    }
                } else {
                    // A header that fails to parse ends this loop: the shared flag is cleared,
                    // which is also the audio loop's condition, and a reconnect is requested
                    // before the stop report below.
                    LogUtil.e("Read Header Stream Failed");
                    threadRunning = false;
                    ParserCallback.CallStreamReconnect();
                }
            }
            ParserCallback.isHuntStreamParserThreadStop(true);
        } catch (Exception e1) {
            e1.printStackTrace();
            // The stop is reported first: the reconnect runs stop(), which waits for it.
            HuntStreamParserCallback callback = ParserCallback;
            if (callback != null) {
                callback.isHuntStreamParserThreadStop(true);
                // A reconnect is requested only while threadRunning is still set, so a stop
                // already under way does not trigger a second reconnect.
                if (threadRunning) {
                    threadRunning = false;
                    callback.CallStreamReconnect();
                }
            }
        }
        // Reached after both a normal exit and an exception: the video thread empties the shared
        // buffer and drops this parser's reference to it.
        arr_video_frames.flush();
        arr_video_frames = null;
    }

    private void HeaderAudioParser(InputStream inputStream) {
        try {
            // Uses the same sync pattern and stop flag as the video loop but handles only
            // IP-camera audio packets. Each loop sends its own stop report, so with an audio
            // stream the callback receives true twice. Exceptions here are only printed, with no
            // stop report and no reconnect.
            while (threadRunning) {
                byte[] sync = new byte[4];
                //Read DVR sync code and IPcam sync code
                if (m_bIpcam) {
                    sync[0] = '3';
                    sync[1] = '2';
                    sync[2] = '9';
                    sync[3] = '7';
                } else {
                    sync[0] = 0x03;
                    sync[1] = 0x02;
                    sync[2] = 0x09;
                    sync[3] = 0x07;
                }
                HuntStreamHeader streamHeader = new HuntStreamHeader(inputStream, sync);
                if (streamHeader.isValid()) {
                    int iDataLen = streamHeader.getDataLength();
                    if (streamHeader.isHuntIpcam()) {
                        if (streamHeader.isHuntIpcamAudio()) {
                            if (m_bAudioOn) {
                                // Decided by the last system header's audio code, which the video
                                // thread processes.
                                if (m_bG711type) {
                                    if (!writeDataToStream(inputStream, AudioOutputStream, iDataLen))
                                        LogUtil.e("Write Data To Stream Failed");
                                } else {
                                    PushAudioFrameInQueue(HuntInputAudioStream, iDataLen);
                                }
                            } else {
                                StreamUtil.skipStream(inputStream, iDataLen);
                            }
                        } else
                            StreamUtil.skipStream(inputStream, iDataLen);
                    } else
                        LogUtil.e("Read Header Stream Failed");
                } else {
                    LogUtil.e("Read Header Stream Failed");
                    threadRunning = false;
                    ParserCallback.CallStreamReconnect();
                }
            }
            ParserCallback.isHuntStreamParserThreadStop(true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Maps a format code through either the IP-camera or the recorder table, and the same format
     * has different codes in each; for example, H264 is 3 for IP cameras but 1 for recorders. A
     * code outside the table leaves videoType unchanged, possibly null, and the decoder is still
     * opened with that value.
     */
    private void setVideoType(int iType, boolean bIPCamType) {
        if (bIPCamType) {
            switch (iType) {
                case 1:
                    videoType = FormatType.Video_Format.MPEG4;
                    break;
                case 2:
                    videoType = FormatType.Video_Format.JPEG;
                    break;
                case 3:
                    videoType = FormatType.Video_Format.H264;
                    break;
                case 4:
                    videoType = FormatType.Video_Format.H265;
                    break;
            }
        } else {
            switch (iType) {
                case 0:
                    videoType = FormatType.Video_Format.MPEG4;
                    break;
                case 1:
                    videoType = FormatType.Video_Format.H264;
                    break;
                case 2:
                    videoType = FormatType.Video_Format.JPEG;
                    break;
                case 3:
                    videoType = FormatType.Video_Format.H265;
                    break;
            }
        }
        ParserCallback.OpenVideoDecoder(videoType, m_bPlayback);
    }

    /**
     * Codes 10 and 11 both select AAC and also switch IP-camera audio to queued frames. Any
     * unlisted code, such as the 0 that HuntSystemHeader returns without a buffer, opens the
     * decoder with UNKNOW.
     */
    private void setAudioType(int iType) {
        FormatType.Audio_Format format;
        switch (iType) {
            case 2:
                format = FormatType.Audio_Format.G711;
                break;
            case 6:
                format = FormatType.Audio_Format.G726;
                break;
            case 10:
            case 11:
                format = FormatType.Audio_Format.AAC;
                m_bG711type = false;
                break;
            default:
                format = FormatType.Audio_Format.UNKNOW;
        }
        ParserCallback.OpenAudioDecoder(format);
    }
}
