/*
 * Tests card registration against a card-checking payment server started before each test and
 * stopped after it, once every page PaymentPage opened is closed. The first test goes from the
 * card manager's add button to the registration form, fails local validation, has one number
 * refused and then another registered. save() fills the number, presses save, checks that the
 * started proxy is a registration and lets PaymentPage answer the posted web form. The other tests
 * check the presenter's date conversion and that a registration the server never confirms ends in
 * a failure callback. PaymentManager is a singleton, so its card list and settings carry over
 * between steps.
 */
package pl.syvelia.paymentsmobile.dotpay;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.syvelia.paymentsmobile.dotpay.activity.CreditCardRegistrationActivity;
import pl.syvelia.paymentsmobile.dotpay.activity.WebViewProxyActivity;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegisteredCallback;
import pl.syvelia.paymentsmobile.dotpay.fragment.PaymentCardManagerFragment;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.presenter.CreditCardRegistrationPresenter;
import pl.syvelia.paymentsmobile.dotpay.server.CardCheckingPaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.view.WebViewProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPage.ShadowPostingWebView.class, instrumentedPackages = "io.card.payment")
public class CardRegistrationTest {
  private PaymentApiServer server;
  /**
   * Set by the first test once the form opens; field() and save() read it, so they can only run
   * after that.
   */
  private CreditCardRegistrationActivity form;

  @Before
  public void setUp() throws Exception {
    server = new CardCheckingPaymentApiServer().start();
  }

  @After
  public void tearDown() throws Exception {
    PaymentPage.closeAll();
    server.stop();
  }

  private EditText field(int id) {
    return (EditText) form.findViewById(id);
  }

  /** Saves the form and plays the browser for the web form it posts; returns the proxy screen. */
  private WebViewProxyActivity save(String cardNumber) throws Exception {
    field(R.id.cardNumberEt).setText(cardNumber);
    form.findViewById(R.id.saveCardBtn).performClick();
    Intent next = shadowOf(form).getNextStartedActivity();
    assertEquals(WebViewProxyActivity.REGISTRATION_TYPE,
        next.getBundleExtra(WebViewProxyActivity.PAYMENT_DATA).getInt(WebViewProxyActivity.PROCESS_TYPE));
    WebViewProxyActivity proxy = PaymentPage.open(WebViewProxyActivity.class, next).get();
    PaymentPage.answer((WebViewProxy) proxy.findViewById(R.id.webViewProxy));
    // Runs the queued main-thread work so the proxy has handled the answer before the caller
    // checks whether it finished.
    ShadowLooper.idleMainLooper();
    return proxy;
  }

