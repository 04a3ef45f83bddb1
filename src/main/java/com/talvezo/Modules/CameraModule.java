/*
 * Starts the broadcast camera screen from JavaScript. startBroadcast wraps the given map in
 * BroadcastInitSettings, attaches it to an intent for BroadcastActivity under EXTRA_DATA and
 * starts that activity for a result with CAMERA_REQUEST_CODE. The constructor registers an
 * AuthResultListener on the React context for activity events.
 */
package com.talvezo.Modules;

import android.content.Intent;

import com.talvezo.Activities.Camera.Broadcast.BroadcastActivity;
import com.talvezo.util.broadcast.AuthResultListener;
import com.talvezo.broadcast.session.BroadcastInitSettings;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Objects;

@ReactModule(name = CameraModule.MODULE_NAME)
public class CameraModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "Camera";
  /**
   * Request code passed to startActivityForResult, which the activity result carries back to the
   * registered listeners.
   */
  public static final int CAMERA_REQUEST_CODE = 2020;
  public static final String EXTRA_DATA = "activity_data";

  private final ReactApplicationContext context;

  public CameraModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
    reactContext.addActivityEventListener(new AuthResultListener(context));
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void startBroadcast(ReadableMap readableMap) {
    Intent intent = new Intent(this.context, BroadcastActivity.class);
    intent.putExtra(EXTRA_DATA, new BroadcastInitSettings(readableMap));

    // With no foreground activity, this throws NullPointerException out of the bridge method and
    // the screen is not started.
    Objects.requireNonNull(getCurrentActivity())
        .startActivityForResult(intent, CAMERA_REQUEST_CODE);
  }

}
