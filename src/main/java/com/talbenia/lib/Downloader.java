/*
 * Downloads a URL to a file on an AsyncTask. get starts the task, and doInBackground opens an
 * HttpURLConnection, creates the destination's parent folders when they are missing, and streams
 * the body into the file through copy. Results come back on the UI thread: success calls onSuccess
 * from onPostExecute. An IOException goes to onError through publishProgress, and onPostExecute
 * then receives null and stays silent, so a failed download does not also report success.
 */
package com.talbenia.lib;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

  public interface Callback {
    void onSuccess(File dest);

    void onError(Exception e);
  }

  public static void get(String url, File dest, Callback callback) {
    // A new task is created for each call because an AsyncTask instance can execute only once.
    new DownloadTask(url, dest, callback).execute();
  }

  private static class DownloadTask extends AsyncTask<Void, Exception, File> {

    private String url;
    private File dest;
    private Callback callback;

    private DownloadTask(String url,
                         File dest,
                         Callback callback) {
      this.url = url;
      this.dest = dest;
      this.callback = callback;
    }

    @Override
    protected void onProgressUpdate(Exception... values) {
      super.onProgressUpdate(values);
      // Only the first value is read, since doInBackground publishes a single exception.
      callback.onError(values[0]);
    }

    @Override
    protected File doInBackground(Void... voids) {
      try {
        URL url = new URL(this.url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (!dest.getParentFile().exists()) {
          dest.getParentFile().mkdirs();
        }
        conn.connect();

        // copy closes both streams itself, so the FileOutputStream needs no separate close here.
        Downloader.copy(conn.getInputStream(), new FileOutputStream(dest));
        conn.disconnect();
        return dest;
      } catch (IOException e) {
        // Errors reach the callback on the UI thread as progress updates
        publishProgress(e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(File dest) {
      super.onPostExecute(dest);
      if (dest != null) {
        callback.onSuccess(dest);
      }
    }
  }

  public static void copy(InputStream input,
                          OutputStream output) throws IOException {

    // Each pass writes only bytesRead bytes, so a short final read of, say, 100 bytes writes 100
    // bytes, not 4096.
    byte[] buffer = new byte[4096];

    int bytesRead;
    try {
      while ((bytesRead = input.read(buffer)) != -1) {
        output.write(buffer, 0, bytesRead);
      }
    } finally {
      // The finally block releases both streams even when a read or write throws, closing the
      // output first.
      output.close();
      input.close();
    }
  }
}
