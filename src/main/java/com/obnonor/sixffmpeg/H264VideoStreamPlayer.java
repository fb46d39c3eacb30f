/*
 * Runs as a thread that takes VideoFrames from a shared CircularFrameBuffer, decodes them with an
 * H264RawStreamDecoder created inside run, and passes the bitmaps to callbacks. A get_time other
 * than -1 selects still-image mode, which reports one image through H264GCMCallback. Otherwise
 * frames go out live, or in playback paced against the wall clock at 2^mSpeed times real speed. A
 * channel other than -1 selects the per-channel decoder and onHuntVideoImage; -1 selects
 * onH264VideoImage. The loop ends on stopThread or on any exception, then the buffer is flushed
 * and the decoder closed on this thread.
 */
package com.obnonor.sixffmpeg;

import android.graphics.Bitmap;
import android.util.Log;

import com.obnonor.common.VideoFrame;
import com.obnonor.ffmpeg.CircularFrameBuffer;
import com.talsavan.lib.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class H264VideoStreamPlayer extends Thread {

    public CircularFrameBuffer<VideoFrame> mBuffer;
    private H264RawStreamDecoder mDecoder;
    private H264VideoStreamCallback mCallback;
    private volatile boolean mThreadRunning = true;
    /**
     * Target timestamp for still-image mode, compared with frame.timeStamp; -1 turns the mode off.
     */
    private long mGetImageTime = -1;
    private Bitmap Push_Image=null;
    private boolean mIsPlayback = false;
    /**
     * Exponent of the playback rate: the clock is scaled by 2^mSpeed, so 0 is 1x and 2 is 4x.
     */
    private int mSpeed = 0;
    /**
     * When true, the next frame sets the pacing origin, startTime and, outside still-image mode,
     * firstTimeStamp.
     */
    boolean IsFirstDraw=true;
    public int m_ucVideoType;
    public int id;
    /**
     * Channel index, or -1 for the single-decoder path; only the second constructor sets it.
     */
    private int mChannelstrat = -1;
    private H264GCMCallback gcmCallback;

    public H264VideoStreamPlayer(CircularFrameBuffer<VideoFrame> buffer,
                                 H264VideoStreamCallback callback,
                                 H264GCMCallback gcmCallback,
                                 int ucVideoType,
                                 long get_time,
                                 boolean isPlayback) {
        mBuffer = buffer;
        mCallback = callback;
        m_ucVideoType=ucVideoType;
        mGetImageTime=get_time;
        this.gcmCallback=gcmCallback;
        mIsPlayback=isPlayback;
    }

    public H264VideoStreamPlayer(CircularFrameBuffer<VideoFrame> buffer,
                                 H264VideoStreamCallback callback,
                                 H264GCMCallback gcmCallback,
                                 int ucVideoType,
                                 long get_time,
                                 boolean isPlayback,
                                 int channel) {
        mBuffer = buffer;
        mChannelstrat = channel;
        mCallback = callback;
        m_ucVideoType = ucVideoType;
        mGetImageTime = get_time;
        this.gcmCallback = gcmCallback;
        mIsPlayback = isPlayback;
    }
    public void stopThread() {
        mThreadRunning = false;
    }

    /**
     * The absolute value is taken, so -2 acts as 2. The origin is reset so that time already
     * played at the old rate is not rescaled by the new factor.
     */
    public void setSpeed(int playSpeed) {
        IsFirstDraw=true;
        LogUtil.e("Reset TimeStamp");
        mSpeed = Math.abs(playSpeed);
    }

    @Override
    public void run() {
        // Creating the decoder here keeps the open, including the per-channel retry loop, on this
        // thread, so start() does not wait for it.
        if(mChannelstrat != -1){
            mDecoder = new H264RawStreamDecoder(m_ucVideoType,mChannelstrat);
        }
        else
        {
            mDecoder = new H264RawStreamDecoder(m_ucVideoType);
        }

        LogUtil.e("Get_Pic : "+mGetImageTime);

        long startTime=0L;
        long firstTimeStamp=0L;
        while (mThreadRunning) {
            if (!mThreadRunning) {
                LogUtil.e("Thread break");
                break;
            }
            // A null frame falls to the final else, which sleeps 10 ms before polling again.
            VideoFrame frame = mBuffer.test_get();
            try {
                if (frame != null) {
                    // Still-image mode decodes every frame until one at or past the target time
                    // decodes, hands that image to gcmCallback, then asks the callback to stop.
                    // The thread keeps running until stopThread. Once 10 s have passed, stop is
                    // requested on every frame.
                    if(mGetImageTime != -1)//Get_Image
                    {
                        if(IsFirstDraw)
                        {
                            startTime=System.currentTimeMillis();
                            IsFirstDraw=false;
                        }
                        if((System.currentTimeMillis()-startTime)>10000)
                        {
                            LogUtil.e("Spend too much time (10sec)!!!");
                            if (mCallback != null)
                                mCallback.stop();
                        }

                        mBuffer.test_update_Available();
                        if(mChannelstrat != -1)
                            Push_Image= mDecoder.decodeImage(frame.videoBuffer, frame.dataLength, mChannelstrat);
                        else
                            Push_Image= mDecoder.decodeImage(frame.videoBuffer, frame.dataLength);
                        LogUtil.e("target time : "+mGetImageTime+"now frame time :"+frame.timeStamp);
                        // Frames before the target are still decoded, so the decoder has seen the
                        // frames later ones depend on. With target 5000, a frame at 4960 is
                        // dropped and one at 5040 with a non-null image is delivered.
                        if(frame.timeStamp>=mGetImageTime && Push_Image!=null)
                        {
                            if (gcmCallback != null)
                                gcmCallback.SetBitMap(Push_Image);
                            // Stop is requested only while running; the loop itself goes on until
                            // stopThread is called.
                            if (mThreadRunning)
                            {
                                LogUtil.e("mCallback.stop()");
                                if (mCallback != null)
                                    mCallback.stop();
                            }
                            Thread.sleep(1);
                        }
                    }
                    else
                    {
                        if (frame != null) {
                            // Pacing origin for playback: the first frame's timestamp and the
                            // wall-clock time it was taken.
                            if(IsFirstDraw){
                                firstTimeStamp=frame.timeStamp;
                                startTime=System.currentTimeMillis();
                                IsFirstDraw=false;
                            }
                            if(!mIsPlayback){//Real Time Video
                                if(frame.keyFrame){
                                    mBuffer.setIframeCount(false);
                                }

                                mBuffer.test_update_Available();

                                Bitmap decoded = null;

                                if(mChannelstrat != -1){
                                    decoded = mDecoder.decodeImage(frame.videoBuffer, frame.dataLength, mChannelstrat);
                                }
                                else
                                {
                                    decoded = mDecoder.decodeImage(frame.videoBuffer, frame.dataLength);
                                }
                                if (decoded != null) {
                                    // No image is delivered once stopThread has been called, even
                                    // if decoding had already finished.
                                    if (mCallback != null && mThreadRunning)
                                    {
                                        if(mChannelstrat != -1){

                                            mCallback.onHuntVideoImage(mChannelstrat, frame.timeStamp, decoded);
                                            SimpleDateFormat sdf=new SimpleDateFormat(("MM/dd/yyyy HH:mm:ss.SSS"));
                                            Date dTaipei =new Date(frame.timeStamp);
                                            sdf.format(dTaipei);
                                        }
                                        else
                                        {
                                            mCallback.onH264VideoImage(this, frame.timeStamp, decoded);
                                            SimpleDateFormat sdf=new SimpleDateFormat(("MM/dd/yyyy HH:mm:ss.SSS"));
                                            Date dTaipei =new Date(frame.timeStamp);
                                            sdf.format(dTaipei);
                                        }
                                    }
                                    // The 20 ms pause keeps live delivery to at most 50 images per
                                    // second.
                                    Thread.sleep(20);
                                } else {
                                    SimpleDateFormat sdf=new SimpleDateFormat(("MM/dd/yyyy HH:mm:ss.SSS"));
                                    Date dTaipei =new Date(frame.timeStamp);


                                    // A null result, such as when the per-channel frame size is
                                    // still unknown, is only logged with its formatted timestamp.
                                    LogUtil.e("image null time stamp: "+sdf.format(dTaipei));
                                }

                            }else{ //Playback
                                // Draw once the frame's offset is reached at the current speed (2^mSpeed)
                                if((double)Math.abs(frame.timeStamp-firstTimeStamp)<=((System.currentTimeMillis()-startTime)*(Math.pow(2,mSpeed)))){
                                    // Example: at speed 1 (factor 2) and 1500 ms after the origin,
                                    // frames up to 3000 ms from the first timestamp are drawn.
                                    mBuffer.test_update_Available();
                                    Bitmap decoded = null;
                                    if(mChannelstrat != -1){
                                        decoded = mDecoder.decodeImage(frame.videoBuffer, frame.dataLength, mChannelstrat);
                                    }
                                    else
                                    {
                                        decoded = mDecoder.decodeImage(frame.videoBuffer, frame.dataLength);
                                    }
                                    if (decoded != null) {
                                        if (mCallback != null && mThreadRunning)
                                        {
                                            if(mChannelstrat != -1)
                                                mCallback.onHuntVideoImage(mChannelstrat, frame.timeStamp, decoded);
                                            else
                                                mCallback.onH264VideoImage(this, frame.timeStamp, decoded);
                                            SimpleDateFormat sdf=new SimpleDateFormat(("MM/dd/yyyy HH:mm:ss.SSS"));
                                            Date dTaipei =new Date(frame.timeStamp);
                                            sdf.format(dTaipei);
                                        }
                                        // Only 1 ms here, because the pacing check above decides
                                        // when a frame is drawn.
                                        Thread.sleep(1);
                                    } else {
                                        SimpleDateFormat sdf=new SimpleDateFormat(("MM/dd/yyyy HH:mm:ss.SSS"));
                                        Date dTaipei =new Date(frame.timeStamp);
                                        LogUtil.e("image null time stamp: "+sdf.format(dTaipei));
                                    }
                                }else if((double)Math.abs(frame.timeStamp-firstTimeStamp)>=((System.currentTimeMillis()-startTime+6000)*(Math.pow(2,mSpeed)))){
                                    // The distance from the first timestamp is at least (elapsed +
                                    // 6000 ms) times the factor. At speed 0 and 1000 ms elapsed,
                                    // that means 7000 ms or more. The origin is reset, and this
                                    // frame is not drawn on this pass.
                                    IsFirstDraw=true;
                                    LogUtil.e("Reset TimeStamp");
                                }else{
                                    // The frame is not due yet. The logged wait is the gap in real
                                    // milliseconds, which is negative here, and the thread then
                                    // sleeps 10 ms.
                                    Log.e("timetodraw?", "Time Gap system: "+String.valueOf(System.currentTimeMillis())+" - "+String.valueOf(startTime)+" = "+String.valueOf(System.currentTimeMillis()-startTime));
                                    Log.e("timetodraw?", "Time Gap frame: "+String.valueOf(frame.timeStamp)+" - "+String.valueOf(firstTimeStamp)+" = "+String.valueOf(frame.timeStamp-firstTimeStamp));
                                    Log.e("timetodraw?", "waitttt: "+String.valueOf((((System.currentTimeMillis()-startTime)*(Math.pow(2,mSpeed)))-(double)(Math.abs(frame.timeStamp-firstTimeStamp)))/Math.pow(2,mSpeed)));
                                    Thread.sleep(10);
                                }

                            }
                        }
                    }
                }
                else
                    Thread.sleep(10);
            }
            catch(Exception e) {
                // Any exception, including an interrupt during a sleep or a failed size parse,
                // ends the loop and goes straight to cleanup.
                e.printStackTrace();
                break;
            }
        }

        // Cleanup uses the close that matches the constructor; close(channel) also clears the
        // cached frame size.
        mBuffer.flush();
        if(mChannelstrat != -1)
            mDecoder.close(mChannelstrat);
        else
            mDecoder.close();

        // The thread was built without a Runnable, so Thread.run does nothing here.
        super.run();
    }
}
