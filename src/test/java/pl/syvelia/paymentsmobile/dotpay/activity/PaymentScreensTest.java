package pl.syvelia.paymentsmobile.dotpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ListView;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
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
    server.stop();
  }

  @Test
  public void channelScreenListsFavouritesAndChannelsAndATapOpensThePaymentForm() throws Exception {
    startPayment();
    choose(73);
    Intent next = shadowOf(host).getNextStartedActivity();
    PaymentMethodsActivity screen = Robolectric.buildActivity(PaymentMethodsActivity.class, next).setup().get();
    final ListView list = (ListView) screen.findViewById(R.id.list);
    final GridView grid = (GridView) screen.findViewById(R.id.gridview);
    await(() -> grid.getAdapter().getCount() == 5 && list.getAdapter().getCount() == 3);

    assertEquals(73, ((PaymentMethod) list.getItemAtPosition(1)).getId());
    grid.getAdapter().getView(0, null, grid).performClick();
    assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertEquals(73, AppSDK.getInstance().getDataManager().getPaymentModel().getLastSelectedChannel().getId());
  }

  /** Starts a payment and waits for its channel list. */
  private void startPayment() throws Exception {
    manager.initialize(host, new PaymentInformation(SHOP, 10.0, "Ticket", "PLN"));
    await(() -> !manager.getChannels().isEmpty());
  }

  /** The user picks a channel, as the channel screens do. */
  private void choose(int channelId) {
    Channel channel = manager.getChannels(new int[] {channelId}).get(0);
    channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
    manager.initialPaymentForm(host, channel);
  }

  /** Plays the browser: posts what the WebView was asked to post, returns what the page reports. */
  private static String postWebForm() throws IOException {
    String form = WebViewHelper.getQueryString(AppSDK.getInstance().getDataManager().getPaymentModel());
    Request request = new Request.Builder().url(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE)
        .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
    String page = new OkHttpClient().newCall(request).execute().body().string();
    return PaymentApiServer.notifiedMessage(page);
  }

  private static void await(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 400 && !done.call(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(25);
    }
    ShadowLooper.idleMainLooper();
    assertTrue(done.call());
  }
}
