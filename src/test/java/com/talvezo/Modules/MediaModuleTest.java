/*
 * Tests the "Media" native module: file downloads reported as onProgressDownload events, MIME
 * lookup, device naming, system UI flags and video thumbnails. Promise-based calls record into the
 * RecordingPromise's results list. Download progress is collected by a JS event listener, and
 * access to that list is synchronized on the list itself, both where events are added and where
 * the polling loop reads them. downloadUntilComplete starts a download and polls until the latest
 * event carries complete.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.ReadableMap;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.server.AppServer;
import com.talvezo.server.FilesApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaModuleTest {
  private MainActivity activity;
  private MediaModule media;
  private final List<ReadableMap> events = new ArrayList<>();
  private final RecordingPromise promise = new RecordingPromise();
  private final List<Object> results = promise.results;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    media = (MediaModule) activity.getReactContext().getNativeModule("Media");
    activity.getReactContext().setJSEventListener((name, data) -> {
      if (name.equals("onProgressDownload")) {
        // Adding under the list's own lock pairs with the locked read in downloadUntilComplete.
        synchronized (events) {
          events.add((ReadableMap) data);
        }
      }
    });
  }

  private ReadableMap downloadUntilComplete(String url, File dest) throws InterruptedException {
    media.downloadFile(url, dest.getPath());
    // Polls up to 200 times at 50 ms each, about 10 s, idling the main looper so posted events are
    // delivered. It returns the latest event once it is marked complete, and otherwise fails
    // listing every event seen.
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      synchronized (events) {
        if (!events.isEmpty() && events.get(events.size() - 1).getBoolean("complete")) {
          return events.get(events.size() - 1);
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no complete event: " + events);
  }

  @Test
  public void downloadWritesFileAtDestWithRisingProgress() throws Exception {
    AppServer server = new AppServer().start(0);
    try {
      // Serves a 100000-byte file named clip.mp4 from the local server.
      FilesApi.register(server).add("clip.mp4", 100000);
      File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");

      ReadableMap done = downloadUntilComplete(server.url("/files/clip.mp4"), dest);
      // The completion event names the destination by its absolute path, and the file on disk has
      // the full length.
      assertEquals(dest.getAbsolutePath(), done.getString("fileName"));
      assertEquals(100000, dest.length());
      assertTrue(events.size() > 2);
      // Progress must rise strictly across every event but the last. The last one is the
      // completion event, whose progress is not compared.
      for (int i = 1; i < events.size() - 1; i++) {
        assertTrue(events.get(i).getInt("downloadedProgress") > events.get(i - 1).getInt("downloadedProgress"));
      }
    } finally {
      server.stop();
    }
  }

  @Test
  public void downloadOfMissingFileEmitsErrorAndComplete() throws Exception {
    File cache = RuntimeEnvironment.getApplication().getCacheDir();
    // A file: URL to a file that was never created, so the download fails.
    String url = new File(cache, "missing.mp4").toURI().toString();

    ReadableMap done = downloadUntilComplete(url, new File(cache, "x"));
    // Failure still ends with a complete event, marked error and carrying an errorMessage.
    assertTrue(done.getBoolean("error"));
    assertTrue(done.hasKey("errorMessage"));
  }

  @Test
  public void mimeTypeIsLowerCaseForFileUrlAndRejectedWithoutScheme() {
    // Robolectric's MimeTypeMap has no mappings until one is added here.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");

    // The upper-case extension MP4 still maps to video/mp4, while a bare path with no scheme is
    // rejected with a NullPointerException.
    media.getMimeType("file:///sdcard/Movies/clip.MP4", promise);
    media.getMimeType("/sdcard/Movies/clip.mp4", promise);

    assertEquals("video/mp4", results.get(0));
    assertTrue(results.get(1) instanceof NullPointerException);
  }

  @Test
  public void deviceNameIsCapitalisedMakerAndModelWithoutRepeatingTheMaker() {
    // The maker is capitalised and the model appended. When the model already starts with the
    // maker, as in "samsung Galaxy", only the model is used, capitalised.
    ShadowBuild.setManufacturer("samsung");
    ShadowBuild.setModel("SM-G960F");
    media.getDeviceName(promise);
    ShadowBuild.setModel("samsung Galaxy");
    media.getDeviceName(promise);

    assertEquals("Samsung SM-G960F", results.get(0));
    assertEquals("Samsung Galaxy", results.get(1));
  }

  @Test
  public void hideAndShowSystemUiSetAndClearDecorViewFlags() {
    View decorView = activity.getWindow().getDecorView();

    media.hideSystemUI();
    // The show and hide calls are followed by a main-looper idle before the flags are read, so the
    // flag changes are in place when the decor view is checked.
    ShadowLooper.idleMainLooper();
    int hidden = decorView.getSystemUiVisibility();
    media.showSystemUI();
    ShadowLooper.idleMainLooper();

    // Hiding sets exactly these six flags together. Showing then resets the view to
    // SYSTEM_UI_FLAG_VISIBLE.
    assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN, hidden);
    assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decorView.getSystemUiVisibility());
  }

  @Test
  public void hideAndShowSystemUiWithoutActivityDoNothing() {
    // React Native's host has no current activity once its activity is gone.
    activity.getReactContext().setCurrentActivity(null);

    // With no current activity, both calls leave the decor view's flags untouched.
    media.hideSystemUI();
    media.showSystemUI();
    ShadowLooper.idleMainLooper();

    assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, activity.getWindow().getDecorView().getSystemUiVisibility());
  }

  @Test
  public void videoThumbOfFileThatIsNoVideoRejects() throws Exception {
    File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
    // Writes a plain text file so the thumbnail call gets a path that holds no video.
    java.nio.file.Files.write(text.toPath(), "no video".getBytes());

    media.getVideoThumb(text.getPath(), promise);

    // No thumbnail comes back for it, and formatting the missing bitmap fails.
    assertEquals(1, results.size());
    assertEquals(NullPointerException.class, results.get(0).getClass());
  }
}
