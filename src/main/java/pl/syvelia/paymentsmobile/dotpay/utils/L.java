/*
 * Writes SDK log lines to Android's Log under one fixed tag; String.valueOf turns a null message
 * into the text null, so a null message is logged as that word.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class L {
    private static final String TAG = "DotPaySDK";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
