/*
 * Converts HTTP bodies of any image subtype to and from Bitmap for Spring's RestTemplate. Reads
 * decode the body stream with BitmapFactory, and writes encode the bitmap as PNG.
 */
package com.brinonix.homesys.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;

/**
 * Lets the RestTemplate return image/* bodies as a Bitmap (the snapshot requests ask for
 * Bitmap.class).
 */
public class BitmapHttpMessageConverter extends AbstractHttpMessageConverter<Bitmap> {

    public BitmapHttpMessageConverter() {
        super(new MediaType("image", "*"));
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return Bitmap.class.equals(clazz);
    }

    @Override
    protected Bitmap readInternal(Class<? extends Bitmap> clazz, HttpInputMessage inputMessage) throws IOException {
        // decodeStream returns null instead of throwing when the bytes are not a decodable image,
        // so a request can yield a null Bitmap.
        return BitmapFactory.decodeStream(inputMessage.getBody());
    }

    @Override
    protected void writeInternal(Bitmap bitmap, HttpOutputMessage outputMessage) throws IOException {
        // The quality of 100 is ignored for the lossless PNG format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputMessage.getBody());
    }
}
