/*
 * Runs the SDK's payment screens under Robolectric against VaryingServer, a PaymentApiServer whose
 * answers a test can change while it runs: an exchanged amount, no card form, a delayed status
 * answer, plus a count of status queries. Most tests start a payment with
 * PaymentManager.initialize on a plain host activity, wait for the channel list and open screens
 * from the intents the SDK starts. Screens open through PaymentPage.open, so tearDown closes them
 * before the server stops. Robolectric's WebView loads no page, so tests post the web form
 * themselves with postWebForm. They then fake onPageStarted and hand the page's message to the
 * "Android" JavaScript interface by reflection.
 */
package pl.syvelia.paymentsmobile.dotpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.syvelia.paymentsmobile.dotpay.PaymentPage.await;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.PaymentPage;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.fragment.PaymentMethodsFragment;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.utils.WebViewHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
  /**
   * The same shop id that PaymentPage posts as id=1234, so payments made here match forms posted
   * there.
   */
  private static final String SHOP = "1234";

  private VaryingServer server;
  private PaymentManager manager;
  private Activity host;

  /** The payment API with an exchanged amount, late status answers or no card form, as a test sets them. */
  private static class VaryingServer extends PaymentApiServer {
    /**
     * These fields are volatile because the test thread writes them while MockWebServer's threads
     * read them in dispatch.
     */
    volatile String exchangeRate;
    volatile boolean noCardForm;
    volatile long statusDelay;
    /**
     * Atomic because dispatch increments it on server threads while the test reads it.
     */
    final AtomicInteger statusCalls = new AtomicInteger();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
      // Each answer starts from the base server's answer and is only adjusted here.
      MockResponse answer = super.dispatch(request);
      String path = request.getRequestUrl().encodedPath();
      // Status queries are counted and their body held back by statusDelay ms; 0 sends it at once.
      if (path.endsWith("payment_operation/")) {
        statusCalls.incrementAndGet();
        answer.setBodyDelay(statusDelay, TimeUnit.MILLISECONDS);
      } else if (path.endsWith("channels/") && exchangeRate != null) {
        // A literal text replacement on the base JSON: for "4.25" the channels answer becomes
        // exchanged from "2.35 EUR" at rate 4.25. If the base body spells these fields any other
        // way, nothing changes.
        answer.setBody(answer.getBody().readUtf8().replace("\"is_exchanged\":\"false\",\"exchange_rate\":\"1.0000000\"",
            "\"is_exchanged\":\"true\",\"original_money\":\"2.35 EUR\",\"exchange_rate\":\"" + exchangeRate + "\""));
      } else if (path.endsWith("channels/") && noCardForm) {
        JsonObject body = new JsonParser().parse(answer.getBody().readUtf8()).getAsJsonObject();
        JsonArray forms = body.getAsJsonArray("forms");
        // Walks backwards so removing entry i never shifts an entry still to be checked.
        for (int i = forms.size() - 1; i >= 0; i--) {
          if (forms.get(i).getAsJsonObject().get("form_name").getAsString().equals("credit_card")) {
            forms.remove(i);
          }
        }
        answer.setBody(body.toString());
      }
      return answer;
    }
  }

  @Before
  public void setUp() throws IOException {
    // Every test gets a new server and a new host activity that takes the SDK's started
    // activities.
    server = new VaryingServer();
    server.start();
    manager = PaymentManager.getInstance();
    // A plain Activity built directly is not in PaymentPage's list, so tearDown does not close it.
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() throws IOException {
    // Screens close before the server stops so they do not react to its loss.
    PaymentPage.closeAll();
    server.stop();
  }

  @Test
  public void channelScreenListsFavouritesAndChannelsAndATapOpensThePaymentForm() throws Exception {
    // choose(73) then makes channel 73 the favourite that the list shows under its header.
    Intent channels = startPayment();
    choose(73);
    ActivityController<PaymentMethodsActivity> controller = PaymentPage.open(PaymentMethodsActivity.class, channels);
    PaymentMethodsActivity screen = controller.get();
    final ListView list = (ListView) screen.findViewById(R.id.list);
    final GridView grid = (GridView) screen.findViewById(R.id.gridview);
    // These counts hold only once both loaders have delivered, so the test waits for them rather
    // than reading at once.
    await(() -> grid.getAdapter().getCount() == 4 && list.getAdapter().getCount() == 3);
    // Back on the screen, the loaders hand over their lists again.
    controller.pause().resume();
    await(() -> grid.getAdapter().getCount() == 4 && list.getAdapter().getCount() == 3);

    // The favourite sits under the header; the grid holds the other channels.
    assertEquals(73, ((PaymentMethod) list.getItemAtPosition(1)).getId());
    // The first grid channel is not the favourite, which proves the tap selects exactly the tapped
    // channel.
    Channel tapped = (Channel) grid.getAdapter().getItem(0);
    assertTrue(tapped.getId() != 73);
    grid.getAdapter().getView(0, null, grid).performClick();
    // A tap in the grid starts PaymentActivity and records the channel as the last selected one.
    assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertEquals(tapped.getId(), AppSDK.getInstance().getDataManager().getPaymentModel().getLastSelectedChannel().getId());
  }

  @Test
  public void channelsAndAFavouriteWithoutALogoAreListedWithNoImage() throws Exception {
    Intent channels = startPayment();
    // The API answers the channels with empty logos.
    for (Channel channel : manager.getChannels()) {
      // Clearing the logos in the cached list stands for an API answer whose logos are empty.
      channel.setLogo("");
    }
    choose(73);
    PaymentMethodsActivity screen = open(PaymentMethodsActivity.class, channels);
    final ListView list = (ListView) screen.findViewById(R.id.list);
    final GridView grid = (GridView) screen.findViewById(R.id.gridview);
    await(() -> grid.getAdapter().getCount() == 4 && list.getAdapter().getCount() == 3);

    // A missing logo leaves the image view with no drawable in both the favourite row and the
    // grid.
    assertNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.favoriteLogoImg)).getDrawable());
    assertNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.channelImg)).getDrawable());
  }

  @Test
  public void paymentFormValidatesPostsTheWebFormAndItsAnswerLeadsToTheResult() throws Exception {
    startPayment();
    PaymentActivity screen = open(PaymentActivity.class, choose(73));
    Button next = (Button) screen.findViewById(R.id.nextBt);
    // Next stays disabled until name, last name and email all have text.
    assertFalse(next.isEnabled());
    ((EditText) screen.findViewById(R.id.nameEv)).setText("Jan");
    ((EditText) screen.findViewById(R.id.lastNameEv)).setText("Kowalski");
    ((EditText) screen.findViewById(R.id.emailEv)).setText("jan@mail.example");
    assertTrue(next.isEnabled());

    // The required consent is still empty.
    next.performClick();
    // Without the required consent the click shows the validation error on the regulations text
    // instead of going on.
    assertEquals(screen.getString(R.string.dpsdk_validation_check_box),
        ((TextView) screen.findViewById(R.id.regulationDescripTv)).getError().toString());
    ((CheckBox) screen.findViewById(R.id.acceptRegulationsCheckBox)).setChecked(true);
    ((CheckBox) screen.findViewById(R.id.acceptPersonalPolicyChBox)).setChecked(true);
    // With both boxes checked the click goes on to the web form, and idling lets the screen post
    // it.
    next.performClick();
    ShadowLooper.idleMainLooper();
    WebView webView = (WebView) screen.findViewById(R.id.webView);
    Object page = loadedPage(webView);
    // The email typed into the form is copied into the payment model's sender information.
    assertEquals("jan@mail.example", AppSDK.getInstance().getDataManager().getPaymentModel().getSenderInformation().get("email"));

    // Paid before the form is posted, so the message the page returns reports a paid payment.
    server.markPaid(AppSDK.getInstance().getDataManager().getPaymentModel().getControl());
    String message = postWebForm();
    // A file the page offers opens from its own address.
    String file = Constants.DOT_PAY_WEB_PAYMENT_URL_RELEASE + "instruction/M1000-1000.pdf";
    // A download under the payment site's own address is handed to an activity that views that
    // URL.
    shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 0);
    assertEquals(file, shadowOf(screen).getNextStartedActivity().getDataString());
    // The bank's page, elsewhere, is not the payment's page: what it reports is not the result.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://bank.example/", null);
    // The interface is called after the WebView has reported the bank's page, so its message must
    // not start the result screen.
    notify(page, message);
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(screen).getNextStartedActivity());
    // A new page start on the payment's redirect address makes the same message lead to
    // PaymentResultActivity.
    notify(loadedPage(webView), message);
    ShadowLooper.idleMainLooper();
    Intent result = shadowOf(screen).getNextStartedActivity();
    assertEquals(PaymentResultActivity.class.getName(), result.getComponent().getClassName());
    // Extra info that comes only as HTML shows as formatted text.
    AppSDK.getInstance().getDataManager().getPaymentResult().setAdditional_info_html("Paid with <b>BLIK</b>");
    PaymentResultActivity resultScreen = open(PaymentResultActivity.class, result);
    assertEquals(screen.getString(R.string.dpsdk_payment_state_executed),
        ((TextView) resultScreen.findViewById(R.id.paymentStatusTv)).getText().toString());
    // The HTML tags are rendered away, leaving only the text.
    assertEquals("Paid with BLIK", ((TextView) resultScreen.findViewById(R.id.pd_additional_info_text)).getText().toString());
  }

  @Test
  public void senderInformationWithoutAStreetStillFillsTheForm() throws Exception {
    PaymentInformation payment = new PaymentInformation(SHOP, 10.0, "Ticket", "PLN");
    payment.getSenderInformation().put("firstname", "Jan");
    // A null street must end up as an empty field.
    payment.getSenderInformation().put("street", null);
    manager.initialize(host, payment);
    await(() -> !manager.getChannels().isEmpty());
    // Channel 82 is chosen once channels have loaded, with no channel screen in between.
    PaymentActivity screen = open(PaymentActivity.class, choose(82));
    assertEquals("Jan", ((EditText) screen.findViewById(R.id.nameEv)).getText().toString());
    assertEquals("", ((EditText) screen.findViewById(R.id.streetEv)).getText().toString());
  }

  @Test
  public void savedCardWhoseCheckOffersNoCardFormOrFailsShowsAnError() throws Exception {
    // The registered card makes the list hold 3 entries.
    PaymentPage.registerCard("4111111111111111");
    final PaymentMethodsActivity screen = open(PaymentMethodsActivity.class, startPayment());
    final ListView list = (ListView) screen.findViewById(R.id.list);
    await(() -> list.getAdapter().getCount() == 3);
    // Set after the list has loaded, so only the check made by the tap sees channels without the
    // card form.
    server.noCardForm = true;
    tapFavourite(list);
    await(() -> screen.findViewById(R.id.snackbar_text) != null);
    assertEquals(screen.getString(R.string.dpsdk_unknown_server_error),
        ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
    // Five seconds of looper time let the snackbar time out and leave the view tree.
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    assertNull(screen.findViewById(R.id.snackbar_text));

    // The check finds no server.
    server.stop();
    // With the server stopped the check fails, shows the snackbar again and starts no screen.
    tapFavourite(list);
    await(() -> screen.findViewById(R.id.snackbar_text) != null);
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  private static void tapFavourite(ListView list) {
    // Child 1 is the favourite row just below the header.
    View row = list.getChildAt(1);
    float y = row.getTop() + row.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // Down and up at the same time and place at x = 10 make a tap the list handles as an item
    // click.
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
  }

  @Test
  public void exchangedAmountShowsItsRate() throws Exception {
    // Set before startPayment so the channels answer itself is the exchanged one.
    server.exchangeRate = "4.25";
    startPayment();
    PaymentActivity screen = open(PaymentActivity.class, choose(73));
    // The rate label joins the original money, " * ", the rate and the payment currency with no
    // space before it.
    assertEquals("2.35 EUR * 4.25PLN", ((TextView) screen.findViewById(R.id.exchangeRatesTv)).getText().toString());
  }

  @Test
  public void interruptionAsksForTheTokenAgainAndAFailedStatusStillLetsTheUserClose() throws Exception {
    startPayment();
    PaymentActivity screen = open(PaymentActivity.class, choose(73));
    fillAndGoOn(screen);
    // Interrupted before the page has made the payment: the server knows no token yet.
    interrupt(screen);
    // The interrupt shows a progress dialog; once it closes, the screen is still open because the
    // server knew no token yet.
    final Dialog progress = ShadowDialog.getLatestDialog();
    await(() -> !progress.isShowing());
    assertFalse(screen.isFinishing());
    // After the form is posted the server knows the payment, so the second interrupt leads to the
    // result screen.
    postWebForm();
    interrupt(screen);
    // peek leaves the intent queued, so the result screen below can still take it with
    // getNextStartedActivity.
    await(() -> shadowOf(screen).peekNextStartedActivity() != null);

    // The status query finds no server.
    server.stop();
    PaymentResultActivity result = open(PaymentResultActivity.class, shadowOf(screen).getNextStartedActivity());
    final Button ok = (Button) result.findViewById(R.id.rControlBtn);
    // The OK button gets its listener only after the failed status query, so waiting for it waits
    // for that query.
    await(ok::hasOnClickListeners);
    // A failed query leaves the status shown as waiting.
    assertEquals(screen.getString(R.string.dpsdk_payment_state_waiting),
        ((TextView) result.findViewById(R.id.paymentStatusTv)).getText().toString());
    ok.performClick();
    // OK still closes the screen even though no status arrived.
    assertTrue(result.isFinishing());
  }

  @Test
  public void resultScreenPollsOneStatusAtATimeAndStopsWhenClosed() throws Exception {
    PaymentActivity transfer = tapAndPay(11);
    // The control button on the transfer form leads to the result screen, whose intent is then
    // reused twice.
    transfer.findViewById(R.id.ctrlButton).performClick();
    await(() -> shadowOf(transfer).peekNextStartedActivity() != null);
    Intent waiting = shadowOf(transfer).getNextStartedActivity();
    // Closed while it polls: no later tick asks for the status.
    Robolectric.buildActivity(PaymentResultActivity.class, waiting).setup().pause().stop().destroy();
    // The sleeps let any in-flight query reach the server; three seconds of looper time bring no
    // new call, so no tick fires after destroy.
    Thread.sleep(300);
    int calls = server.statusCalls.get();
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    Thread.sleep(300);
    assertEquals(calls, server.statusCalls.get());

    // The first poll answers late and still new; the payment is paid before the next tick.
    String control = AppSDK.getInstance().getDataManager().getPaymentModel().getControl();
    // The first poll of the reopened screen answers 1.5 s late and still reports new.
    server.statusDelay = 1500;
    open(PaymentResultActivity.class, waiting);
    // 300 ms in, that poll is in flight; removing the delay and marking the payment paid makes the
    // next poll see completed.
    Thread.sleep(300);
    server.statusDelay = 0;
    server.markPaid(control);
    // One second of looper time fires the next tick; the 2 s sleep lets the late first answer and
    // the next one both arrive before the final idle.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    Thread.sleep(2000);
    ShadowLooper.idleMainLooper();
    // Every stored record with this control must be completed; a late new answer must not
    // overwrite the later completed one.
    for (PaymentResult saved : manager.loadTransactionList()) {
      assertTrue(!control.equals(saved.getControl()) || "completed".equals(saved.getStatus()));
    }
  }

  @Test
  public void tappedTransferAndCashLeadThroughTheirFormsToTheInstructions() throws Exception {
    PaymentActivity transfer = tapAndPay(11);
    LinearLayout params = (LinearLayout) transfer.findViewById(R.id.mainHolderLl);
    // The transfer form shows the account number and copies it to the clipboard.
    assertEquals("PL61109010140000071219812874", ((TextView) params.findViewById(R.id.paramValueTv)).getText().toString());
    params.findViewById(R.id.paramCopyBt).performClick();
    assertEquals("PL61109010140000071219812874",
        ((ClipboardManager) transfer.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    // Tapping the channel header moves the pager to page 1, the bank tab.
    transfer.findViewById(R.id.channelHolder).performClick();
    ShadowLooper.idleMainLooper();
    ViewPager pager = (ViewPager) transfer.findViewById(R.id.transferPager);
    assertEquals(1, pager.getCurrentItem());
    // The bank tab opens the instruction page that the answer links to.
    Response bankPage = get(shadowOf((WebView) pager.findViewById(R.id.webView)).getLastLoadedUrl());
    // get() has already asserted status 200; this checks that the page is HTML and names the
    // amount and account.
    assertTrue(bankPage.header("Content-Type").startsWith("text/html"));
    assertTrue(bankPage.body().string().contains("Pay 10.00 PLN to the account PL61109010140000071219812874"));

    transfer.findViewById(R.id.ctrlButton).performClick();
    await(() -> shadowOf(transfer).peekNextStartedActivity() != null);
    assertEquals(PaymentResultActivity.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
    // Unpaid on the server, the result is NEW.
    assertEquals(StateType.NEW, AppSDK.getInstance().getDataManager().getPaymentResult().getStateType());

    // Cash: the instruction comes as a PDF to download.
    PaymentActivity cash = tapAndPay(82);
    // Storage permissions are granted before the button is tapped, so the tap queues a download.
    shadowOf(cash.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    cash.findViewById(R.id.transactionPaymentBtn).performClick();
    ShadowDownloadManager downloads = shadowOf((DownloadManager) cash.getSystemService(Context.DOWNLOAD_SERVICE));
    // The newest DownloadManager request holds the instruction's URI, which is fetched from the
    // server.
    Response pdf = get(shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString());
    assertEquals("application/pdf", pdf.header("Content-Type"));
    // PDFBox reads the text of the PDF; try-with-resources closes the document.
    try (PDDocument document = PDDocument.load(pdf.body().bytes())) {
      assertTrue(new PDFTextStripper().getText(document).contains("Pay 10.00 PLN to the account PL61109010140000071219812874"));
    }
  }

  @Test
  public void addCardFromThePaymentOpensTheCardForm() throws Exception {
    PaymentMethodsActivity channels = open(PaymentMethodsActivity.class, startPayment());
    ((PaymentMethodsFragment) channels.getSupportFragmentManager().findFragmentById(R.id.paymentMethod_fragment_container)).showAddCreditCard();
    // Not resumed: resuming asks card.io whether it can scan, and its classes fail the JVM's verifier.
    ActivityController<CreditCardRegistrationActivity> form = Robolectric.buildActivity(CreditCardRegistrationActivity.class,
        shadowOf(channels).getNextStartedActivity()).create().start();
    CreditCardRegistrationActivity screen = form.get();

    assertEquals(View.VISIBLE, screen.findViewById(R.id.cardNumberEt).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.dpsdk_credit_card_button_container).getVisibility());
    form.stop().destroy();
  }

  /** The page has loaded in the WebView; returns the interface the page reports through. */
  private static Object loadedPage(WebView webView) {
    // Robolectric runs no page, so this fakes the start of the payment's redirect page, which lets
    // the screen accept the page's messages.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE, null);
    return shadowOf(webView).getJavascriptInterface("Android");
  }

  private static void notify(Object page, String message) throws Exception {
    // Reflection, because the interface's type is not known here; the call runs on the test
    // thread.
    page.getClass().getMethod("notifyMessage", String.class).invoke(page, message);
  }

  /** Opens a screen; it is closed after the test, so it leaves the event bus. */
  private <T extends Activity> T open(Class<T> type, Intent intent) {
    // Registering with PaymentPage lets tearDown pause, stop and destroy the screen.
    return PaymentPage.open(type, intent).get();
  }

  /** Starts a payment and waits for its channel list; returns the channel screen it opens. */
  private Intent startPayment() throws Exception {
    // A 10.0 PLN payment named "Ticket" for SHOP; the host's next started activity is the channel
    // screen.
    manager.initialize(host, new PaymentInformation(SHOP, 10.0, "Ticket", "PLN"));
    await(() -> !manager.getChannels().isEmpty());
    return shadowOf(host).getNextStartedActivity();
  }

  /** The user picks a channel, as the channel screens do; returns the payment screen it opens. */
  private Intent choose(int channelId) {
    // get(0) fails when no channel has this id.
    Channel channel = manager.getChannels(new int[] {channelId}).get(0);
    channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
    // The host starts the payment screen, whose intent is returned.
    manager.initialPaymentForm(host, channel);
    return shadowOf(host).getNextStartedActivity();
  }

  /** On the channel screen the user taps the channel, fills its form and goes on; the page answers. */
  private PaymentActivity tapAndPay(int channelId) throws Exception {
    PaymentMethodsActivity channels = open(PaymentMethodsActivity.class, startPayment());
    final GridView grid = (GridView) channels.findViewById(R.id.gridview);
    await(() -> grid.getAdapter().getCount() > 0);
    // Clicks every grid item with this id, so the payment screen taken below is the one started
    // last.
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      if (((Channel) grid.getAdapter().getItem(i)).getId() == channelId) {
        grid.getAdapter().getView(i, null, grid).performClick();
      }
    }
    PaymentActivity screen = open(PaymentActivity.class, shadowOf(channels).getNextStartedActivity());
    fillAndGoOn(screen);
    // Posts the web form and passes its message to the page, taking the payment past the web form.
    notify(loadedPage((WebView) screen.findViewById(R.id.webView)), postWebForm());
    ShadowLooper.idleMainLooper();
    return screen;
  }

  /** The user fills the payment form and goes on to the web form. */
  private static void fillAndGoOn(PaymentActivity screen) {
    ((EditText) screen.findViewById(R.id.nameEv)).setText("Jan");
    ((EditText) screen.findViewById(R.id.lastNameEv)).setText("Kowalski");
    ((EditText) screen.findViewById(R.id.emailEv)).setText("jan@mail.example");
    ((EditText) screen.findViewById(R.id.phoneEv)).setText("+48500600700");
    ((CheckBox) screen.findViewById(R.id.acceptRegulationsCheckBox)).setChecked(true);
    ((CheckBox) screen.findViewById(R.id.acceptPersonalPolicyChBox)).setChecked(true);
    // Idling lets the screen set up and post the web form before the caller continues.
    screen.findViewById(R.id.nextBt).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The user goes back from the web form and confirms interrupting the payment. */
  private static void interrupt(PaymentActivity screen) {
    // The back key opens a confirm dialog, and its positive button confirms the interrupt.
    screen.onBackKeyPressed();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  private static Response get(String url) throws IOException {
    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    // Every fetch in these tests must succeed, so the status is checked here once.
    assertEquals(200, response.code());
    return response;
  }

  /** Plays the browser: posts what the WebView was asked to post, returns what the page reports. */
  private static String postWebForm() throws IOException {
    // Uses the SDK's current payment model, so the form matches what the screen would post.
    return postWebForm(AppSDK.getInstance().getDataManager().getPaymentModel());
  }

  private static String postWebForm(PaymentModel payment) throws IOException {
    // getQueryString builds the form body from the payment model, and it is posted to the redirect
    // address as the WebView would.
    return PaymentPage.postForm(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE, WebViewHelper.getQueryString(payment));
  }
}
