package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

public class StreamAccess {

    public static boolean readStream(InputStream inputStream,
                                     byte[] buffer, int offset, int length)
            throws IOException {
        try {
            int totalbyteRead = inputStream.read(buffer, offset, length);

            if (totalbyteRead < 0) {
                throw new IOException();
            }

            while (totalbyteRead < length) {
                int currentRead = inputStream.read(buffer, offset + totalbyteRead,
                        length - totalbyteRead);
                if (currentRead == -1) {
                    break;
                }
                totalbyteRead += currentRead;
            }
            return (totalbyteRead == length);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean readStream(InputStream inputStream, byte[] buffer,
                                     int length) throws IOException {
        return readStream(inputStream, buffer, 0, length);
    }

    public static boolean readStream(InputStream inputStream, byte[] buffer)
            throws IOException {
        return readStream(inputStream, buffer, 0, buffer.length);
    }

    public static void skipStream(InputStream inputStream, int length) throws IOException {
        if (length < 0) throw new IOException();
        while (length > 1024) {
            byte[] buffer = new byte[1024];
            readStream(inputStream, buffer, 1024);
            length -= 1024;
        }
        byte[] buffer = new byte[length];
        readStream(inputStream, buffer, length);
    }

    public static boolean skipUntilTag(InputStream inputStream, byte[] tag) {
        int iPos = 0;
        while (true) {
            try {
                int _data = inputStream.read();
                if (_data == -1)
                    return false;
                if ((byte) _data == tag[iPos]) {
                    iPos++;
                    if (iPos == tag.length)
                        break;
                } else
                    iPos = 0;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }
}
