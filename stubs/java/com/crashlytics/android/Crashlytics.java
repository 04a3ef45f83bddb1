/* Stand-in for Crashlytics, a crash-reporting service that can't be reached here: it writes to the log. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  private static final String TAG = "Crashlytics";

  public static void log(String message) {
    Log.i(TAG, message);
  }

  public static void logException(Throwable throwable) {
    Log.e(TAG, String.valueOf(throwable), throwable);
  }
}
