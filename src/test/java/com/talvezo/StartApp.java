package com.talvezo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvezo.Activities.Camera.Broadcast.BroadcastActivity;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.Modules.CameraModule;
import com.talvezo.server.AppServer;
import com.talvezo.server.BroadcastApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would and plays the JavaScript side: it prints the modules that the host
 * created and calls a few of their methods with its own input. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  static Promise printing(final String call) {
    return new Promise() {
      @Override
      public void resolve(Object value) {
        System.out.println(call + " -> " + value);
      }

      @Override
      public void reject(Throwable reason) {
        System.out.println(call + " rejected: " + reason);
      }
    };
  }

  @Test
  public void start() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactApplicationContext react = activity.getReactContext();
    react.setJSEventListener((name, data) -> System.out.println("event " + name + " " + data));
    System.out.println("modules: " + react.getNativeModules().keySet());

    // Each module's example follows.
    AppServer server = new AppServer().start(0);
    ((CameraModule) react.getNativeModule("Camera")).startBroadcast(BroadcastApi.settings(server));
    ShadowActivity.IntentForResult broadcast = Shadows.shadowOf(activity).getNextStartedActivityForResult();
    BroadcastActivity screen = Robolectric.buildActivity(BroadcastActivity.class, broadcast.intent).setup().get();
    System.out.println("Camera.startBroadcast -> " + screen.getClass().getSimpleName()
        + (screen.isFinishing() ? " refused by the streaming SDK's licence check" : ""));
    Shadows.shadowOf(activity).receiveResult(broadcast.intent, Shadows.shadowOf(screen).getResultCode(),
        Shadows.shadowOf(screen).getResultIntent());
    server.stop();

    ShadowLooper.idleMainLooper();
  }
}
