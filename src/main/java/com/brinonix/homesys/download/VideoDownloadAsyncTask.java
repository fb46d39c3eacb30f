package com.brinonix.homesys.download;

import android.os.AsyncTask;

import com.brinonix.homesys.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one video (execute(url)) into a file in the background. Progress goes to the
 * callback as a percentage string ("42"); the result is "file://" + the file's path, or null when
 * the download failed (a failed download leaves no file behind).
 */
public class VideoDownloadAsyncTask extends AsyncTask<String, String, String> {

    private static final String TAG = VideoDownloadAsyncTask.class.getSimpleName();

    /**
     * Receives the task's progress and result on the main thread.
     */
    public interface callback {
        void onProgressUpdate(String... values);

        void onPostExecute(String result);
    }

    private final callback listener;
    private final File file;

    public VideoDownloadAsyncTask(callback listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The length is -1 when the server sends none, and the length > 0 check below then
            // skips progress updates entirely while the copy still runs.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                // Starting at -1 lets the first chunk publish even 0%, and after that only a
                // change of the whole percentage is published, so the UI gets one update per
                // percent step rather than one per 8 KB chunk.
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // total is a long, so total * 100 does not overflow; e.g. 3,000,000 of
                        // 7,000,000 bytes gives 300,000,000 / 7,000,000 = 42 after integer
                        // division.
                        int percent = (int) (total * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(String.valueOf(percent));
                        }
                    }
                }
            } finally {
                // Closing in finally releases the file handle even when a read or write throws,
                // before the catch below deletes the file.
                out.close();
                in.close();
            }
            return "file://" + file.getPath();
        } catch (Exception e) {
            Utils.debugger.logError(TAG, "download failed : " + e.getMessage(), e);
            // Removes a file partly written before the failure, so a null result goes with no file
            // on disk.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // AsyncTask calls this on the main thread, so the listener may update views directly.
        listener.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onPostExecute(result);
    }
}
