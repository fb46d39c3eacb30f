/*
 * Drives video and audio streaming for one device at a time through the shared HuntStreamManager
 * singleton, and opens the HTTP input streams those streams read from. The device is looked up by
 * session id in the map passed in, so every call needs a sid that is present in that map. Quality,
 * channel and sid are kept as fields: setQuality and setChannel should come before a start call,
 * and each start call records the sid before StreamStart reads it. getVideoStream reuses the
 * channel held here and, for IP cameras, overwrites it.
 */
package com.talsavan.StreamManager;

import android.util.Log;

import com.talsavan.Main.HuntInfo;
import com.talsavan.lib.utils.LogUtil;
import com.talsavan.lib.utils.StreamUtil;
import com.talsavan.lib.utils.UrlUtil;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class StreamModule{
    private static final String TAG = "StreamModel";
    private MobileSDKCallback changeCallback;
    private ImageCallback imgCallback;
    private HashMap<Integer,HuntInfo> mapDevice;

    private boolean m_bHighQuality = true;
    /**
     * -1 means no channel chosen yet; StreamStart then asks the device's site for the stream that
     * matches m_bHighQuality, and the result is kept for later calls.
     */
    private int m_iChannel = -1;
    /**
     * Set by videoStreamStart and audioStreamStart; StreamStart reads it, so it must be set first.
     */
    private int m_iSID = -1;
    private HuntStreamManager m_StreamManager;
    public StreamModule(ImageCallback imgCallback, MobileSDKCallback changeCallback, HashMap<Integer,HuntInfo> mapDevice){
        this.changeCallback = changeCallback;
        this.imgCallback = imgCallback;
        // The manager comes from getInstance, so the change callback is set on that shared object,
        // not on a copy held by this module.
        m_StreamManager = HuntStreamManager.getInstance();
        m_StreamManager.setChangeCallback(changeCallback);
        this.mapDevice = mapDevice;
    }
    /**
     * Keeps a channel set through setChannel or an earlier call and only resolves one when it is
     * still negative; the quality flag goes to the manager only for devices that are not IP
     * cameras, and then the thread starts.
     */
    private void StreamStart(){
        if(m_iChannel < 0)
            m_iChannel = mapDevice.get(m_iSID).getController().getSite().getStream(m_bHighQuality);
        m_StreamManager.setNode(mapDevice.get(m_iSID).getController(), m_iChannel);
        if(!mapDevice.get(m_iSID).getController().getState().isIPCam) {
            m_StreamManager.setHighQuality(m_bHighQuality);
        }
        m_StreamManager.startThread();
    }
    public void setQuality(boolean highQuality){
        m_bHighQuality = highQuality;
    }

    public void setChannel(int channel){
        m_iChannel = channel;
    }

    /**
     * Start video stream.
     * @param sid
     */
    public void videoStreamStart(int sid){
        m_iSID = sid;
        // A null video thread means nothing is streaming, so the image listener is registered and
        // streaming starts; if video runs together with audio only the listener is swapped;
        // otherwise error_video_is_already_active is reported with the device type value.
        if(m_StreamManager.m_VideoThread == null){
            m_StreamManager.setListener(imgCallback);
            StreamStart();
            return ;
        } else {
            if(m_StreamManager.m_AudioThread != null){
                m_StreamManager.setListener(imgCallback);
            } else
                changeCallback.onMobileSDKStatusChange( ErrorStateCode.error_video_is_already_active, mapDevice.get(sid).getDeviceType().getValue());
        }
    }
    /**
     * Start audio stream, and audio stream is on video stream,
     * if video stream is not running, will start video stream too.
     * @param sid
     */
    public void audioStreamStart(int sid){
        m_iSID = sid;
        // Audio is carried on the video stream, so video is started first when it is not running;
        // no image listener is set on this path.
        if(m_StreamManager.m_VideoThread == null){
            StreamStart();
        }
        // Audio is switched on only when the device state reports audio support; otherwise the
        // error goes to the callback and the log.
        if(mapDevice.get(m_iSID).getController().getState().isAudio) {
            // play audio.
            m_StreamManager.setAudio(true);
        } else {
            changeCallback.onMobileSDKStatusChange( ErrorStateCode.error_audio_not_support, mapDevice.get(sid).getDeviceType().getValue());
            Log.e(TAG,"This device doesn't have audio function.");
        }
    }

    /**
     * Stop Video stream
     * @param sid
     */
    public void videoStreamStop(int sid){
        // The sid is ignored; this stops whatever the shared manager is running.
        m_StreamManager.stop();
    }
    /**
     * Stop Audio stream
     * @param sid
     */
    public void audioStreamStop(int sid){
        // Only audio is turned off; the video thread keeps running.
        m_StreamManager.setAudio(false);
    }

    public InputStream getVideoStream(int sid){
        String videoUrl = null;
        // Video servers use the stored channel; IP cameras recompute the channel from the quality
        // flag and store it; other devices use the stored channel as it is.
        if(mapDevice.get(sid).getController().getState().isVideoServer)
            videoUrl = mapDevice.get(sid).getController().getSite().getVideoServer_StreamApi(m_iChannel);
        else if(mapDevice.get(sid).getController().getState().isIPCam) {
            m_iChannel = mapDevice.get(sid).getController().getSite().getStream(m_bHighQuality);
            videoUrl = mapDevice.get(sid).getController().getSite().getCameraVideoStreamApi(m_iChannel);
        } else{
            videoUrl = mapDevice.get(sid).getController().getSite().getCameraVideoStreamApi(m_iChannel);
        }
        InputStream inputStream = UrlUtil.getInputStream(videoUrl);
        // For devices that are not IP cameras, the first 10 bytes are read off as a flag, so the
        // caller gets the stream positioned after them; a failed read is only printed.
        if(!mapDevice.get(sid).getController().getState().isIPCam) {
            byte[] result_flag = new byte[10];
            try {
                StreamUtil.readStream(inputStream, result_flag, 10);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String videoFlag = new String(result_flag);
            // A "FULL" prefix reports error_NVR_connect_full, but the stream is still returned.
            if(videoFlag.startsWith("FULL")) {
                LogUtil.e("Connection Full");
                changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_NVR_connect_full, mapDevice.get(sid).getDeviceType().getValue());
            } else {
                // Otherwise the flag goes into the config request, which runs on its own thread;
                // its result is only logged, with the user info removed from the URL.
                String url = mapDevice.get(sid).getController().getSite().getStreamConfigApi(videoFlag, m_iChannel, true, m_bHighQuality);
                if(url != null){
                    new Thread(new Runnable(){
                        @Override
                        public void run(){
                            String result = UrlUtil.getString(url);
                            if(result != null)
                                LogUtil.d("ConfigString API: " + UrlUtil.withoutUserInfo(url) + " Result: " + result);
                            else
                                LogUtil.d("ConfigString API: " + UrlUtil.withoutUserInfo(url) + " Result: null");
                        }
                    }).start();
                }
            }
        }
        return inputStream;
    }

    public InputStream getAudioStream(int sid){
        String audioUrl = null;
        // Video servers choose audio by channel and IP cameras use one fixed API; for other
        // devices audioUrl stays null.
        if(mapDevice.get(sid).getController().getState().isVideoServer)
            audioUrl = mapDevice.get(sid).getController().getSite().getVideoServer_AudioStreamApi(m_iChannel);
        else if(mapDevice.get(sid).getController().getState().isIPCam){
            audioUrl = mapDevice.get(sid).getController().getSite().getCameraAudioStreamApi();
        }

        // A stream is returned only when the device reports audio; otherwise the callback is told
        // and null is returned.
        if(mapDevice.get(sid).getController().getState().isAudio){
            return UrlUtil.getInputStream(audioUrl);
        } else {
            changeCallback.onMobileSDKStatusChange( ErrorStateCode.error_audio_not_support, mapDevice.get(sid).getDeviceType().getValue());
            Log.e(TAG,"This device doesn't have audio function.");
        }

        return null;
    }
}
