/*
 * Forwards activity results to JavaScript as an onStopBroadcast device event whose map holds a
 * single bearer entry. The event is emitted for every result, and bearer is a string only in the
 * case described below; otherwise it is null.
 */
package com.talvezo.util.broadcast;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talvezo.Modules.CameraModule;

public class AuthResultListener extends BaseActivityEventListener {
  private ReactApplicationContext reactContext;

  public AuthResultListener(ReactApplicationContext context) {
    this.reactContext = context;
  }

  @Override
  public void onActivityResult (Activity activity, int requestCode, int resultCode, Intent intent) {
    WritableMap data = Arguments.createMap();

    // Only results for request code CAMERA_REQUEST_CODE carry a bearer; anything else reports null
    if (intent != null && requestCode == CameraModule.CAMERA_REQUEST_CODE && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
      // If reading the extra throws, the exception is sent to Crashlytics and the event still goes
      // out with a null bearer.
      try {
        data.putString("bearer", intent.getStringExtra("bearer"));
      } catch (Exception e) {
        com.crashlytics.android.Crashlytics.logException(e);
        data.putNull("bearer");
      }
    } else {
      data.putNull("bearer");
    }

    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onStopBroadcast", data);
  }
}
