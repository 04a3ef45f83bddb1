/*
 * Gives JavaScript media and device helpers: a video thumbnail returned as JSON with its size and
 * PNG data in Base64, file downloads that report through onProgressDownload device events, and
 * MIME lookup by content resolver or file extension. It also builds a readable device name and
 * switches immersive full screen on and off. Promise methods resolve with their result or reject
 * with the exception they catch. downloadFile and the two UI methods return nothing; their work
 * happens later in callbacks and posted tasks.
 */
package com.talvezo.Modules;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.koushikdutta.ion.Ion;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = MediaModule.MODULE_NAME)
public class MediaModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "Media";
  private static final String EVENT_NAME_ON_PROGRESS = "onProgressDownload";
  private final ReactApplicationContext context;

  public MediaModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.context = reactContext;
  }

  /**
   * Uppercases only the first character, e.g. "abc" becomes "Abc"; null or empty input gives "".
   */
  private String capitalize(String str) {
    if (str == null || str.length() == 0) {
      return "";
    }

    final char first = str.charAt(0);

    if (Character.isUpperCase(first)) {
      return str;
    } else {
      return Character.toUpperCase(first) + str.substring(1);
    }
  }

  private String encodeToBase64(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 85 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);

    // DEFAULT inserts line breaks into the Base64 text.
    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
  }

  private String formatResult(Bitmap thumb) throws JSONException {
    JSONObject result = new JSONObject();

    result.put("width", thumb.getWidth());
    result.put("height", thumb.getHeight());
    result.put("data", encodeToBase64(thumb));

    return result.toString();
  }

  private void sendEvent(ReactContext reactContext, WritableMap params) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME_ON_PROGRESS, params);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void getVideoThumb(String videoUrl, Promise promise ) {
    try {
      // createVideoThumbnail returns null when the video can't be read; formatResult then throws,
      // so the promise is rejected.
      Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
      String result = formatResult(thumb);
      promise.resolve(result);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void downloadFile(String url, String dest) {
    // Each download has its own counter, so it emits progress from its first percent and
    // downloads running at the same time do not compare against each other's progress.
    int[] downloadedProgress = {0};

    Ion.with(context.getApplicationContext()).load(url).progress(
      (current, max) -> {
        // Integer percent of the bytes received so far, e.g. 512 of 2048 gives 25.
        int progress = (int) ((current * 100) / max);

        // An event is sent only when the percent rises, so there is at most one event per whole
        // percent.
        if (progress > downloadedProgress[0]) {
          downloadedProgress[0] = progress;

          WritableMap params = Arguments.createMap();
          params.putInt("downloadedProgress", progress);
          params.putBoolean("complete", false);
          params.putBoolean("error", false);

          sendEvent(context, params);
        }
      }
    ).write(new File(dest)).setCallback((exception, file) -> {
      // The final event always has complete set to true. On success it carries fileName and no
      // error key; on failure it carries error true, plus errorMessage only when there is an
      // exception.
      WritableMap params = Arguments.createMap();

      if (exception == null && file != null) {
        params.putString("fileName", file.getAbsolutePath());
      } else if(exception == null) {
        params.putBoolean("error", true);
      } else {
        params.putBoolean("error", true);
        params.putString("errorMessage", exception.getMessage());
      }

      params.putBoolean("complete", true);
      sendEvent(context, params);
    });
  }

  @ReactMethod
  public void getMimeType(String url, Promise promise) {
    try{
      String mimeType;
      Uri uri = Uri.parse(url);

      // A URL without a scheme makes getScheme return null and throws here, which rejects the
      // promise.
      if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
        mimeType = context.getContentResolver().getType(uri);
      } else {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // The extension is lowercased before lookup, e.g. "photo.JPG" is looked up as "jpg". An
        // unknown extension gives null, and the toLowerCase below then throws, which rejects the
        // promise.
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            fileExtension.toLowerCase());
      }

      promise.resolve(mimeType.toLowerCase());
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void getDeviceName(Promise promise) {
    try {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;

      // Avoids repeating the maker when the model already starts with it. With manufacturer "abc",
      // model "abc 10" gives "Abc 10" and model "Z5" gives "Abc Z5".
      if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
        promise.resolve(capitalize(model));
      } else {
        promise.resolve(capitalize(manufacturer) + " " + model);
      }
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void hideSystemUI() {
    // Window flags must be set on the UI thread. The activity is read there because there may be
    // none now, or it may have gone by the time the task runs.
    new Handler(Looper.getMainLooper()).post(() -> {
      Activity activity = context.getCurrentActivity();

      if (activity != null) {
        View decorView = activity.getWindow().getDecorView();

        // Sticky immersive mode hides the status and navigation bars while the layout stays as if
        // they were shown; a swipe brings them back briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
      }
    });
  }

  @ReactMethod
  public void showSystemUI() {
    // Posted to the UI thread like hideSystemUI; SYSTEM_UI_FLAG_VISIBLE clears all the flags set
    // there.
    new Handler(Looper.getMainLooper()).post(() -> {
      Activity activity = context.getCurrentActivity();

      if (activity != null) {
        View decorView = activity.getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

        decorView.setSystemUiVisibility(uiOptions);
      }
    });
  }
}
