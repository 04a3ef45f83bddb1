package com.talvezo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.Activities.Root.SplashActivity;
import com.talvezo.server.AppServer;
import com.talvezo.server.UpdateApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    AppServer server = new AppServer().start(UpdateApi.PORT);
    new UpdateApi().register(server);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.talvezo")
        .signatures = new Signature[]{new Signature(new byte[]{2, 7, 1, 8})};
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent main = null;
    for (int i = 0; i < 500 && main == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      main = shadowOf(splash).getNextStartedActivity();
    }
    System.out.println("splash opens " + main);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    ReactApplicationContext react = activity.getReactContext();
    react.setJSEventListener((name, data) -> System.out.println("event " + name + " " + data));
    System.out.println("modules: " + react.getNativeModules().keySet());

    // Each module's example follows.
    ((com.talvezo.Modules.HashModule) react.getNativeModule("Hash")).sha1("talvezo", printing("Hash.sha1(talvezo)"));
    ((com.talvezo.Modules.AuthModule) react.getNativeModule("AuthNative")).getCredentialLogin("ola", "secret", "fcm-1",
        args -> System.out.println("AuthNative.getCredentialLogin -> " + args[0]), null);
    ((com.talvezo.Modules.JWTModule) react.getNativeModule("JWT")).parseToken(com.talvezo.server.ServerKeys.signJwt(
        java.util.Collections.singletonMap("sub", "ola")), printing("JWT.parseToken(token for ola)"));

    ShadowLooper.idleMainLooper();
    server.stop();
  }
}
