/*
 * Drives PaymentManager end to end under Robolectric against a local PaymentApiServer, which is
 * started in setUp and stopped in tearDown for each test. A typical flow starts a payment with
 * initialize and waits for its channels, picks a channel, and posts the payment form through
 * PaymentPage. Only after that post can the operation token and transaction status be fetched,
 * stored and synced, so helpers such as startPayment, choose and storedPayment must run in that
 * order. The test registers itself on the default EventBus so onEvent gathers every ResultEvent
 * into events. The manager callback records each payment outcome as a string in callbacks.
 */
package pl.syvelia.paymentsmobile.dotpay.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pl.syvelia.paymentsmobile.dotpay.PaymentPage.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.PaymentPage;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentMethodsActivity;
import pl.syvelia.paymentsmobile.dotpay.communication.DotPayInterface;
import pl.syvelia.paymentsmobile.dotpay.communication.DotPayInvoker;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper;
import pl.syvelia.paymentsmobile.dotpay.enums.PaymentType;
import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.events.AvailableChannelEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardAvailabilityEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardRegisteredEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentHistoryChangedEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentManagerCallback;
import pl.syvelia.paymentsmobile.dotpay.events.RemoveEvent;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NoConnectionException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.PaymentOperationException;
import pl.syvelia.paymentsmobile.dotpay.model.Json.AdditionalInfoParam;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Currency;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Language;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;
import pl.syvelia.paymentsmobile.dotpay.utils.WebViewHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
  /**
   * Merchant id used in the payment information and in every direct token, status and channel call
   * below.
   */
  private static final String SHOP = "1234";

  private PaymentApiServer server;
  private PaymentManager manager;
  private Activity activity;
  /**
   * Filled by onEvent; sync clears it before each job so that its last element is the event that
   * job posted.
   */
  private final List<ResultEvent> events = new ArrayList<>();
  /**
   * Entries read "success <state>" or "failure <process result>", and the offline tests compare
   * them as whole lists.
   */
  private final List<String> callbacks = new ArrayList<>();

  @Before
  public void setUp() throws IOException {
    server = new PaymentApiServer().start();
    manager = PaymentManager.getInstance();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Without this registration onEvent would never run and the sync assertions would see no
    // events; tearDown unregisters so a later test instance doesn't share the bus.
    EventBus.getDefault().register(this);
    manager.setPaymentManagerCallback(new PaymentManagerCallback() {
      @Override
      public void onPaymentSuccess(PaymentEndedEventArgs args) {
        callbacks.add("success " + args.getPaymentResult().getStateType());
      }

      @Override
      public void onPaymentFailure(PaymentEndedEventArgs args) {
        callbacks.add("failure " + args.getErrorResult().getProcessResultType());
      }
    });
  }

  @After
  public void tearDown() throws IOException {
    EventBus.getDefault().unregister(this);
    server.stop();
  }

  /**
   * EventBus finds this method by its name and parameter type, and the AvailableChannelEvent and
   * card events cast in the sync tests also arrive here as ResultEvents.
   */
  public void onEvent(ResultEvent event) {
    events.add(event);
  }

  @Test
  public void languagesCurrenciesAndChannelListsComeBack() throws Exception {
    List<String> languages = new ArrayList<>();
    for (Language language : manager.getLanguages()) {
      languages.add(language.getLang());
    }
    // The assertion checks order as well as content, so a reordered language reply fails it.
    assertEquals(Arrays.asList("pl", "en"), languages);
    List<String> currencies = new ArrayList<>();
    for (Currency currency : manager.getCurrencies()) {
      currencies.add(currency.getCurrency());
    }
    assertEquals(Arrays.asList("PLN", "EUR", "USD"), currencies);

    startPayment();
    // Under Robolectric, initialize only records the intent for the channel list screen instead of
    // opening it, so the test reads it back from the shadow.
    assertEquals(PaymentMethodsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(Arrays.asList(73, 248), ids(manager.getChannels(new int[] {73, 248})));
    // Lookup by PaymentType returns the channels of those groups, here 11 for Transfers and 82 for
    // Cash, rather than filtering by id.
    assertEquals(Arrays.asList(11, 82), ids(manager.getChannels(new PaymentType[] {PaymentType.Transfers, PaymentType.Cash})));
    choose(73);
    // Picking channel 73 through initialPaymentForm is what puts it on the favourites list.
    assertEquals(Arrays.asList(73), ids(manager.getListOfFavoriteChannels()));
  }

  /** Keeps what a call answers. */
  private static class Answers<T> extends ArrayList<Object> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
      // Retrofit passes any HTTP reply here, including error codes, and only transport failures
      // reach onFailure, so callers cast get(0) accordingly.
      add(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
      add(t);
    }
  }

  @Test
  public void channelsCardRegistrationAndUnregistrationReachTheApi() throws Exception {
    Answers<MerchantInformation> channels = new Answers<>();
    DotPayInvoker.getInstance().getChannels(SHOP, "10.0", "PLN", "pl", null, null, new HashMap<String, String>(), channels);
    // getChannels answers asynchronously, so await polls until the callback has added a Response
    // or a Throwable.
    await(() -> !channels.isEmpty());
    assertEquals(73, ((Response<MerchantInformation>) channels.get(0)).body().getChannels().get(0).getId());

    UnregisterData card = new UnregisterData();
    card.setCredit_card_id(PaymentPage.registerCard("4111111111111111").getCreditCardId());
    DotPayInterface api = DotPayInvoker.getInstance().getRetrofit().create(DotPayInterface.class);
    // The first unregister of the card succeeds with 200, and a second one with the same id gets
    // 404 because the card is already gone.
    assertEquals(200, api.unregisterCard(card).execute().code());
    assertEquals(404, api.unregisterCard(card).execute().code());

    // At the test address the stand-in's web form answers a registration, with its page.
    manager.setApplicationVersion(Configuration.TEST_VERSION);
    DotPayInvoker.reset();
    Answers<PaymentResult> registration = new Answers<>();
    DotPayInvoker.getInstance().registerCard("10.0", SHOP, "PLN", "pl", "Visa", "248", "guest", "android", "2.1.3",
        "card-1", "Anna", "Nowak", "anna@mail.example", null, "1", "1", "4111111111111111", "123", "3", "2030", "1", "1",
        "", registration);
    DotPayInvoker.reset();
    // Any answer, response or failure, ends the wait, and its content is not checked.
    await(() -> !registration.isEmpty());
  }

  @Test
  public void paymentStatusAndOperationTokenAreFetched() throws Exception {
    startPayment();
    choose(73);
    // The control is read after choose, from the payment model the form is built from, and the
    // same value keys the token lookup below and markPaid.
    String control = AppSDK.getInstance().getDataManager().getPaymentModel().getControl();
    // Posting the form creates the operation on the server, so without it
    // checkOperationTokenResult would not find this control.
    postPaymentForm();

    OperationTokenResult token = manager.checkOperationTokenResult(SHOP, "10.0", "PLN", control, "73");
    assertEquals(StateType.NEW, manager.getTransactionStatus(SHOP, token.getToken(), token.getNumber(), "pl").getStateType());
    // Status reads NEW until markPaid settles this control on the server, and then the same token
    // and number read COMPLETED.
    server.markPaid(control);
    assertEquals(StateType.COMPLETED, manager.getTransactionStatus(SHOP, token.getToken(), token.getNumber(), "pl").getStateType());

    try {
      // An unknown control gives no result: it throws PaymentOperationException carrying the
      // server's error code.
      manager.checkOperationTokenResult(SHOP, "10.0", "PLN", "unknown", "73");
      fail();
    } catch (PaymentOperationException e) {
      assertEquals("OPERATION_NOT_FOUND", e.getErrorCode());
    }
  }

  @Test
  public void cardsAreListedSetDefaultRemovedAndUnregistered() throws Exception {
    startPayment();
    String first = PaymentPage.registerCard("4111111111111111").getCreditCardId();
    String second = PaymentPage.registerCard("5500000000000004").getCreditCardId();
    // Cards are listed in registration order, and the second card is named Mastercard from its
    // number.
    assertEquals(Arrays.asList(first, second), cardIds(manager.getPaymentCardList()));
    assertEquals("Mastercard", manager.getPaymentCardList().get(1).getName());
    // The most recently registered card is the default until setDefaultPaymentCard picks another.
    assertEquals(second, manager.getDefaultPaymentCard().getPaymentCardId());
    manager.setDefaultPaymentCard(first);
    assertEquals(first, manager.getDefaultPaymentCard().getPaymentCardId());

    manager.removeCreditCard(first);
    assertEquals(Arrays.asList(second), cardIds(manager.getPaymentCardList()));
    // Both removeCreditCard and unregisterPaymentCard take the card off the list, one card each.
    manager.unregisterPaymentCard(second);
    assertEquals(new ArrayList<String>(), cardIds(manager.getPaymentCardList()));
  }

  @Test
  public void transactionListLoadsFromTheStore() throws Exception {
    PaymentResult saved = storedPayment();
    List<PaymentResult> list = manager.loadTransactionList();
    assertEquals(1, list.size());
    assertEquals(saved.getNumber(), list.get(0).getNumber());

    // Deleting the loaded result leaves the store empty, so the list holds nothing else saved by
    // this test.
    manager.deleteRelatedOperation(list.get(0));
    assertEquals(0, manager.loadTransactionList().size());
  }

  @Test
  public void aResultStoredAgainReplacesTheStoredOneWithItsParams() throws Exception {
    PaymentResult saved = storedPayment();
    DBHelper db = AppSDK.getInstance().getDBHelper();
    // Each of the two rounds fetches a fresh status for the same payment, adds one param and saves
    // it again.
    for (int i = 0; i < 2; i++) {
      PaymentResult again = manager.getTransactionStatus(SHOP, saved.getToken(), saved.getNumber(), "pl");
      again.getAdditionalInfoParams().add(new AdditionalInfoParam());
      db.addOrUpdatePaymentResult(again);
    }
    // The count stays at one row and one param, not two, because the second save replaces the
    // first row and the param saved with it, given that the fetched status carries no params of
    // its own.
    assertEquals(1, db.getPaymentResult().size());
    assertEquals(1, db.getAdditionalInfoParamDao().countOf());
  }

  @Test
  public void merchantChannelsComeBackAndACardIsUnregisteredBeforeAnyPaymentStarts() throws Exception {
    String card = PaymentPage.registerCard("4111111111111111").getCreditCardId();
    manager.unregisterPaymentCard(card);
    assertTrue(manager.getPaymentCardList().isEmpty());
    // Channels requested with explicit merchant, amount and currency come back without initialize,
    // all five in the server's order.
    assertEquals(Arrays.asList(73, 248, 1, 11, 82), ids(manager.getChannels(SHOP, "10.0", "PLN").getChannels()));
  }

  @Test
  public void eachSyncJobRunsAndPostsItsEvent() throws Exception {
    PaymentResult stored = storedPayment();
    // markPaid comes before the history sync, so the refreshed stored payment reads COMPLETED
    // afterwards.
    server.markPaid(stored.getControl());
    sync(SyncService.SYNC_HISTORY_TRANSACTIONS, new Bundle());
    // The history event is second to last, which means the job posts one more event after it.
    assertTrue(events.get(events.size() - 2) instanceof PaymentHistoryChangedEvent);
    assertEquals(StateType.COMPLETED, manager.loadTransactionList().get(0).getStateType());

    Bundle input = new Bundle();
    input.putString("merchant", SHOP);
    input.putString("currency", "PLN");
    input.putString("language", "pl");
    Bundle channelList = new Bundle();
    // GET_CHANNEL_LIST reads its inputs from a nested bundle under CHANNEL_INPUT_DATA, while the
    // card jobs below read flat extras.
    channelList.putBundle(SyncService.CHANNEL_INPUT_DATA, input);
    assertTrue(((AvailableChannelEvent) sync(SyncService.GET_CHANNEL_LIST, channelList)).isChannelAvailable());

    String card = PaymentPage.registerCard("4111111111111111").getCreditCardId();
    Bundle check = new Bundle();
    check.putString("amount", "10.0");
    check.putString("credit_card_id", card);
    assertTrue(((PaymentCardAvailabilityEvent) sync(SyncService.CHECK_CREDIT_CARD_AVAILABILITY, check)).isCreditCardAvailable());
    assertTrue(sync(SyncService.QUERY_CREDIT_CARD_AVAILABILITY, check) instanceof PaymentCardRegisteredEvent);

    Bundle remove = new Bundle();
    // REMOVE_CREDIT_CARDS takes a list of ids under the same key that the single-card checks use.
    remove.putStringArrayList("credit_card_id", new ArrayList<>(Arrays.asList(card)));
    assertTrue(sync(SyncService.REMOVE_CREDIT_CARDS, remove) instanceof RemoveEvent);
    assertTrue(manager.getPaymentCardList().isEmpty());
  }

  @Test
  public void aSyncJobStartsAsTheTypeAsks() {
    SyncService.startService(activity, SyncService.GET_CHANNEL_LIST);
    // Robolectric only records the service intent, and the requested job type travels in it as the
    // PARAM_SYNC_TYPE extra.
    assertEquals(SyncService.GET_CHANNEL_LIST, shadowOf(activity).getNextStartedService().getIntExtra(SyncService.PARAM_SYNC_TYPE, 0));
  }

  @Test
  public void aCardCheckAnsweredWithoutACardFormReportsTheCardUnavailable() throws Exception {
    server.stop();
    server = new PaymentApiServer() {
      @Override
      public synchronized MockResponse dispatch(RecordedRequest request) {
        MockResponse answer = super.dispatch(request);
        // Every channel list reply has its credit_card form renamed, so no channel offers card
        // payment while the other endpoints answer as usual.
        return request.getPath().contains("channels") ? answer.setBody(answer.getBody().readUtf8()
            .replace("\"form_name\":\"credit_card\"", "\"form_name\":\"other\"")) : answer;
      }
    }.start();
    startPayment();
    Bundle check = new Bundle();
    check.putString("amount", "10.0");
    check.putString("credit_card_id", PaymentPage.registerCard("4111111111111111").getCreditCardId());
    // With no card form among the channels, the check reports the card unavailable even though it
    // is registered.
    assertFalse(((PaymentCardAvailabilityEvent) sync(SyncService.CHECK_CREDIT_CARD_AVAILABILITY, check)).isCreditCardAvailable());
  }

  @Test
  public void aChannelRequestThatCannotConnectEndsInConnectionError() throws Exception {
    server.stop();
    manager.initialize(activity, new PaymentInformation(SHOP, 10.0, "Ticket", "PLN"));
    // With the server stopped the channel request fails in the background, so await waits until
    // the failure callback has run.
    await(() -> !callbacks.isEmpty());
    assertEquals(Arrays.asList("failure CONNECTION_ERROR"), callbacks);
    // A status poll that cannot reach the server ends in NoConnectionException, which the polling screens catch.
    try {
      manager.getTransactionStatus("1234", "token", "M1234-1", "pl");
      fail();
    } catch (NoConnectionException expected) {
    }
  }

  @Test
  public void offlineCallsEndInNoConnectionOrConnectionError() throws Exception {
    // A null active network is the offline case, so getLanguages throws NoConnectionException.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    try {
      manager.getLanguages();
      fail();
    } catch (NoConnectionException expected) {
    }
    manager.initialize(activity, new PaymentInformation(SHOP, 10.0, "Ticket", "PLN"));
    // Idling the main looper is enough to deliver this failure, whereas the stopped-server test
    // has to wait with await.
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("failure CONNECTION_ERROR"), callbacks);
  }

  /** Starts a payment and waits for its channel list. */
  private void startPayment() throws Exception {
    manager.initialize(activity, new PaymentInformation(SHOP, 10.0, "Ticket", "PLN"));
    // initialize loads channels asynchronously, and later steps such as choose need them loaded.
    await(() -> !manager.getChannels().isEmpty());
  }

  /** The user picks a channel, as the channel screens do. */
  private void choose(int channelId) {
    Channel channel = manager.getChannels(new int[] {channelId}).get(0);
    // Marks this as a plain channel payment, after which initialPaymentForm builds the payment
    // model whose control the tests read.
    channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
    manager.initialPaymentForm(activity, channel);
  }

  /** Posts the payment form as the payment screen's WebView does; returns what the page reports. */
  private String postPaymentForm() throws IOException {
    // The query string comes from the current payment model, so choose must have run first.
    return PaymentPage.postForm(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE,
        WebViewHelper.getQueryString(AppSDK.getInstance().getDataManager().getPaymentModel()));
  }

  /** A payment that the payment screen saved in the store. */
  private PaymentResult storedPayment() throws Exception {
    startPayment();
    choose(73);
    String control = AppSDK.getInstance().getDataManager().getPaymentModel().getControl();
    postPaymentForm();
    OperationTokenResult token = manager.checkOperationTokenResult(SHOP, "10.0", "PLN", control, "73");
    PaymentResult result = manager.getTransactionStatus(SHOP, token.getToken(), token.getNumber(), "pl");
    // Control and recipient are set by hand before saving, because later steps such as markPaid on
    // stored.getControl() depend on them.
    result.setControl(control);
    result.setRecipientId(SHOP);
    AppSDK.getInstance().getDBHelper().updatePaymentResult(result);
    return result;
  }

  private ResultEvent sync(int type, Bundle extras) {
    // The list is cleared first so that the returned last element belongs to this job.
    events.clear();
    Intent intent = new Intent(activity, SyncService.class).putExtras(extras).putExtra(SyncService.PARAM_SYNC_TYPE, type);
    // handleIntent runs the job on this thread, so all its events have been posted by the time it
    // returns.
    Robolectric.buildIntentService(SyncService.class, intent).handleIntent();
    return events.get(events.size() - 1);
  }

  /**
   * Ids are kept in list order, so the assertions check order as well as membership.
   */
  private static List<Integer> ids(List<Channel> channels) {
    List<Integer> ids = new ArrayList<>();
    for (Channel channel : channels) {
      ids.add(channel.getId());
    }
    return ids;
  }

  private static List<String> cardIds(List<PaymentCardInfo> cards) {
    List<String> ids = new ArrayList<>();
    for (PaymentCardInfo card : cards) {
      ids.add(card.getPaymentCardId());
    }
    return ids;
  }
}
