/*
 * Tests one-click payments through the PaymentManager singleton against a payment server started
 * for each test. setUp installs a callback that stores the last success or failure in fields the
 * tests read, and tearDown closes PaymentPage's pages and stops the server. One test pays with the
 * default card after the CVV dialog and checks that only the payment's own page can complete it.
 * The other steps through each refusal of oneClickPayment and then tries a default card the server
 * doesn't hold.
 */
package pl.syvelia.paymentsmobile.dotpay;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import pl.syvelia.paymentsmobile.dotpay.activity.WebViewProxyActivity;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentManagerCallback;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NotFoundDefaultPaymentCardException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NotFoundPaymentCardException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.OneClickUnableException;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.view.WebViewProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPage.ShadowPostingWebView.class)
public class OneClickPaymentTest {
  private PaymentApiServer server;
  private AppCompatActivity activity;
  /**
   * Left null until the manager reports, so null means no callback of that kind has run.
   */
  private PaymentEndedEventArgs success;
  private PaymentEndedEventArgs failure;

  @Before
  public void setUp() throws Exception {
    server = new PaymentApiServer().start();
    activity = PaymentPage.open(AppCompatActivity.class, null).get();
    PaymentManager.getInstance().setPaymentManagerCallback(new PaymentManagerCallback() {
      @Override
      public void onPaymentSuccess(PaymentEndedEventArgs args) {
        success = args;
      }

      @Override
      public void onPaymentFailure(PaymentEndedEventArgs args) {
        failure = args;
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    PaymentPage.closeAll();
    server.stop();
  }

  private PaymentInformation payment() {
    PaymentInformation information = new PaymentInformation("1234", 25.0, "Ticket", "PLN");
    // The control value is the one the first test marks as paid on the server.
    information.setControl("one-click-1");
    return information;
  }

  @Test
  public void paysWithTheDefaultCardAfterAskingForItsCvv() throws Exception {
    CreditCardInfo card = PaymentPage.registerCard("4111111111111111");
    PaymentManager.getInstance().setOneClickEnabled(true);
    // Marked paid before paying, so the server reports this control as completed when the page is
    // answered.
    server.markPaid("one-click-1");

    PaymentManager.getInstance().oneClickPayment(activity, payment());
    // The CVV dialog appears asynchronously, so the test waits for it rather than reading it at
    // once.
    PaymentPage.await(() -> ShadowDialog.getLatestDialog() != null);
    Dialog cvv = ShadowDialog.getLatestDialog();
    ((EditText) cvv.findViewById(R.id.credit_card_security_codeEv)).setText("12");
    cvv.findViewById(R.id.dialogButtonOK).performClick();
    // Two digits are rejected and the dialog stays open; three digits are accepted and start the
    // proxy.
    assertTrue("a short CVV keeps the dialog open", cvv.isShowing());
    ((EditText) cvv.findViewById(R.id.credit_card_security_codeEv)).setText("123");
    cvv.findViewById(R.id.dialogButtonOK).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewProxyActivity.ONE_CLICK_TYPE,
        next.getBundleExtra(WebViewProxyActivity.PAYMENT_DATA).getInt(WebViewProxyActivity.PROCESS_TYPE));
    WebViewProxyActivity proxy = PaymentPage.open(WebViewProxyActivity.class, next).get();
    WebViewProxy webView = (WebViewProxy) proxy.findViewById(R.id.webViewProxy);
    // The shadow keeps the posted body, which must name the channel, the registered card's id and
    // the entered code.
    String posted = new String(((PaymentPage.ShadowPostingWebView) shadowOf(webView)).postedBody, StandardCharsets.UTF_8);
    assertTrue(posted, posted.contains("channel=248") && posted.contains("credit_card_id=" + card.getCreditCardId())
        && posted.contains("credit_card_security_code=123"));

    // A page elsewhere (the bank's) that reports the same result is not the payment's page.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://bank.example/3ds", null);
    Object bridge = shadowOf(webView).getJavascriptInterface("Android");
    // Calls the page's JavaScript bridge by reflection, with the message made from the URL and
    // body the proxy posted, so only the page it comes from differs from a real answer.
    bridge.getClass().getMethod("notifyMessage", String.class)
        .invoke(bridge, PaymentPage.postForm(((PaymentPage.ShadowPostingWebView) shadowOf(webView)).postedUrl, posted));
    ShadowLooper.idleMainLooper();
    assertNull(success);
    assertFalse(proxy.isFinishing());

    // Answering from the payment's own page completes it; the success callback runs on a later
    // turn, hence the wait.
    PaymentPage.answer(webView);
    PaymentPage.await(() -> success != null);
    assertEquals("completed", success.getPaymentResult().getStatus());
    assertTrue(proxy.isFinishing());
  }

  @Test
  public void refusesWithoutOneClickOrADefaultCardAndDropsACardTheServerForgot() throws Exception {
    // The refusals are checked in order, since each call only reaches the next check once the one
    // before passes: one-click off, then no cards, then cards but no default.
    PaymentManager.getInstance().setOneClickEnabled(false);
    try {
      PaymentManager.getInstance().oneClickPayment(activity, payment());
      fail();
    } catch (OneClickUnableException expected) {
    }
    PaymentManager.getInstance().setOneClickEnabled(true);
    try {
      PaymentManager.getInstance().oneClickPayment(activity, payment());
      fail();
    } catch (NotFoundPaymentCardException expected) {
    }
    CreditCardInfo forgotten = new CreditCardInfo();
    forgotten.setCreditCardId("forgotten-card");
    forgotten.setMaskedNumber("**** 0004");
    // The card is added only on the app side, so the server has no record of it.
    AppSDK.registerPaymentCard(forgotten);
    // Leaves no default card set, so the default-card check is the one that fails.
    AppSDK.getInstance().getPreferencesManager().removeDefaultPaymentCard();
    try {
      PaymentManager.getInstance().oneClickPayment(activity, payment());
      fail();
    } catch (NotFoundDefaultPaymentCardException expected) {
    }

    PaymentManager.getInstance().setDefaultPaymentCard("forgotten-card");
    PaymentManager.getInstance().oneClickPayment(activity, payment());
    // The card the server no longer holds is dropped; its result type is not one the callbacks report.
    PaymentPage.await(() -> PaymentManager.getInstance().getPaymentCardList().isEmpty());
    assertNull(failure);
    assertNull(success);
    // No proxy is started for a card the server doesn't hold.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
