/*
 * Drives the saved-card manager screen under Robolectric against a local PaymentApiServer that
 * each test starts in setUp and stops in tearDown, after every activity opened through PaymentPage
 * has been closed. Cards are registered through PaymentPage's web-form helper, and the fragment is
 * hosted in an AppCompatActivity. SyncService jobs the screens queue are run by hand with
 * runStartedServices, and the main looper is then idled so their results reach the views.
 * Deletions are driven by real touch swipes, and undo goes through a button found by its text.
 * TransactionHistoryTest reuses the static helpers showCardManager and runStartedServices.
 */
package pl.syvelia.paymentsmobile.dotpay;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pl.syvelia.paymentsmobile.dotpay.adapter.CreditCardsAdapter;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper;
import pl.syvelia.paymentsmobile.dotpay.fragment.PaymentCardManagerFragment;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardManagerTest {
  /**
   * A new server for each test, so cards registered by one test never reach the next.
   */
  private PaymentApiServer server;

  @Before
  public void setUp() throws Exception {
    // start() returns the server itself, so the started instance is kept for tearDown.
    server = new PaymentApiServer().start();
  }

  @After
  public void tearDown() throws Exception {
    // Activities close first so their screens stop listening for SDK events before the server they
    // talk to goes away.
    PaymentPage.closeAll();
    server.stop();
  }

  /** Shows the card manager in a host activity and runs the channel check it starts. */
  static PaymentCardManagerFragment showCardManager(ActivityController<AppCompatActivity> host) {
    // "1234" is the same id that PaymentPage posts as id=1234 in its web forms, so the cards
    // registered there belong to the one this screen loads.
    PaymentCardManagerFragment fragment = PaymentCardManagerFragment.newInstance("1234", "PLN", "pl");
    // commitNow builds the fragment's view at once, so the services it queues on start already
    // exist when runStartedServices drains them.
    host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    runStartedServices();
    ShadowLooper.idleMainLooper();
    return fragment;
  }

  /** Runs the SyncService jobs the screens started, as Android would. */
  static void runStartedServices() {
    Intent intent;
    // getNextStartedService removes each intent it returns, so the loop ends once the queue is
    // empty, and it also picks up jobs that a handled job queued.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      // handleIntent runs the IntentService's work synchronously on the test thread rather than on
      // a worker.
      Robolectric.buildIntentService(SyncService.class, intent).handleIntent();
    }
  }

  /**
   * Drags across the row's vertical middle from 90% of its width to x = 0, so the gesture clears
   * any swipe threshold; for a 1000 px wide row the events fall at x 900, 800, 0 and 0.
   */
  private static void swipe(RecyclerView list, int position) {
    View row = list.getLayoutManager().findViewByPosition(position);
    float y = row.getTop() + row.getHeight() / 2f;
    float from = row.getWidth() * 0.9f;
    long now = SystemClock.uptimeMillis();
    for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, from - 100},
        {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
      // All four events share one down and event time, and step[0] holds the action code as a
      // float, so it is cast back to int here.
      list.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) step[0], step[1], y, 0));
    }
    // Idling lets the swipe's removal and any snackbar post reach the views before the caller
    // checks them.
    ShadowLooper.idleMainLooper();
  }

  private static String maskedNumber(RecyclerView list, int position) {
    // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this cast and
    // call need the row on screen.
    return ((CreditCardsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position)).maskedNumber.getText().toString();
  }

  /**
   * Depth-first search in child order that returns the first TextView whose whole text equals the
   * given text, or null. It is used on the decor view because the undo button is not inside the
   * fragment's view.
   */
  static View findByText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        View found = findByText(((android.view.ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void listsCardsMarksTheDefaultRemovesWithUndoAndUnregistersOnTheStandIn() throws Exception {
    CreditCardInfo older = PaymentPage.registerCard("4111111111111111");
    // Puts more than a second between the two registrations; the test then expects the later card
    // listed first and marked as default.
    Thread.sleep(1100);
    PaymentPage.registerCard("5555555555554444");
    // With one-click on, the add-card button must be VISIBLE; hidesTheAddButtonWithoutOneClick
    // checks the opposite.
    PaymentManager.getInstance().setOneClickEnabled(true);
    ActivityController<AppCompatActivity> host = PaymentPage.open(AppCompatActivity.class, null);
    PaymentCardManagerFragment fragment = showCardManager(host);

    assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.addCreditCardBtn).getVisibility());
    RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.creditCardsList);
    // Position 0 holds the card registered second, shown by its last four digits.
    assertEquals("**** 4444", maskedNumber(list, 0));
    assertEquals(View.VISIBLE, ((CreditCardsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).defaultSelectionImg.getVisibility());
    assertEquals(View.GONE, ((CreditCardsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1)).defaultSelectionImg.getVisibility());

    // The swipe drops the older card from the adapter at once, while undo is still possible.
    swipe(list, 1);
    assertEquals(1, list.getAdapter().getItemCount());
    // Clicking the text-matched undo button and idling puts the row back, taking the count from 1
    // to 2.
    findByText(host.get().getWindow().getDecorView(), host.get().getString(R.string.dpsdk_undo)).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(2, list.getAdapter().getItemCount());

    swipe(list, 1);
    // This time nothing is undone: pausing the host and running the jobs it queued must remove the
    // card from the manager's list, leave no row in the DELETED state and drop the older card from
    // the database.
    host.pause();
    runStartedServices();
    ShadowLooper.idleMainLooper();
    assertEquals(1, PaymentManager.getInstance().getPaymentCardList().size());
    assertTrue("the stand-in unregistered it",
        AppSDK.getInstance().getDBHelper().getCreditCardInfoList(DBHelper.CardState.DELETED).isEmpty());
    assertNull(AppSDK.getInstance().getDBHelper().getCreditCardInfo(older.getCreditCardId()));
  }

  @Test
  public void hidesTheAddButtonWithoutOneClick() {
    PaymentManager.getInstance().setOneClickEnabled(false);
    PaymentCardManagerFragment fragment = showCardManager(PaymentPage.open(AppCompatActivity.class, null));
    // INVISIBLE rather than GONE: the button keeps its space while the card info text is shown
    // instead.
    assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.addCreditCardBtn).getVisibility());
    assertTrue(fragment.getView().findViewById(R.id.cardInfoTv).isShown());
  }
}
