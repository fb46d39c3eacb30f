/*
 * Receives the parser's events: decoder setup for detected formats, reconnect requests, frame
 * times, decoded images, and the parsing threads' running or stopped state.
 */
package com.talsavan.StreamManager;

import android.graphics.Bitmap;

import com.obnonor.common.FormatType;

public interface HuntStreamParserCallback {
    void OpenVideoDecoder(FormatType.Video_Format videoType, boolean playback);

    void OpenAudioDecoder(FormatType.Audio_Format audioType);

    void CallStreamReconnect();

    void setImageTime(int imageTime);

    void onHuntVideoImage(int iChannel, int iTimeStamp, Bitmap bitmap);

    void isHuntStreamParserThreadStop(Boolean bStop);
}
