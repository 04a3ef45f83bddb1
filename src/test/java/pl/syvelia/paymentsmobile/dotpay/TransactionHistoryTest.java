/*
 * Builds stored payments by driving the local server's web form, reading their token and operation
 * back through its payment API and writing the result into the SDK's database.
 * TransactionHistoryFragment is then shown in an AppCompatActivity, and the tests act on list
 * rows. Rows are found by their control string, never by an assumed order. Refreshing is item 1
 * and deleting is item 2 of the dialog that a long press opens. Server.markPaid changes the status
 * the server reports, which the list shows only once a refresh or a queued SyncService job has
 * fetched it.
 */
package pl.syvelia.paymentsmobile.dotpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import pl.syvelia.paymentsmobile.dotpay.fragment.TransactionHistoryFragment;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.utils.JsonSerializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {
  /**
   * One client shared by every get() call in a test.
   */
  private final OkHttpClient http = new OkHttpClient();
  private PaymentApiServer server;
  /**
   * Set by showHistory; row, status and refresh read it, so they need showHistory to have run
   * first.
   */
  private ListView list;

  @Before
  public void setUp() throws Exception {
    server = new PaymentApiServer().start();
  }

  @After
  public void tearDown() throws Exception {
    PaymentPage.closeAll();
    server.stop();
  }

  /**
   * Returns the body of a GET against the local server; the status code is not checked here.
   */
  private String get(String path) throws Exception {
    return http.newCall(new Request.Builder().url(PaymentPage.STAND_IN + path).build()).execute().body().string();
  }

  /** Makes an (unpaid) payment on the stand-in's web form and stores what the API tells of it, as the SDK does. */
  private void storePayment(String control, String description, boolean withInfo) throws Exception {
    // Makes an unpaid 10.0 PLN payment on channel 73 whose control string is what row() later
    // searches for.
    PaymentPage.postForm(PaymentPage.STAND_IN + "payment/", "id=1234&amount=10.0&currency=PLN&channel=73&description="
        + description + "&control=" + control);
    // Parsed with a plain Gson because only the token and number fields are needed, and both go
    // into the operation query below.
    OperationTokenResult token = new com.google.gson.Gson().fromJson(
        get("payment_api/payment_operation_token/?id=1234&control=" + control), OperationTokenResult.class);
    PaymentResult payment = JsonSerializer.deserializePaymentResult(get("payment_api/payment_operation/?id=1234&token="
        + token.getToken() + "&number=" + token.getNumber() + "&lang=pl"));
    // The API answer lacks these fields, so the test sets them. For "Gift" the HTML becomes
    // "<b>Gift</b> paid by BLIK", which the details dialog shows as "Gift paid by BLIK".
    payment.setRecipientId("1234");
    payment.setPaymentLanguage("pl");
    payment.setHasTransactionInfo(withInfo);
    payment.setAdditional_info_html("<b>" + description + "</b> paid by BLIK");
    // From here the payment is in the SDK's database, so the history screen lists it.
    AppSDK.getInstance().getDBHelper().updatePaymentResult(payment);
  }

  /**
   * Linear search by control; it throws an AssertionError naming the control when the row is
   * missing, so a failure says which payment was lost.
   */
  private int row(String control) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (control.equals(((PaymentResult) list.getAdapter().getItem(i)).getControl())) return i;
    }
    throw new AssertionError(control + " is not listed");
  }

  private String status(String control) {
    return ((PaymentResult) list.getAdapter().getItem(row(control))).getStatus();
  }

  private void showHistory() {
    AppCompatActivity host = PaymentPage.open(AppCompatActivity.class, null).get();
    // commitNow and then idling let the fragment fill the list before it is looked up.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TransactionHistoryFragment()).commitNow();
    ShadowLooper.idleMainLooper();
    list = (ListView) host.findViewById(R.id.historyList);
  }

  /** The user refreshes a payment from its row's actions. */
  private void refresh(String control) {
    // The adapter position doubles as the child index, which holds while every row is laid out
    // from the top.
    list.getChildAt(row(control)).performLongClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
  }

  @Test
  public void refreshFetchesTheTokenAndStatusOfEachPaymentItIsAskedFor() throws Exception {
    // history-3 is stored without transaction info and history-4 is paid on the server, so each
    // refresh has a different change to bring back.
    storePayment("history-3", "Ticket", false);
    storePayment("history-4", "Gift", false);
    server.markPaid("history-4");
    showHistory();
    refresh("history-3");
    // Refreshing history-3 fetches its info while its status stays new; the last assert shows that
    // refreshing history-4 did not alter it.
    PaymentPage.await(() -> ((PaymentResult) list.getAdapter().getItem(row("history-3"))).isHasTransactionInfo());
    refresh("history-4");
    PaymentPage.await(() -> "completed".equals(status("history-4")));
    assertEquals("new", status("history-3"));
  }

  @Test
  public void listsRefreshesShowsAndDeletesStoredPayments() throws Exception {
    storePayment("history-1", "Ticket", true);
    storePayment("history-2", "Gift", true);
    server.markPaid("history-1");
    showHistory();
    // The server already reports history-1 as paid, but the list shows the stored status until a
    // job fetches the new one.
    assertEquals("new", status("history-1"));
    list.getChildAt(row("history-2")).performClick();
    assertEquals("Gift paid by BLIK", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.additional_info_text)).getText().toString());
    ShadowDialog.getLatestDialog().dismiss();

    // Draining the SyncService jobs the screen queued updates history-1 to completed, while
    // history-2, still unpaid, stays new.
    PaymentCardManagerTest.runStartedServices();
    ShadowLooper.idleMainLooper();
    assertEquals("completed", status("history-1"));
    assertEquals("new", status("history-2"));

    list.getChildAt(row("history-1")).performClick();
    Dialog details = ShadowDialog.getLatestDialog();
    assertTrue(details.isShowing());
    assertEquals("Ticket", ((TextView) details.findViewById(R.id.descriptionTv)).getText().toString());
    details.dismiss();

    // A press held past the long-press time opens the actions alone, not the details too.
    View held = list.getChildAt(row("history-2"));
    // Down at event time 0, then one second of looper time, which is past the long-press timeout,
    // and then up at 1000 ms on the same spot.
    held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    held.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
    ShadowLooper.idleMainLooper();
    AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
    // The newest dialog being the actions dialog shows that no details dialog opened after it.
    assertSame(actions, ShadowDialog.getLatestDialog());
    shadowOf(actions).clickOnItem(2);
    ShadowLooper.idleMainLooper();
    // Deleting removes the row from both the adapter and the stored transaction list.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(1, PaymentManager.getInstance().loadTransactionList().size());
  }
}
