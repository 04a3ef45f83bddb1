/*
 * Runs one long scenario that shares a single local AppServer. It registers the update API, gives
 * the app's package a signature, and lets SplashActivity start MainActivity. It then calls the
 * Hash, AuthNative, JWT, CropAvatar, Media, Payment, PopupMenu and Camera modules in that order,
 * printing what each returns. APIs are registered on the server just before the step that uses
 * them, and screens the modules start are built from the intents they recorded, with their results
 * fed back to MainActivity. The server is stopped only at the end, after the last queued
 * main-thread work has run.
 */
package com.talvezo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvezo.Activities.Payment.ChannelsAllActivity;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.talvezo.Activities.Camera.Broadcast.BroadcastActivity;
import com.talvezo.Activities.Crop.CropAvatarActivity;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.Activities.Root.SplashActivity;
import com.talvezo.Modules.AuthModule;
import com.talvezo.Modules.CameraModule;
import com.talvezo.Modules.CropModule;
import com.talvezo.Modules.HashModule;
import com.talvezo.Modules.JWTModule;
import com.talvezo.Modules.MediaModule;
import com.talvezo.Modules.PaymentModule;
import com.talvezo.Modules.PopupMenuModule;
import com.talvezo.server.AppServer;
import com.talvezo.server.BroadcastApi;
import com.talvezo.server.ImagesApi;
import com.talvezo.server.ServerKeys;
import com.talvezo.server.UpdateApi;
import com.takusemba.cropme.CropLayout;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;

