/*
 * Downloads one dictionary on a background thread, named by the first element of the task's
 * arguments. doInBackground hands its arguments to downloadDictionary, which streams the response
 * body into a temp path, then renames it to the dictionary path and makes it read-only. Progress
 * percentages are published only when the server reports a length. The manager's downloading mark
 * for that name is cleared in the finally block, whether the transfer finished, failed or was
 * cancelled.
 */
package com.pelvorix.android.qwas;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DictionaryDownloadTask extends AsyncTask {
    final DictionaryFileManager manager;

    public DictionaryDownloadTask(DictionaryFileManager manager) {
        this.manager = manager;
    }

    /**
     * Returns null after success or cancellation and a readable error string otherwise; params[0]
     * selects the URL, temp path and final path.
     */
    protected String downloadDictionary(String... params) {
        int count;
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(DictionaryFileManager.getDownloadUrl(params[0]));
            connection = (HttpURLConnection)url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // used for the download percentage;
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(DictionaryFileManager.getTempPath(manager.context, params[0]));

            long total = 0;
            byte data[] = new byte[4096];
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    // Returning here skips the rename below, so a partly written temp file does
                    // not replace the dictionary.
                    return null;
                }
                // total is a long so total * 100 stays exact for large files; after 2048 of 8192
                // bytes the published progress is 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) { }

            if (connection != null)
                connection.disconnect();
            manager.unmarkDownloading(params[0]);
        }
        // Reached only when the loop ran to the end, because every error and the cancel path
        // return earlier.
        File file = new File(DictionaryFileManager.getTempPath(manager.context,params[0]));
        File dictionary = new File(DictionaryFileManager.getDictionaryPath(manager.context, params[0]));
        file.renameTo(dictionary);
        dictionary.setReadOnly();
        return null;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // The cast expects the array given to execute to be a String[].
        return downloadDictionary((String[])objects);
    }
}
