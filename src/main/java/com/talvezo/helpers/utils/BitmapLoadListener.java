package com.talvezo.helpers.utils;

import android.graphics.Bitmap;

/**
 * BitmapDownloadTask calls this on the main thread.
 */
public interface BitmapLoadListener {
  /** Gets the loaded bitmap, or null when it could not be loaded. */
  void onBitmapLoaded(Bitmap bitmap);
}
