package com.talvezo.helpers.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads the bitmap at a URL (http, https or file) off the main thread and hands it, or null, to the listener. */
public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
  public BitmapLoadListener listener;

  @Override
  protected Bitmap doInBackground(String... urls) {
    // Only the first URL is read; further arguments are ignored.
    try (InputStream in = new URL(urls[0]).openStream()) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    // Runs on the main thread. The listener must be set before execute.
    listener.onBitmapLoaded(bitmap);
  }
}
