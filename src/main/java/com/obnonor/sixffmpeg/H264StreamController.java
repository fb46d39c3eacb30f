/*
 * Base for classes that make images from an input stream; it opens a single-decoder
 * H264RawStreamDecoder with video type 3, which close releases.
 */
package com.obnonor.sixffmpeg;

import android.graphics.Bitmap;

import java.io.InputStream;

public abstract class H264StreamController {

    protected H264RawStreamDecoder mDecoder;
    protected InputStream mInputStream;

    public H264StreamController(InputStream inputStream)
    {
        mInputStream = inputStream;
        mDecoder = new H264RawStreamDecoder(3);
    }

    public abstract Bitmap getImage();

    public void close()
    {
        mDecoder.close();
    }

}
