/*
 * Opens the avatar crop screen. cropAvatar puts the image URL in an intent for CropAvatarActivity
 * under IMAGE_URL and starts it for a result with request code CROP_IMAGE. A CropResultListener,
 * registered on the React context in the constructor, receives activity events.
 */
package com.talvezo.Modules;

import android.content.Intent;

import com.talvezo.Activities.Crop.CropAvatarActivity;
import com.talvezo.crop.CropResultListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Objects;

@ReactModule(name = CropModule.MODULE_NAME)
public class CropModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "CropAvatar";
  public static final int CROP_IMAGE = 5050;
  public static final String IMAGE_URL = "image_url";

  private ReactApplicationContext reactContext;

  public CropModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;

    reactContext.addActivityEventListener(new CropResultListener(reactContext));
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  void cropAvatar(String imageUrl) {
    final Intent cropImageIntent = new Intent(reactContext, CropAvatarActivity.class);
    cropImageIntent.putExtra(IMAGE_URL, imageUrl);

    // Throws NullPointerException when no activity is in the foreground, so nothing is started.
    Objects.requireNonNull(getCurrentActivity()).startActivityForResult(cropImageIntent, CROP_IMAGE);
  }

}
