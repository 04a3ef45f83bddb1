/*
 * Checks the React host that MainActivity sets up. It must register exactly eight native modules
 * under their JS names with the activity as current activity, and the default uncaught-exception
 * handler it leaves in place must still pass errors on to the handler set before it.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactApplicationContext;
import com.talvezo.Activities.Root.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {

  @Test
  public void hostCreatesEveryModuleOfThePackageUnderItsJsName() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactApplicationContext context = activity.getReactContext();

    // The key set goes through a TreeSet so the comparison does not depend on the map's order.
    assertEquals(Arrays.asList(
        "AuthNative",
        "Camera",
        "CropAvatar",
        "Hash",
        "JWT",
        "Media",
        "Payment",
        "PopupMenu"),
        new ArrayList<>(new TreeSet<>(context.getNativeModules().keySet())));
    assertSame(activity, context.getCurrentActivity());
  }

  @Test
  public void uncaughtExceptionGoesOnToTheHandlerInPlaceBefore() throws Exception {
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> caught = new ArrayList<>();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught.add(e));
    try {
      Robolectric.buildActivity(MainActivity.class).setup();
      Thread failing = new Thread(() -> {
        throw new IllegalStateException("boom");
      });
      failing.start();
      // join returns only after the thread has died, and the default handler runs on that thread
      // before it dies, so the list is filled before the asserts.
      failing.join();

      assertEquals(1, caught.size());
      assertEquals("boom", caught.get(0).getMessage());
    } finally {
      // Restores the process-wide handler so later tests don't see the collector.
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }
}
