/*
 * Tests the avatar crop flow from the JS call to the event sent back. cropAvatar is invoked as JS
 * would, the CropAvatarActivity it launches for a result is built from the recorded intent, and
 * that screen's result is handed back to MainActivity. The resulting onCropAvatar payload is
 * captured in event. A local AppServer with ImagesApi serves the image, started in setUp and
 * stopped in tearDown. open waits for the image to load, and returnResult may only run after the
 * crop screen has finished.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.takusemba.cropme.CropLayout;
import com.talvezo.Activities.Crop.CropAvatarActivity;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.R;
import com.talvezo.server.AppServer;
import com.talvezo.server.ImagesApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropModuleTest {
  private AppServer server;
  private MainActivity main;
  private ShadowActivity.IntentForResult started;
  private ReadableMap event;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system choose a free port; server.url builds addresses on that port.
    server = new AppServer().start(0);
    ImagesApi.register(server);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.getReactContext().setJSEventListener((name, data) -> {
      // Only the latest onCropAvatar payload is kept; all other event names are ignored.
      if (name.equals("onCropAvatar")) {
        event = (ReadableMap) data;
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  /** Calls cropAvatar as JS would and starts the screen it asked for; waits until the download is handled. */
  private CropAvatarActivity open(String url) throws InterruptedException {
    ((CropModule) main.getReactContext().getNativeModule("CropAvatar")).cropAvatar(url);
    started = shadowOf(main).getNextStartedActivityForResult();
    // MainActivity routes the result back by request code, so the module must launch with
    // CROP_IMAGE.
    assertEquals(CropModule.CROP_IMAGE, started.requestCode);
    assertEquals(CropAvatarActivity.class.getName(), started.intent.getComponent().getClassName());
    CropAvatarActivity crop = Robolectric.buildActivity(CropAvatarActivity.class, started.intent).setup().get();
    CropLayout view = crop.findViewById(R.id.crop_view);
    // Polls up to 200 times at 20 ms each, about 4 s. It stops early once the image sits inside
    // the frame, or once the screen is finishing, as after a failed download. Idling the main
    // looper runs the work posted when the download completes.
    for (int i = 0; i < 200 && view.isOffOfFrame() && !crop.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return crop;
  }

  /** Hands the crop screen's result back to the app, as Android does when it finishes. */
  private void returnResult(CropAvatarActivity crop) {
    // A result code and intent only exist once the screen has finished, so a still-open screen
    // fails here.
    assertTrue(crop.isFinishing());
    shadowOf(main).receiveResult(started.intent, shadowOf(crop).getResultCode(),
        shadowOf(crop).getResultIntent());
  }

  @Test
  public void saveSendsTheCroppedImageFile() throws Exception {
    CropAvatarActivity crop = open(server.url(ImagesApi.AVATAR));
    crop.findViewById(R.id.crop_save_button).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    returnResult(crop);
    // The event's result field is itself a JSON string carrying the saved file's path, width and
    // height.
    JSONObject result = new JSONObject(event.getString("result"));
    Bitmap saved = BitmapFactory.decodeFile(result.getString("path"));
    assertEquals(result.getInt("width"), saved.getWidth());
    assertEquals(result.getInt("height"), saved.getHeight());
    // The saved crop must be square, and its size must match what the result reports.
    assertEquals(saved.getWidth(), saved.getHeight());
  }

  @Test
  public void saveWithTheImageOffTheFrameShowsErrorAndStays() throws Exception {
    CropAvatarActivity crop = open(server.url(ImagesApi.AVATAR));
    CropLayout view = crop.findViewById(R.id.crop_view);
    // The image must start inside the frame, so the drag below is what moves it out.
    assertFalse(view.isOffOfFrame());
    long now = SystemClock.uptimeMillis();
    // Presses at (10, 10) and drags right by the view's full width, pushing the image completely
    // outside the crop frame.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + view.getWidth(), 10, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + view.getWidth(), 10, 0));

    crop.findViewById(R.id.crop_save_button).performClick();

    // Saving is refused with an "Error" toast, and the screen stays open instead of returning a
    // result.
    assertEquals("Error", ShadowToast.getTextOfLatestToast());
    assertFalse(crop.isFinishing());
  }

  @Test
  public void backSendsCancel() throws Exception {
    CropAvatarActivity crop = open(server.url(ImagesApi.AVATAR));
    crop.findViewById(R.id.crop_back_button).performClick();

    returnResult(crop);
    // Back reports code 1 with the message "cancel".
    assertEquals(1, event.getInt("code"));
    assertEquals("cancel", event.getString("message"));
  }

  @Test
  public void unreachableImageSendsDownloadError() throws Exception {
    String url = server.url(ImagesApi.AVATAR);
    // Stopping the server before opening makes the download fail, so open's loop ends when the
    // screen finishes by itself.
    server.stop();
    CropAvatarActivity crop = open(url);

    returnResult(crop);
    // A failed download reports code 2 with "Error on download".
    assertEquals(2, event.getInt("code"));
    assertEquals("Error on download", event.getString("message"));
  }
}
