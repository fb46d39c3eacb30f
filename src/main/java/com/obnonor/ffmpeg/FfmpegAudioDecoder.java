package com.obnonor.ffmpeg;

import android.util.Log;

import com.obnonor.sixffmpeg.HuntAudioStreamCallback;

import java.lang.ref.WeakReference;

public class FfmpegAudioDecoder extends HuntAudioDecoder implements FfmpegAudioCallback{
        /** Hunt Audio Decoder */
        private static final String TAG = "Hunt Audio Decoder";
                
        /**
         *  Load ffmpeg lib.
         *  The libraries are loaded in dependency order.
         */
        static {
	        // "ffmpeg" goes last as it links against all the others; loading a library before its
	        // dependencies fails with UnsatisfiedLinkError.
	        System.loadLibrary("avutil-52");
			System.loadLibrary("avcodec-55");
			System.loadLibrary("avformat-55");
			System.loadLibrary("swresample-0");
			System.loadLibrary("swscale-2");
			System.loadLibrary("ffmpeg");
		}
                
        private HuntAudioStreamCallback audio_callback = null;
        
        private boolean decoder_ready = false;
        
        public FfmpegAudioDecoder(HuntAudioStreamCallback sc){
        	
        	// The reference is weak, so holding it in native code does not keep this decoder
        	// reachable.
        	nativeSetListener(new WeakReference<FfmpegAudioCallback>(this)); // in the native code, use this reference to call back to us
        	
        	decoder_ready = initHuntAudioDecoder();
        	
        	this.audio_callback = sc;
        }
        
        private boolean initHuntAudioDecoder(){
	        
        	// Failure is logged; construction continues and this method returns false so that
        	// decoding is skipped.
        	if(createAudioDeocder(0)){
				Log.d(TAG, "The audio decoder is initalize");
			} else{
				Log.e(TAG, "The audio decoder occured error in initalize");
				return false;
			}
			return true;
        }

        @Override
        public void decode_audio(byte[] buffer, int audio_type, int buffer_size)
        {
        	// audio_type is not forwarded; the native decoder was created with type 0.
        	if(!decoder_ready){
        		return;
        	}
        	decodeAudioBuffer(buffer, buffer_size);
        }
        
        @Override
        public void destoryHuntAudioDecoder(){
        	destoryAudioDeocder();
        	audio_callback = null;
        }
        
        /***
		 * Description: This callback is invoked by the native code after completing decode.
		 * @param image_buffer: The PCM audio data decoded.
		 * @param nLen: The length of PCM audio data.
		 */
		@Override
		public void onHuntAudioDecodePcm(byte[] image_buffer, int nLen) {
			// Forwards the PCM chunk to the stream callback given to the constructor.
			audio_callback.onPcmAudioPlay1(image_buffer, nLen);
			
		}

		
        private static native void decodeAudioBuffer(byte[] videoBuffer, int buffer_size);
        
        private static native boolean createAudioDeocder(int decoderType);
        
        private static native void destoryAudioDeocder();
        
        /**
         * Set JNI callback listener to this decoder.
         */
        public native void nativeSetListener(Object weakObj);
        
        
}