  @Test
  public void registersTheCardFromTheFormAndRefusesABadOne() throws Exception {
    // One-click is switched on before the card manager is shown; its add button opens the
    // registration form through the started intent.
    PaymentManager.getInstance().setOneClickEnabled(true);
    PaymentCardManagerFragment manager = PaymentCardManagerTest.showCardManager(
        PaymentPage.open(AppCompatActivity.class, null));
    manager.getView().findViewById(R.id.addCreditCardBtn).performClick();
    form = PaymentPage.open(CreditCardRegistrationActivity.class,
        shadowOf(manager.getActivity()).getNextStartedActivity()).get();

    // A four-digit number and a two-digit security code are invalid while name, surname and email
    // are valid, so only the first two fields get errors on the first save.
    field(R.id.cardNumberEt).setText("1234");
    field(R.id.securityCodeEt).setText("12");
    field(R.id.cardHolderNameTv).setText("Anna");
    field(R.id.cardHolderLastNameTv).setText("Nowak");
    field(R.id.emailEv).setText("anna@mail.example");
    // The picker's earliest date is now; Robolectric's clock would put today's date at midnight, before it.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
    form.findViewById(R.id.dateEt).performClick();
    ShadowLooper.idleMainLooper();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    // Picker months are zero-based, so month 2 is March and the field shows 3/ followed by the
    // year.
    picker.updateDate(nextYear, 2, 1);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("3/" + nextYear, field(R.id.dateEt).getText().toString());
    ((CheckBox) form.findViewById(R.id.dataProcessingAgreementChBox)).setChecked(true);
    ((CheckBox) form.findViewById(R.id.termsOfpaymentChBox)).setChecked(true);

    form.findViewById(R.id.saveCardBtn).performClick();
    assertNotNull(field(R.id.cardNumberEt).getError());
    assertNotNull(field(R.id.securityCodeEt).getError());
    assertNull(field(R.id.emailEv).getError());
    // No started activity means the invalid form sent nothing.
    assertNull(shadowOf(form).getNextStartedActivity());

    field(R.id.securityCodeEt).setText("123");
    // The server refuses this number: the proxy closes, no card is stored and the form shows the
    // refusal message.
    WebViewProxyActivity refused = save("4111111111111112");
    assertTrue(refused.isFinishing());
    assertTrue(PaymentManager.getInstance().getPaymentCardList().isEmpty());
    assertNotNull("the failure is shown", PaymentCardManagerTest.findByText(form.getWindow().getDecorView(), "The card was refused."));

    WebViewProxyActivity registered = save("4111111111111111");
    // Runs the services started during registration and the main-thread work they queue, so the
    // card list is updated before it is read.
    PaymentCardManagerTest.runStartedServices();
    ShadowLooper.idleMainLooper();
    assertTrue(registered.isFinishing());
    assertTrue(form.isFinishing());
    PaymentCardInfo card = PaymentManager.getInstance().getPaymentCardList().get(0);
    // The masked number keeps only the last four digits, 1111, and the new card is also the
    // default one.
    assertEquals("**** 1111", card.getMaskedNumber());
    assertEquals(card.getPaymentCardId(), PaymentManager.getInstance().getDefaultPaymentCard().getPaymentCardId());
  }

  @Test
  public void aDateFromThePickersValuesSetsTheCardsYearAndOneBasedMonth() {
    CreditCardRegistrationPresenter presenter = new CreditCardRegistrationPresenter();
    CreditCard card = new CreditCard();
    presenter.setCreditCard(card);
    // The deprecated Date constructor takes the year as an offset from 1900, so getYear() gives
    // back 2027, and month 2 is zero-based March. The presenter therefore sets year 2027 and month
    // 3.
    presenter.setDate(new java.util.Date(2027, 2, 1));
    assertEquals(2027, card.expiryYear);
    assertEquals(3, card.expiryMonth);
  }

  @Test
  public void aCardTheStandInNeverConfirmsFailsAfterThirtySeconds() throws Exception {
    final List<ErrorCode> failures = new ArrayList<>();
    AppCompatActivity host = PaymentPage.open(AppCompatActivity.class, null).get();
    // Registers straight through PaymentManager with no form; the callback records only failures.
    PaymentManager.getInstance().registerPaymentCard(host, "1234", "anna@mail.example", "PLN", "pl",
        new PaymentCardData("4111111111111111", "123", "Anna", "Nowak", "3", "2030"), new CardRegisteredCallback() {
          @Override
          public void onSuccess(PaymentCardInfo paymentCardInfo) {
          }

          @Override
          public void onFailure(ErrorCode errorCode) {
            failures.add(errorCode);
          }
        });
    WebViewProxyActivity proxy = PaymentPage.open(WebViewProxyActivity.class, shadowOf(host).getNextStartedActivity()).get();
    PaymentPage.answer((WebViewProxy) proxy.findViewById(R.id.webViewProxy));
    // Advances the main looper's clock 31 seconds at once, past the thirty seconds in the test's
    // name, so the pending failure runs without real waiting.
    ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
    assertEquals(1, failures.size());
    assertEquals("UNKNOWN_ERROR", failures.get(0).getErrorCode());
    assertEquals(host.getString(R.string.dpsdk_lack_of_payment_card_message), failures.get(0).getDetail());
    assertTrue(proxy.isFinishing());
    assertTrue(PaymentManager.getInstance().getPaymentCardList().isEmpty());
  }
}