/**
 * Starts the app as Android would and plays the JavaScript side: it prints the modules that the host
 * created and calls a few of their methods with its own input. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  /**
   * Returns a Promise that prints the given call label with the resolved value or the rejection
   * reason, so asynchronous module results show up in the output.
   */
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
    // Sets a signature on the package's stored info so code reading the app's signing certificates
    // finds one.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.talvezo")
        .signatures = new Signature[]{new Signature(new byte[]{2, 7, 1, 8})};
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent main = null;
    // Polls up to 500 times at 20 ms, about ten seconds, running main-looper work each round,
    // until the splash has started its next activity.
    for (int i = 0; i < 500 && main == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      main = shadowOf(splash).getNextStartedActivity();
    }
    System.out.println("splash opens " + main);
    // Builds MainActivity from the splash's intent, so it starts with whatever extras the splash
    // passed.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    ReactApplicationContext react = activity.getReactContext();
    // Prints every event the modules emit toward JavaScript.
    react.setJSEventListener((name, data) -> System.out.println("event " + name + " " + data));
    System.out.println("modules: " + react.getNativeModules().keySet());

    // Each module's example follows.
    ((HashModule) react.getNativeModule("Hash")).sha1("talvezo", printing("Hash.sha1(talvezo)"));
    ((AuthModule) react.getNativeModule("AuthNative")).getCredentialLogin("ola", "secret", "fcm-1",
        args -> System.out.println("AuthNative.getCredentialLogin -> " + args[0]), null);
    ((JWTModule) react.getNativeModule("JWT")).parseToken(ServerKeys.signJwt(
        Collections.singletonMap("sub", "ola")), printing("JWT.parseToken(token for ola)"));

    // CropAvatar: the user crops an avatar that the app's server serves and saves it.
    ImagesApi.register(server);
    // The method taking a String is reached through reflection, and setAccessible lets it be
    // called whatever its access modifier.
    Method cropAvatar = CropModule.class.getDeclaredMethod("cropAvatar", String.class);
    cropAvatar.setAccessible(true);
    cropAvatar.invoke(react.getNativeModule("CropAvatar"), server.url(ImagesApi.AVATAR));
    // The module starts the crop screen for a result; its recorded intent is used to build that
    // screen.
    ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
    CropAvatarActivity crop = Robolectric.buildActivity(CropAvatarActivity.class, cropRequest.intent).setup().get();
    // Waits up to 200 rounds of 20 ms, about four seconds, while the crop layout still reports
    // isOffOfFrame. Each round runs main-looper work so loading can finish before the save button
    // is pressed.
    for (int i = 0; i < 200 && ((CropLayout) crop.findViewById(R.id.crop_view)).isOffOfFrame(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    crop.findViewById(R.id.crop_save_button).performClick();
    // Hands the crop screen's result code and intent back to MainActivity as Android would, so the
    // module gets the saved crop.
    shadowOf(activity).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(),
        shadowOf(crop).getResultIntent());
    ((MediaModule) react.getNativeModule("Media")).getDeviceName(printing("Media.getDeviceName"));

    // Payment: the user chooses how to pay; the payment API stand-in serves the channels.
    PaymentApiServer payments = new PaymentApiServer().start();
    // The order that paymentAll reads: 19.99 PLN, with a shop id, description, buyer email and
    // control value.
    WritableNativeMap order = new WritableNativeMap();
    order.putString("language", "en");
    order.putInt("shopId", 712345);
    order.putDouble("amount", 19.99);
    order.putString("description", "Stream ticket");
    order.putString("currency", "PLN");
    order.putString("email", "viewer@mail.example");
    order.putString("control", "start-1");
    ((PaymentModule) react.getNativeModule("Payment")).paymentAll(order);
    Intent channels = null;
    // The channel screen is started later, not during the paymentAll call, so this polls up to
    // four seconds for the started activity.
    for (int i = 0; i < 200 && channels == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      channels = shadowOf(activity).getNextStartedActivity();
    }
    // The channel screen built from that intent shows the channels in a grid, and each adapter
    // item is a Channel.
    Adapter grid = ((GridView) Robolectric.buildActivity(ChannelsAllActivity.class, channels)
        .setup().get().findViewById(R.id.payment_channels_grid)).getAdapter();
    for (int i = 0; i < grid.getCount(); i++) {
      System.out.println("Payment.paymentAll channel: " + ((Channel) grid.getItem(i)).getName());
    }
    payments.stop();

    // id 1 matches the anchor passed to Show; setContentView puts this view on screen in place of
    // the earlier layout.
    View anchor = new View(activity);
    anchor.setId(1);
    activity.setContentView(anchor);
    // is_user is false, the case in which a row shows no status icons, and the status keys are not
    // set.
    WritableNativeMap row = new WritableNativeMap();
    row.putString("avatar", "");
    row.putString("name", "ann");
    row.putString("subtitle", "online now");
    row.putBoolean("is_user", false);
    row.putMap("return_data", new WritableNativeMap());
    WritableNativeArray rows = new WritableNativeArray();
    rows.pushMap(row);
    WritableNativeMap group = new WritableNativeMap();
    group.putString("label", "Suggested");
    group.putArray("menus", rows);
    WritableNativeArray groups = new WritableNativeArray();
    groups.pushMap(group);
    WritableNativeMap menu = new WritableNativeMap();
    menu.putString("theme", "dark");
    menu.putArray("menus", groups);
    ((PopupMenuModule) react.getNativeModule("PopupMenu")).Show(1, menu,
        args -> System.out.println("PopupMenu.Show clicked -> " + args[0]));
    ShadowLooper.idleMainLooper();
    ViewGroup popup = (ViewGroup) shadowOf(activity.getApplication())
        .getLatestPopupWindow().getContentView();
    // The content holds the Suggested header and then the row, so child 1 is the row whose click
    // calls the callback with return_data.
    System.out.println("PopupMenu.Show rows: " + popup.getChildCount());
    popup.getChildAt(1).performClick();
    new BroadcastApi().register(server);
    ((CameraModule) react.getNativeModule("Camera")).startBroadcast(BroadcastApi.settings(server));
    // Same for-result pattern as the crop step: the recorded intent builds BroadcastActivity, and
    // its result goes back to MainActivity.
    ShadowActivity.IntentForResult broadcast = shadowOf(activity).getNextStartedActivityForResult();
    BroadcastActivity screen = Robolectric.buildActivity(BroadcastActivity.class, broadcast.intent).setup().get();
    // isFinishing right after setup means the screen closed itself during start-up, and the output
    // records that.
    System.out.println("Camera.startBroadcast -> " + screen.getClass().getSimpleName()
        + (screen.isFinishing() ? " refused by the streaming SDK's licence check" : ""));
    shadowOf(activity).receiveResult(broadcast.intent, shadowOf(screen).getResultCode(),
        shadowOf(screen).getResultIntent());

    // Runs the main-thread work still queued, then stops the server shared by all steps.
    ShadowLooper.idleMainLooper();
    server.stop();
  }
}
