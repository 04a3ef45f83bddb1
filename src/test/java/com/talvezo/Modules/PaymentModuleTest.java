/*
 * Tests the "Payment" native module together with the payment SDK's screens, against a
 * PaymentApiServer that is started per test and stopped in tearDown after PaymentPage.closeAll.
 * Each paymentAll, paymentCard or paymentBlik call starts a channels screen. The test picks up its
 * intent with nextStarted, builds the screen with PaymentPage.open, and taps a channel by id. It
 * then follows the PaymentActivity and PaymentResultActivity that get started. Outcomes are read
 * from log entries tagged PaymentCallback, and markPaid on the server decides whether an order's
 * control value counts as paid.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvezo.Activities.Payment.BaseChannelsActivity;
import com.talvezo.Activities.Payment.ChannelsAllActivity;
import com.talvezo.Activities.Payment.ChannelsBlikActivity;
import com.talvezo.Activities.Payment.ChannelsCardActivity;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.PaymentPage;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentActivity;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentResultActivity;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.utils.WebViewHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentModuleTest {
  private PaymentApiServer server;
  private MainActivity activity;
  private PaymentModule payment;

  @Before
  public void setUp() throws Exception {
    server = new PaymentApiServer().start();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    payment = (PaymentModule) activity.getReactContext().getNativeModule("Payment");
  }

  @After
  public void tearDown() throws Exception {
    // Screens are closed before the server stops, so none of them is left on the event bus when
    // the next test begins.
    PaymentPage.closeAll();
    server.stop();
  }

  private static ReadableMap paymentData(String language) {
    WritableNativeMap data = new WritableNativeMap();
    data.putString("language", language);
    data.putInt("shopId", 712345);
    data.putDouble("amount", 49.99);
    data.putString("description", "Gift for a streamer");
    data.putString("currency", "PLN");
    data.putString("email", "viewer@mail.example");
    // The control value is "order-" plus the language, e.g. "order-en", which is the value the
    // tests pass to markPaid.
    data.putString("control", "order-" + language);
    return data;
  }

  private static Intent nextStarted(Activity from) throws InterruptedException {
    // Polls up to 200 times at 20 ms each, idling the main looper in between. It returns the first
    // started intent, which also removes it from the shadow's queue.
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      Intent next = shadowOf(from).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("nothing started");
  }

  /** Opens a screen that the tearDown closes, so it leaves the event bus. */
  private <T extends Activity> T open(Class<T> screen, Intent intent) {
    return PaymentPage.open(screen, intent).get();
  }

  private <T extends BaseChannelsActivity> T openChannels(Class<T> screen) throws InterruptedException {
    Intent intent = nextStarted(activity);
    // Fails if the call opened a different screen than the one expected.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return open(screen, intent);
  }

  private static ListAdapter grid(Activity screen) {
    return ((GridView) screen.findViewById(R.id.payment_channels_grid)).getAdapter();
  }

  private static List<Integer> channelIds(Activity screen) {
    List<Integer> ids = new ArrayList<>();
    // Collects channel ids in the order the grid adapter lists them.
    for (int i = 0; i < grid(screen).getCount(); i++) {
      ids.add(((Channel) grid(screen).getItem(i)).getId());
    }
    return ids;
  }

  private static void tap(Activity screen, int channelId) {
    for (int i = 0; i < grid(screen).getCount(); i++) {
      if (((Channel) grid(screen).getItem(i)).getId() == channelId) {
        // Builds the row view for the matching position and clicks it, because taps are handled by
        // the adapter's views. It fails if no channel has that id.
        grid(screen).getView(i, null, (GridView) screen.findViewById(R.id.payment_channels_grid)).performClick();
        return;
      }
    }
    throw new AssertionError("no channel " + channelId);
  }

  @Test
  public void eachPaymentCallOpensItsChannelScreen() throws Exception {
    payment.paymentAll(paymentData("en"));
    // The all-channels screen lists ids 1, 11 and 82, while the card and Blik screens each list a
    // single channel.
    assertEquals(Arrays.asList(1, 11, 82), channelIds(openChannels(ChannelsAllActivity.class)));

    payment.paymentCard(paymentData("en"));
    assertEquals(Arrays.asList(248), channelIds(openChannels(ChannelsCardActivity.class)));

    payment.paymentBlik(paymentData("en"));
    assertEquals(Arrays.asList(73), channelIds(openChannels(ChannelsBlikActivity.class)));
  }

  @Test
  public void tapOnChannelOpensPaymentFormWithProgressShown() throws Exception {
    payment.paymentBlik(paymentData("en"));
    ChannelsBlikActivity screen = openChannels(ChannelsBlikActivity.class);
    // The progress view is hidden until a channel is chosen.
    assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());

    tap(screen, 73);

    assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // After the tap, the form is started, progress is shown, this screen finishes, and the SDK's
    // payment model remembers channel 73 as the last selection.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
    assertTrue(screen.isFinishing());
    assertEquals(73, AppSDK.getInstance().getDataManager().getPaymentModel().getLastSelectedChannel().getId());
  }

  /** The payment API while the fast transfer's bank is not online and cash payments are off. */
  private static class BankAsleepServer extends PaymentApiServer {
    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
      // Starts from the normal reply and rewrites only channel-list responses. Channel 1 gets
      // is_not_online as the string "true" plus a message, channel 82 gets is_offline true, and
      // every other response passes through unchanged.
      MockResponse answer = super.dispatch(request);
      if (request.getPath().contains("payment_api/channels/")) {
        JsonObject body = new JsonParser().parse(answer.getBody().readUtf8()).getAsJsonObject();
        for (JsonElement channel : body.getAsJsonArray("channels")) {
          if (channel.getAsJsonObject().get("id").getAsInt() == 1) {
            channel.getAsJsonObject().addProperty("is_not_online", "true");
            channel.getAsJsonObject().addProperty("not_online_message", "The bank confirms payments after 6 am.");
          } else if (channel.getAsJsonObject().get("id").getAsInt() == 82) {
            channel.getAsJsonObject().addProperty("is_offline", true);
          }
        }
        answer.setBody(body.toString());
      }
      return answer;
    }
  }

  @Test
  public void offlineChannelAsksBeforeOpeningPaymentForm() throws Exception {
    // The default server is replaced before the payment call, so the channel list comes from
    // BankAsleepServer.
    server.stop();
    server = new BankAsleepServer().start();
    payment.paymentAll(paymentData("en"));
    ChannelsAllActivity screen = openChannels(ChannelsAllActivity.class);

    tap(screen, 82);
    // Tapping the offline channel 82 only shows a toast and starts nothing.
    assertEquals(screen.getString(R.string.dpsdk_offLine_channel), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(screen).getNextStartedActivity());

    tap(screen, 1);

    assertNull(shadowOf(screen).getNextStartedActivity());
    // Channel 1 asks first: the dialog shows the server's message followed by " Continue anyway?".
    // The form starts only after the positive button is pressed.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("The bank confirms payments after 6 am. Continue anyway?",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  @Config(shadows = PaymentPage.ShadowPostingWebView.class)
  public void cardPaymentPostsTheTypedCardAndShowsTheResult() throws Exception {
    // Marking order-en paid beforehand makes the result screen show the executed state.
    server.markPaid("order-en");
    payment.paymentCard(paymentData("en"));
    ChannelsCardActivity screen = openChannels(ChannelsCardActivity.class);
    tap(screen, 248);
    PaymentActivity form = open(PaymentActivity.class, shadowOf(screen).getNextStartedActivity());
    ((EditText) form.findViewById(R.id.nameEv)).setText("Jan");
    ((EditText) form.findViewById(R.id.lastNameEv)).setText("Kowalski");
    EditText number = (EditText) form.findViewById(R.id.credit_card_numberEv);
    number.setText("4111111111111111");
    // The number field groups typed digits in fours.
    assertEquals("4111 1111 1111 1111", number.getText().toString());
    ((Spinner) form.findViewById(R.id.credit_card_expiration_date_monthSpinner)).setSelection(11);
    // Month position 11 posts month 12. Year position 2 posts the current year plus 2, which the
    // check below computes from the calendar.
    Spinner year = (Spinner) form.findViewById(R.id.credit_card_expiration_date_yearSpinner);
    year.setSelection(2);
    // Runs posted work so the spinner selections reach the form before it is submitted.
    ShadowLooper.idleMainLooper();
    ((EditText) form.findViewById(R.id.credit_card_security_codeEv)).setText("123");
    ((CheckBox) form.findViewById(R.id.acceptRegulationsCheckBox)).setChecked(true);
    ((CheckBox) form.findViewById(R.id.acceptPersonalPolicyChBox)).setChecked(true);
    form.findViewById(R.id.nextBt).performClick();
    ShadowLooper.idleMainLooper();

    WebView web = (WebView) form.findViewById(R.id.webView);
    String posted = new String(((PaymentPage.ShadowPostingWebView) shadowOf(web)).postedBody, StandardCharsets.UTF_8);
    int nextYears = Calendar.getInstance().get(Calendar.YEAR) + 2;
    // The body is form-encoded, so the spaces inside the card number appear as +.
    assertTrue(posted, posted.contains("credit_card_number=4111+1111+1111+1111")
        && posted.contains("credit_card_expiration_date_month=12") && posted.contains("credit_card_expiration_date_year=" + nextYears));
    // Simulates the redirect page starting, then PaymentPage.answer supplies the page's reply,
    // which leads the form to start the result screen.
    shadowOf(web).getWebViewClient().onPageStarted(web, Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE, null);
    PaymentPage.answer(web);
    ShadowLooper.idleMainLooper();
    PaymentResultActivity result = open(PaymentResultActivity.class, shadowOf(form).getNextStartedActivity());
    assertEquals(result.getString(R.string.dpsdk_payment_state_executed),
        ((TextView) result.findViewById(R.id.paymentStatusTv)).getText().toString());
  }

  /** Pays with BLIK on the SDK's form; the test plays the browser that posts the form and runs the page. */
  private PaymentActivity payWithBlik() throws Exception {
    payment.paymentBlik(paymentData("en"));
    ChannelsBlikActivity screen = openChannels(ChannelsBlikActivity.class);
    tap(screen, 73);
    PaymentActivity form = open(PaymentActivity.class, shadowOf(screen).getNextStartedActivity());
    ((CheckBox) form.findViewById(R.id.acceptRegulationsCheckBox)).setChecked(true);
    ((CheckBox) form.findViewById(R.id.acceptPersonalPolicyChBox)).setChecked(true);
    form.findViewById(R.id.nextBt).performClick();
    ShadowLooper.idleMainLooper();

    WebView web = (WebView) form.findViewById(R.id.webView);
    shadowOf(web).getWebViewClient().onPageStarted(web, Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE, null);
    // The test posts the SDK's query string to the redirect address itself, playing the browser's
    // part.
    String message = PaymentPage.postForm(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE,
        WebViewHelper.getQueryString(AppSDK.getInstance().getDataManager().getPaymentModel()));
    Object android = shadowOf(web).getJavascriptInterface("Android");
    // The reply is handed to the page's "Android" JavaScript interface by calling notifyMessage
    // through reflection, as the page script would.
    android.getClass().getMethod("notifyMessage", String.class).invoke(android, message);
    ShadowLooper.idleMainLooper();
    return form;
  }

  private static List<String> reported() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaymentCallback")) {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void unpaidPaymentIsReportedAsFailure() throws Exception {
    payWithBlik();
    // Without markPaid, exactly one failure with CANCELED is logged.
    assertEquals(Arrays.asList("onPaymentFailure: CANCELED"), reported());
  }

  @Test
  public void paidPaymentIsReportedAsSuccess() throws Exception {
    server.markPaid("order-en");
    PaymentActivity form = payWithBlik();

    PaymentResultActivity result = open(PaymentResultActivity.class, shadowOf(form).getNextStartedActivity());
    // Success is logged only after the result screen's control button is tapped.
    result.findViewById(R.id.rControlBtn).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("onPaymentSuccess: OK"), reported());
  }

  @Test
  public void unknownLanguageFallsBackToEnglish() throws Exception {
    payment.paymentBlik(paymentData("pl"));
    // A supported language such as pl is kept as is.
    assertEquals("pl", PaymentManager.getInstance().getApplicationLanguage());

    payment.paymentBlik(paymentData("xx"));
    // An unknown code such as xx falls back to en.
    assertEquals("en", PaymentManager.getInstance().getApplicationLanguage());

    // With no active network, even pl ends up as en.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    payment.paymentBlik(paymentData("pl"));
    assertEquals("en", PaymentManager.getInstance().getApplicationLanguage());
  }
}
