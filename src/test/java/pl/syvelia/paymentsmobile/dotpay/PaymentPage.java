package pl.syvelia.paymentsmobile.dotpay;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.utils.JsonSerializer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the browser for the SDK's web forms: Robolectric's WebView loads no page and runs no script. */
public class PaymentPage {
  /**
   * Base URL of the local PaymentApiServer the tests start.
   */
  static final String STAND_IN = "http://localhost:" + PaymentApiServer.PORT + "/";

  /**
   * Every controller open() started, so closeAll can take each one down.
   */
  private static final List<ActivityController<?>> opened = new ArrayList<>();

  /** Starts the activity as Android would; closeAll leaves it as Android does, so its screens stop listening for the SDK's events. */
  public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    opened.add(controller);
    return controller;
  }

  public static void closeAll() {
    for (ActivityController<?> controller : opened) {
      // Same order as Android: pause, then stop, then destroy.
      controller.pause().stop().destroy();
    }
    opened.clear();
  }

  /** Keeps what a WebView was asked to post. */
  @Implements(WebView.class)
  public static class ShadowPostingWebView extends ShadowWebView {
    public String postedUrl;
    public byte[] postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
      postedUrl = url;
      postedBody = postData;
    }
  }

  /**
   * Posts what the WebView was asked to post to the stand-in, starts the page it answers and hands the page's message
   * to its Android interface on a thread of its own, as WebView's bridge does.
   */
  public static void answer(WebView webView) throws Exception {
    ShadowPostingWebView shadow = (ShadowPostingWebView) shadowOf(webView);
    String message = postForm(shadow.postedUrl, new String(shadow.postedBody, StandardCharsets.UTF_8));
    // The page is reported started at the posted URL before its message arrives. The screens
    // ignore messages from a page started elsewhere (see paymentFormValidates… in
    // PaymentScreensTest).
    shadow.getWebViewClient().onPageStarted(webView, shadow.postedUrl, null);
    Object android = shadow.getJavascriptInterface("Android");
    // By reflection, since the interface's class is not known here. bridge.get() waits for the
    // call and rethrows what it threw, wrapped in an ExecutionException.
    FutureTask<Object> bridge = new FutureTask<>(() -> android.getClass().getMethod("notifyMessage", String.class).invoke(android, message));
    new Thread(bridge, "JavaBridge").start();
    bridge.get();
  }

  /** Posts a web form to the stand-in and gives the message its page hands to the app. */
  public static String postForm(String url, String form) throws IOException {
    Request request = new Request.Builder().url(url)
        .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
    // string() reads the whole body and closes the response.
    return PaymentApiServer.notifiedMessage(new OkHttpClient().newCall(request).execute().body().string());
  }

  /** Registers a card on the stand-in, as its web form does, and stores what it answers as the SDK does. */
  public static CreditCardInfo registerCard(String number) throws Exception {
    // control carries the card number, so each registration is a payment of its own.
    String message = postForm(STAND_IN + "payment/", "id=1234&amount=1.0&channel=248&control=card-" + number
        + "&credit_card_registration=true&credit_card_number=" + number);
    // The message is Base64 of the payment result JSON.
    CreditCardInfo card = JsonSerializer.deserializePaymentResult(new String(
        Base64.getDecoder().decode(message), StandardCharsets.UTF_8)).getCreditCardInfo();
    AppSDK.registerPaymentCard(card);
    return card;
  }

  /** Idles the main looper until the condition holds (background calls answer on it), for at most 10 s. */
  public static void await(Callable<Boolean> condition) throws Exception {
    // 500 rounds of 20 ms make the 10 s limit. The sleep lets background threads run; the idle
    // delivers what they posted.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    // One last idle after the loop; the assertion then fails if the condition never held.
    ShadowLooper.idleMainLooper();
    assertTrue(condition.call());
  }
}
