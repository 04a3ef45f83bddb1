/*
 * Hosts the payment web form in a WebView and turns the page's result message into app events. One
 * of the post methods picks the test or release endpoint from the stored application version and
 * POSTs the payment model's query string to it. The page reports back through the JavaScript
 * bridge, which accepts a message only while the current page shares its origin with one of those
 * endpoints. A one-click flag then routes the decoded message to payment-result handling or
 * card-registration handling, and both post EventBus events and finish the hosting fragment's
 * activity. A successful card registration instead starts a countdown that repeatedly asks
 * SyncService about the card, and setActivity must be called before results arrive because the
 * fragment is used throughout.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper.CardState;
import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegisteredCallback;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegistrationEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardRegisteredEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentResultCallback;
import pl.syvelia.paymentsmobile.dotpay.fragment.WebViewProxyFragment;
import pl.syvelia.paymentsmobile.dotpay.managers.ErrorManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;
import pl.syvelia.paymentsmobile.dotpay.utils.EncodingUtils;
import pl.syvelia.paymentsmobile.dotpay.utils.JsonSerializer;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.OnClickHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.WebViewHelper;

public class WebViewProxy extends WebView {

	private final String TAG = getClass().getName();
	private WebViewProxyFragment mContext;
	private PaymentModel paymentModel;
	/**
	 * Written on the UI thread by onPageStarted and read on the JavaScript bridge thread by
	 * notifyMessage, so it is volatile for visibility across the two threads.
	 */
	private volatile String pageUrl;
	
	
	/**
	 * Each constructor runs initWebView, so every instance gets cookies, JavaScript, the bridge
	 * and the page client.
	 */
	public WebViewProxy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();

	}

	public WebViewProxy(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}
	
	/**
	 * Null until a card registration succeeds; set by initSuccessResultEvent and returned by
	 * getCreditCardInfo.
	 */
	CreditCardInfo mCreditCardInfo;

	public WebViewProxy(Context context, CardRegisteredCallback callback) {
		super(context);
		initWebView();

	}


	public WebViewProxy(Context context, PaymentResultCallback callback) {
		super(context);
		initWebView();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initWebView() {
		// Third-party cookies are switched on only from Lollipop on, where the per-WebView setting
		// exists.
		acceptCookies(this);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);// Support javascript
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new BankWebViewClient());
		// The page reaches the bridge as the global object "Android", for example by calling
		// Android.notifyMessage(text).
		addJavascriptInterface(new WebAppInterface(getContext()), "Android");

	}

	/**
	 * Posts the payment model already held by the data manager, and stores it in paymentModel so
	 * initOneClickResult can later read its control value.
	 */
	public void postOneClickDataData() {
		synchronized (this) {
			String url;
			String appVersion = AppSDK.getInstance().getPreferencesManager()
					.getApplicationVersion();

			paymentModel = AppSDK.getInstance().getDataManager()
					.getPaymentModel();

			// The comparison ignores case; any other version string selects the release endpoint.
			if (appVersion.equalsIgnoreCase("Test version")) {
				url = Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_TEST;
				postUrl(url,
						EncodingUtils.getBytes(
								WebViewHelper.getQueryString(paymentModel),
								"base64"));
				Log.e(TAG,
						"postData: " + url);
			} else {
				url = Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE;
				postUrl(url,
						EncodingUtils.getBytes(
								WebViewHelper.getQueryString(paymentModel),
								"base64"));
				Log.e(TAG,
						"postData: " + url);
			}

		}
	}

	/**
	 * Sets the hosting fragment
	 * 
	 * @param context the hosting fragment
	 */
	public void setActivity(WebViewProxyFragment context) {
		mContext = context;
	}

	/**
	 * Does the same as postOneClickDataData but with a ternary, and logs nothing.
	 */
	public synchronized void postData() {
		String url = AppSDK.getInstance().getPreferencesManager().getApplicationVersion().equalsIgnoreCase("Test version")
				? Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_TEST : Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE;
		paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
		postUrl(url,
				EncodingUtils.getBytes(WebViewHelper.getQueryString(paymentModel), "base64"));
	}
	
	/**
	 * Unlike the other post methods, builds a new model from the given card data and merchant
	 * settings instead of reading the stored one.
	 */
	public void postData(String merchantId, String currency, String language,
			String email, PaymentCardData paymentCardData) {
		synchronized (this) {
			String url;
			String appVersion = AppSDK.getInstance().getPreferencesManager()
					.getApplicationVersion();

			paymentModel = initPaymentInfo(paymentCardData, merchantId, currency, language,
					email);

			if (appVersion.equalsIgnoreCase("Test version")) {
				url = Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_TEST;
				postUrl(url,
						EncodingUtils.getBytes(
								WebViewHelper.getQueryString(paymentModel),
								"base64"));
				Log.e(TAG,
						"postData test: " + url);
			} else {
				url = Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE;
				postUrl(url,
						EncodingUtils.getBytes(
								WebViewHelper.getQueryString(paymentModel),
								"base64"));
				Log.e(TAG,
						"postData release: " + url);
			}
		}
	}

	private void acceptCookies(WebView webview) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webview,
					true);
		}
	}

	private PaymentModel initPaymentInfo(PaymentCardData paymentCardData, String merchantId,
										 String currency, String language, String email) {

		return AppSDK.getInstance().getDataManager().initFakePaymentData(paymentCardData, merchantId, currency, language, email);
	}

	public class WebAppInterface {
		WebAppInterface(Context c) {
		}

		/**
		 * Synchronized on the bridge object, so two messages are handled one after the other,
		 * never in parallel.
		 */
		@JavascriptInterface
		public synchronized void notifyMessage(String s) {
			// Messages are dropped before any page has started, because pageUrl is still null
			// then, and also on pages from another origin.
			if (!isPaymentPage(pageUrl)) {
				return;
			}
			s = decodeBase(s);
			handleResult(s);
		}
	}

	/**
	 * True for a page of the payment service (the scheme, host and port its web form is posted to).
	 */
	public static boolean isPaymentPage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		String origin = page.getScheme() + "://" + page.getAuthority() + "/";
		return Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE.startsWith(origin)
				|| Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_TEST.startsWith(origin);
	}

	private String decodeBase(String s) {
		return WebViewHelper.decodeBase(s);
	}

	private void handleResult(String s) {
		if (AppSDK.getInstance().getPreferencesManager().getOneClickProcess()) {
			finishAndThrowOneClickPaymentResult(s);
		} else {
			finishAndThrowCardRegistrationResult(s);
		}
		// The flag is reset after either branch, so the next result is treated as a card
		// registration unless the flag is set again.
		AppSDK.getInstance().getPreferencesManager().setOneClickProcess(false);
	}

	private void finishAndThrowCardRegistrationResult(String s) {
		ErrorCode ec = ErrorManager.GetErrorCode(s);
		// A result counts as an error only when both the detail and the code are non-empty. If
		// either is empty, the message is parsed as a success.
		boolean isError = !StringHelper.isNullOrEmpty(ec.getDetail())
				&& !StringHelper.isNullOrEmpty(ec.getErrorCode());
		if (isError) {
			initRegistrationErrorResultEvent(ec);
		} else {
			initCardRegistrationResult(s);
		}
	}

	private void finishAndThrowOneClickPaymentResult(String s) {
		ErrorCode ec = ErrorManager.GetErrorCode(s);
		boolean isError = !StringHelper.isNullOrEmpty(ec.getDetail())
				&& !StringHelper.isNullOrEmpty(ec.getErrorCode());

		if (isError) {
			initOneClickErrorResultEvent(ec);
		} else {
			initOneClickResult(s);
		}

		// Clears the shared payment data and closes the activity after both branches, so the
		// caller returns to its own screen.
		AppSDK.getInstance().getDataManager().clear();
		mContext.getActivity().finish();

	}

	private void initOneClickErrorResultEvent(ErrorCode ec) {
		EventBus.getDefault().post(
				new PaymentEndedEventArgs(null, new ProcessResult(ec
						.getErrorCode(), ec.getDetail())));

		AppSDK.getInstance().getDataManager().clear();
		mContext.getActivity().finish();
	}

	private void initOneClickResult(String s) {
		PaymentResult res = JsonSerializer.deserializePaymentResult(s);
            // Copies the control value from the model sent by the last post call. This needs one
            // of the post methods to have run first.
            res.setControl(paymentModel.getControl());
		saveOrUpdate(res);
		OnClickHelper.handleOneClick(res);
		EventBus.getDefault().post(new PaymentEndedEventArgs(res, new ProcessResult(ProcessResultType.OK)));
	}

	private void saveOrUpdate(PaymentResult res) {
		addPaymentResult(res);
	}

	/**
	 * The recipient id is filled in before saving. The row is written only when saving transaction
	 * results is configured, and an SQLException is only logged, so the OK event is still posted.
	 */
	public void addPaymentResult(PaymentResult result) {
		try {
			addMissingData(result);
            if (Configuration.isSaveTransactionResultsMethod()) {
                AppSDK.getInstance().getDBHelper().updatePaymentResult(result);
            }
		} catch (SQLException e) {
			L.d(TAG + e.getMessage());
			e.printStackTrace();
		}
	}

	private void addMissingData(PaymentResult r) {
		// Reads the model from the data manager, so this must run before the data manager's
		// clear() is called.
		r.setRecipientId(AppSDK.getInstance().getDataManager()
				.getPaymentModel().getRecipientId());
	}

	private void initCardRegistrationResult(String s) {
		PaymentResult res = JsonSerializer.deserializePaymentResult(s);
		// Without card info in the result, no event is posted and the activity stays open.
		if (res.getCreditCardInfo() != null) {
			initSuccessResultEvent(res);
		}
	}

	private void initRegistrationErrorResultEvent(ErrorCode ec) {

		CardRegistrationEvent cre = new CardRegistrationEvent(ec);
		cre.setCardRegistrationResultType(CardRegistrationEvent.CardRegistrationResultType.ERROR);
		EventBus.getDefault().post(cre);

		AppSDK.getInstance().getDataManager().clear();
		mContext.getActivity().finish();
	}
	
	TimerTask mTimerTask;
	
	private void initSuccessResultEvent(PaymentResult res) {
		
		Log.d(TAG, "initSuccessResultEvent: ");
	
		mCreditCardInfo = res.getCreditCardInfo();
	
		// The intent asks SyncService to check whether the registered card is available, passing
		// the card id and the amount.
		Intent getCreditCardInfoIntent = new Intent(getContext(), SyncService.class);
	
		getCreditCardInfoIntent.putExtra(
                "credit_card_id",
                mCreditCardInfo.getCreditCardId());
		getCreditCardInfoIntent.putExtra("amount", res.getStringAmount());
		
		getCreditCardInfoIntent.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.QUERY_CREDIT_CARD_AVAILABILITY);
		
		initializeTimerTask(getCreditCardInfoIntent);
	}
	
	/**
	 * With 30 s in total and 2 s between ticks, SyncService is started roughly 15 times before
	 * onFinish runs.
	 */
	private static final long PERIOD = 30000;
    private static final long INTERVAL = 2000;
    
	public void initializeTimerTask(final Intent i){
		
		// Posted to the main looper because the bridge calls arrive on a background thread.
		// CountDownTimer and the spinner need the UI thread's looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mContext.showSpinnerLoader(getContext().getString(R.string.dpsdk_card_under_veryfication));
				mTimerTask = new TimerTask(PERIOD, INTERVAL, i);
				mTimerTask.start();
			}
		});
	}
	
	public class TimerTask extends CountDownTimer {
		
		Intent i;

		public TimerTask(long millisInFuture, long countDownInterval, Intent i) {
			super(millisInFuture, countDownInterval);
			this.i = i;
		}

		@Override
		public void onFinish() {
			// Runs only when the full 30 s pass without cancelTask. It stops the service and
			// reports the card as DELETED.
			getContext().stopService(i);
			EventBus.getDefault().post(new PaymentCardRegisteredEvent(CardState.DELETED));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick starts the service again with the same intent, repeating the availability
			// query.
			getContext().startService(i);
		}

	}
	
	/**
	 * Hides the spinner and cancels the countdown, so no further queries run and onFinish never
	 * fires. A timer must have been started first.
	 */
	public void cancelTask(){
		mContext.hideSpinnerLoader();
		mTimerTask.cancel();
	}
	
	public CreditCardInfo getCreditCardInfo(){
		return mCreditCardInfo;
	}
	
	public class BankWebViewClient extends WebViewClient {
		/**
		 * Despite its name, this flag only marks that the first page has finished loading.
		 */
		private boolean is3ds = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Records the page URL as loading starts, so a message sent by the previous page is
			// checked against the new page.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the first finished page hides the spinner and shows the view. Later pages, such
			// as redirects during payment, leave visibility unchanged.
			if (!is3ds) {
				mContext.hideSpinnerLoader();
				WebViewProxy.this.setVisibility(VISIBLE);
				is3ds = true;

			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}
	}

}
