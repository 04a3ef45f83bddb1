package pl.syvelia.paymentsmobile.dotpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.syvelia.paymentsmobile.dotpay.PaymentPage.await;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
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

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.server.PaymentApiServer;
import pl.syvelia.paymentsmobile.dotpay.utils.WebViewHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
  private static final String SHOP = "1234";

  private PaymentApiServer server;
  private PaymentManager manager;
  private Activity host;

  @Before
  public void setUp() throws IOException {
    server = new PaymentApiServer().start();
    manager = PaymentManager.getInstance();
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() throws IOException {
    PaymentPage.closeAll();
    server.stop();
  }

  @Test
  public void channelScreenListsFavouritesAndChannelsAndATapOpensThePaymentForm() throws Exception {
    Intent channels = startPayment();
    choose(73);
    PaymentMethodsActivity screen = open(PaymentMethodsActivity.class, channels);
    final ListView list = (ListView) screen.findViewById(R.id.list);
    final GridView grid = (GridView) screen.findViewById(R.id.gridview);
    await(() -> grid.getAdapter().getCount() == 4 && list.getAdapter().getCount() == 3);

    // The favourite sits under the header; the grid holds the other channels.
    assertEquals(73, ((PaymentMethod) list.getItemAtPosition(1)).getId());
    Channel tapped = (Channel) grid.getAdapter().getItem(0);
    assertTrue(tapped.getId() != 73);
    grid.getAdapter().getView(0, null, grid).performClick();
    assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertEquals(tapped.getId(), AppSDK.getInstance().getDataManager().getPaymentModel().getLastSelectedChannel().getId());
  }

  @Test
  public void channelsAndAFavouriteWithoutALogoAreListedWithNoImage() throws Exception {
    Intent channels = startPayment();
    // The API answers the channels with empty logos.
    for (Channel channel : manager.getChannels()) {
      channel.setLogo("");
    }
    choose(73);
    PaymentMethodsActivity screen = open(PaymentMethodsActivity.class, channels);
    final ListView list = (ListView) screen.findViewById(R.id.list);
    final GridView grid = (GridView) screen.findViewById(R.id.gridview);
    await(() -> grid.getAdapter().getCount() == 4 && list.getAdapter().getCount() == 3);

    assertNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.favoriteLogoImg)).getDrawable());
    assertNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.channelImg)).getDrawable());
  }

  @Test
  public void paymentFormValidatesPostsTheWebFormAndItsAnswerLeadsToTheResult() throws Exception {
    startPayment();
    PaymentActivity screen = open(PaymentActivity.class, choose(73));
    Button next = (Button) screen.findViewById(R.id.nextBt);
    assertFalse(next.isEnabled());
    ((EditText) screen.findViewById(R.id.nameEv)).setText("Jan");
    ((EditText) screen.findViewById(R.id.lastNameEv)).setText("Kowalski");
    ((EditText) screen.findViewById(R.id.emailEv)).setText("jan@mail.example");
    assertTrue(next.isEnabled());

    // The required consent is still empty.
    next.performClick();
    assertEquals(screen.getString(R.string.dpsdk_validation_check_box),
        ((TextView) screen.findViewById(R.id.regulationDescripTv)).getError().toString());
    ((CheckBox) screen.findViewById(R.id.acceptRegulationsCheckBox)).setChecked(true);
    ((CheckBox) screen.findViewById(R.id.acceptPersonalPolicyChBox)).setChecked(true);
    next.performClick();
    ShadowLooper.idleMainLooper();
    WebView webView = (WebView) screen.findViewById(R.id.webView);
    Object page = loadedPage(webView);
    assertEquals("jan@mail.example", AppSDK.getInstance().getDataManager().getPaymentModel().getSenderInformation().get("email"));

    server.markPaid(AppSDK.getInstance().getDataManager().getPaymentModel().getControl());
    String message = postWebForm();
    // A file the page offers opens from its own address.
    String file = Constants.DOT_PAY_WEB_PAYMENT_URL_RELEASE + "instruction/M1000-1000.pdf";
    shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 0);
    assertEquals(file, shadowOf(screen).getNextStartedActivity().getDataString());
    // The bank's page, elsewhere, is not the payment's page: what it reports is not the result.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://bank.example/", null);
    notify(page, message);
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(screen).getNextStartedActivity());
    notify(loadedPage(webView), message);
    ShadowLooper.idleMainLooper();
    Intent result = shadowOf(screen).getNextStartedActivity();
    assertEquals(PaymentResultActivity.class.getName(), result.getComponent().getClassName());
    // Extra info that comes only as HTML shows as formatted text.
    AppSDK.getInstance().getDataManager().getPaymentResult().setAdditional_info_html("Paid with <b>BLIK</b>");
    PaymentResultActivity resultScreen = open(PaymentResultActivity.class, result);
    assertEquals(screen.getString(R.string.dpsdk_payment_state_executed),
        ((TextView) resultScreen.findViewById(R.id.paymentStatusTv)).getText().toString());
    assertEquals("Paid with BLIK", ((TextView) resultScreen.findViewById(R.id.pd_additional_info_text)).getText().toString());
  }

  @Test
  public void senderInformationWithoutAStreetStillFillsTheForm() throws Exception {
    PaymentInformation payment = new PaymentInformation(SHOP, 10.0, "Ticket", "PLN");
    payment.getSenderInformation().put("firstname", "Jan");
    payment.getSenderInformation().put("street", null);
    manager.initialize(host, payment);
    await(() -> !manager.getChannels().isEmpty());
    PaymentActivity screen = open(PaymentActivity.class, choose(82));
    assertEquals("Jan", ((EditText) screen.findViewById(R.id.nameEv)).getText().toString());
    assertEquals("", ((EditText) screen.findViewById(R.id.streetEv)).getText().toString());
  }

  @Test
  public void tappedTransferAndCashLeadThroughTheirFormsToTheInstructions() throws Exception {
    PaymentActivity transfer = tapAndPay(11);
    LinearLayout params = (LinearLayout) transfer.findViewById(R.id.mainHolderLl);
    assertEquals("PL61109010140000071219812874", ((TextView) params.findViewById(R.id.paramValueTv)).getText().toString());
    params.findViewById(R.id.paramCopyBt).performClick();
    assertEquals("PL61109010140000071219812874",
        ((ClipboardManager) transfer.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    transfer.findViewById(R.id.channelHolder).performClick();
    ShadowLooper.idleMainLooper();
    ViewPager pager = (ViewPager) transfer.findViewById(R.id.transferPager);
    assertEquals(1, pager.getCurrentItem());
    // The bank tab opens the instruction page that the answer links to.
    Response bankPage = get(shadowOf((WebView) pager.findViewById(R.id.webView)).getLastLoadedUrl());
    assertTrue(bankPage.header("Content-Type").startsWith("text/html"));
    assertTrue(bankPage.body().string().contains("Pay 10.00 PLN to the account PL61109010140000071219812874"));

    transfer.findViewById(R.id.ctrlButton).performClick();
    await(() -> shadowOf(transfer).peekNextStartedActivity() != null);
    assertEquals(PaymentResultActivity.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
    assertEquals(StateType.NEW, AppSDK.getInstance().getDataManager().getPaymentResult().getStateType());

    // Cash: the instruction comes as a PDF to download.
    PaymentActivity cash = tapAndPay(82);
    shadowOf(cash.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    cash.findViewById(R.id.transactionPaymentBtn).performClick();
    ShadowDownloadManager downloads = shadowOf((DownloadManager) cash.getSystemService(Context.DOWNLOAD_SERVICE));
    Response pdf = get(shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString());
    assertEquals("application/pdf", pdf.header("Content-Type"));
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
    shadowOf(webView).getWebViewClient().onPageStarted(webView, Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE, null);
    return shadowOf(webView).getJavascriptInterface("Android");
  }

  private static void notify(Object page, String message) throws Exception {
    page.getClass().getMethod("notifyMessage", String.class).invoke(page, message);
  }

  /** Opens a screen; it is closed after the test, so it leaves the event bus. */
  private <T extends Activity> T open(Class<T> type, Intent intent) {
    return PaymentPage.open(type, intent).get();
  }

  /** Starts a payment and waits for its channel list; returns the channel screen it opens. */
  private Intent startPayment() throws Exception {
    manager.initialize(host, new PaymentInformation(SHOP, 10.0, "Ticket", "PLN"));
    await(() -> !manager.getChannels().isEmpty());
    return shadowOf(host).getNextStartedActivity();
  }

  /** The user picks a channel, as the channel screens do; returns the payment screen it opens. */
  private Intent choose(int channelId) {
    Channel channel = manager.getChannels(new int[] {channelId}).get(0);
    channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
    manager.initialPaymentForm(host, channel);
    return shadowOf(host).getNextStartedActivity();
  }

  /** On the channel screen the user taps the channel, fills its form and goes on; the page answers. */
  private PaymentActivity tapAndPay(int channelId) throws Exception {
    PaymentMethodsActivity channels = open(PaymentMethodsActivity.class, startPayment());
    final GridView grid = (GridView) channels.findViewById(R.id.gridview);
    await(() -> grid.getAdapter().getCount() > 0);
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      if (((Channel) grid.getAdapter().getItem(i)).getId() == channelId) {
        grid.getAdapter().getView(i, null, grid).performClick();
      }
    }
    PaymentActivity screen = open(PaymentActivity.class, shadowOf(channels).getNextStartedActivity());
    ((EditText) screen.findViewById(R.id.nameEv)).setText("Jan");
    ((EditText) screen.findViewById(R.id.lastNameEv)).setText("Kowalski");
    ((EditText) screen.findViewById(R.id.emailEv)).setText("jan@mail.example");
    ((EditText) screen.findViewById(R.id.phoneEv)).setText("+48500600700");
    ((CheckBox) screen.findViewById(R.id.acceptRegulationsCheckBox)).setChecked(true);
    ((CheckBox) screen.findViewById(R.id.acceptPersonalPolicyChBox)).setChecked(true);
    screen.findViewById(R.id.nextBt).performClick();
    ShadowLooper.idleMainLooper();
    notify(loadedPage((WebView) screen.findViewById(R.id.webView)), postWebForm());
    ShadowLooper.idleMainLooper();
    return screen;
  }

  private static Response get(String url) throws IOException {
    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    assertEquals(200, response.code());
    return response;
  }

  /** Plays the browser: posts what the WebView was asked to post, returns what the page reports. */
  private static String postWebForm() throws IOException {
    return postWebForm(AppSDK.getInstance().getDataManager().getPaymentModel());
  }

  private static String postWebForm(PaymentModel payment) throws IOException {
    return PaymentPage.postForm(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE, WebViewHelper.getQueryString(payment));
  }
}
