/*
 * Wraps a native decoder reached through JNI and turns buffers of encoded video into Android
 * bitmaps. The single-decoder mode opens in the constructor and decodes with decodeImage(buffer,
 * length). The per-channel mode retries opening in its constructor and decodes with the channel
 * argument. On first use it learns the frame size from native code, then gives native code a fresh
 * bitmap to fill. Each mode has its own close.
 */
package com.obnonor.sixffmpeg;

import android.graphics.Bitmap;

import com.obnonor.ffmpeg.FfmpegDecoderBuffer;
import com.talsavan.lib.utils.LogUtil;

import java.lang.ref.WeakReference;

public class H264RawStreamDecoder implements FfmpegDecoderBuffer {

    /**
     * Runs once when the class loads, loading the codec libraries ahead of the JNI library named
     * ffmpeg.
     */
    static
    {
        System.loadLibrary("avutil-52");
        System.loadLibrary("avcodec-55");
        System.loadLibrary("avformat-55");
        System.loadLibrary("swresample-0");
        System.loadLibrary("swscale-2");
        System.loadLibrary("ffmpeg");
    }

    private boolean isOpen = false;
    private int frameWidth = 0;
    /**
     * Cached per-channel frame size, where 0 means unknown; close(int) sets both back to 0 so the
     * next decode asks again.
     */
    private int frameHeight = 0;

    private native void nativeSetListener(Object listener);
    private native Bitmap decodeNal(byte[] bp, int length);
    private native Bitmap decodeNalch(byte[] bp, int length,int id,Bitmap bitmap);
    private native void flushDecoder();
    private native void closeDecoder();
    private native void closeDecoderch(int index);
    private native boolean openDecoder(int ucVideoType);
    private native boolean openDecoderch(int ucVideoType, int index);
    private native String getBitmapSize(byte[] bp, int length, int index);

    public H264RawStreamDecoder(int ucVideoType)
    {
        // Only this constructor registers a listener, and as a weak reference it does not by
        // itself keep this decoder reachable.
        nativeSetListener(new WeakReference<H264RawStreamDecoder>(this));
        if (openDecoder(ucVideoType))
            isOpen = true;
        else
            LogUtil.e("Unable to Open Decoder");
    }

    public H264RawStreamDecoder(int ucVideoType,int channel)
    {
        boolean success = false;
        // Retry until the native decoder for this channel opens
        while(!success)
        {
            if(openDecoderch(ucVideoType,channel))
            {
                success=true;
                isOpen = true;
                LogUtil.e("Open Decoder Success ch = " + channel);
            }else
            {
                LogUtil.e("Unable to Open Decoder ch = " + channel + " ucVideoType = " + ucVideoType);
                try {
                    // An interrupt is only logged and retrying goes on, so the calling thread
                    // stays here until the open succeeds.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap decodeImage(byte[] buffer, int buffer_length)
    {
        return decodeNal(buffer, buffer_length);
    }

    public Bitmap decodeImage(byte[] buffer, int buffer_length, int channel)
    {
        // The result is parsed as "width,height"; for example "640,480" gives 640 and 480. A
        // string without a comma, or one that is not numeric, throws.
        if (frameWidth == 0 || frameHeight == 0)
        {
            String result = getBitmapSize(buffer, buffer_length, channel);
            String[] split = result.split(",");
            frameWidth = Integer.parseInt(split[0]);
            frameHeight = Integer.parseInt(split[1]);
            LogUtil.e("ch= " + channel + "  arg0=" + frameWidth + " arg1=" + frameHeight);
        }

        // If a dimension is still 0, as with "0,0", null is returned and the size is asked for
        // again on the next call.
        if (frameWidth != 0 && frameHeight != 0)
        {
            Bitmap video;
            // A new RGB_565 bitmap is allocated on every call and handed to native code, whose
            // returned bitmap is the result.
            video=Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
            return decodeNalch(buffer, buffer_length, channel,video);
        }
        else
            return null;
    }


    public void flush()
    {
        flushDecoder();
    }

    public void close()
    {
        closeDecoder();
        isOpen = false;
    }
    public void close(int index)
    {
        closeDecoderch(index);
        isOpen = false;
        frameWidth = 0;
        frameHeight = 0;
    }

    @Override
    public Object allocateBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }
}
