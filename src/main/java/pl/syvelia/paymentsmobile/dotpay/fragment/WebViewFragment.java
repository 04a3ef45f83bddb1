/*
 * Opens the web payment page by POSTing the payment model's data into a WebView, then waits for
 * the page to report back through a JavaScript bridge named "Android". onCreateView loads language
 * and model, shows a spinner and sets up the WebView: JavaScript on, third-party cookies from
 * Lollipop, downloads handed to other apps, and a different user agent for one channel. It then
 * posts to the test or release URL. Bridge messages are acted on only while the current page is a
 * payment page. A PaymentResult finishes the payment or goes to the result screen, a
 * PaymentInstructionResult switches to transfer instructions, and a recognised error code ends the
 * payment.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.sql.SQLException;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.TransferChannelChangedEvent;
import pl.syvelia.paymentsmobile.dotpay.events.WebResultEvent;
import pl.syvelia.paymentsmobile.dotpay.managers.ErrorManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentInstructionResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Result;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.presenter.WebViewProxyPresenter;
import pl.syvelia.paymentsmobile.dotpay.utils.EncodingUtils;
import pl.syvelia.paymentsmobile.dotpay.utils.JsonMapperHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.OnClickHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.WebViewHelper;
import pl.syvelia.paymentsmobile.dotpay.view.WebViewProxy;

public class WebViewFragment extends BaseFragment
		implements WebViewProxyPresenter.View {

	private static final String TAG = WebViewFragment.class.getName();
	JsonMapperHelper jsonMapperHelper;
	WebViewHelper webViewHelper;
	private WebView webView;
	private String lang;
	private PaymentModel paymentModel;
	private WebViewProxyPresenter presenter;
	/**
	 * Written in onPageStarted and read by the JavaScript bridge, which WebView calls on a thread
	 * other than the main one.
	 */
	private volatile String pageUrl;

	public WebViewFragment() {

	}

	public static WebViewFragment newInstance() {
		return new WebViewFragment();
	}

	/**
	 * Below Lollipop no call is made, and the WebView keeps its default cookie behaviour.
	 */
	private void acceptCookies(WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance()
					.setAcceptThirdPartyCookies(webView, true);
		}
	}

	/**
	 * Always overwrites the result's recipient id with the one in the current payment model.
	 */
	private void addMissingData(PaymentResult result) {
		result.setRecipientId(AppSDK.getInstance()
				.getDataManager()
				.getPaymentModel()
				.getRecipientId());
	}

	/**
	 * Order matters. The result is saved before the data manager is cleared, because
	 * addMissingData reads the recipient id from it. PaymentEndedEventArgs with an OK status is
	 * posted before the activity finishes.
	 */
	private void finishAndThrowPaymentResult(PaymentResult result) {
		result.setControl(paymentModel.getControl());
		saveOrUpdate(result);
		OnClickHelper.handleOneClick(result);
		de.greenrobot.event.EventBus
				.getDefault()
				.post(new PaymentEndedEventArgs(result, new ProcessResult(ProcessResultType.OK)));
		AppSDK.getInstance()
				.getDataManager()
				.clear();
		getActivity().finish();
	}

	/**
	 * An empty instruction list ends the payment as cancelled, with a disabled-channel detail.
	 * Otherwise the instructions are stored in the payment model and TransferChannelChangedEvent
	 * is posted.
	 */
	private void handleCashAndTransferChannelResult(PaymentInstructionResult pir) {
		if (pir.getPaymentInstruction()
				.getInstruction()
				.size() == 0) {
			handleEndedEvent(mActivity.getString(R.string.dpsdk_error_code_canceled),
					mActivity.getString(R.string.disable_channel));
		} else {
			AppSDK.getInstance()
					.getDataManager()
					.getPaymentModel()
					.setPaymentInstructionResult(pir);
			de.greenrobot.event.EventBus
					.getDefault()
					.post(new TransferChannelChangedEvent());
		}
	}

	/**
	 * The result is stored in the data manager in both branches. If the result screen is enabled,
	 * WebResultEvent is posted and the payment is left open; otherwise it finishes at once.
	 */
	private void handleChannelResult(PaymentResult paymentResult) {
		AppSDK.getInstance()
				.getDataManager()
				.setPaymentResult(paymentResult);
		if (Configuration.isPaymentResultEnabled()) {
			de.greenrobot.event.EventBus
					.getDefault()
					.post(new WebResultEvent());
		} else {
			finishAndThrowPaymentResult(paymentResult);
		}
	}

	/**
	 * Posts a failure with no payment result, built from the given code and detail, then finishes
	 * the activity.
	 */
	private void handleEndedEvent(String errorCode, String detail) {
		de.greenrobot.event.EventBus
				.getDefault()
				.post(new PaymentEndedEventArgs(null, new ProcessResult(errorCode, detail)));
		getActivity().finish();
	}

	/**
	 * Matches the channel name exactly and case-sensitively. It must run after initWebView sets
	 * webView and before postPaymentData, so that the first request already carries the replaced
	 * user agent.
	 */
	private void ifGetinBankReplaceUserAgentInWebView() {
		String channelName = AppSDK.getInstance()
				.getDataManager()
				.getPaymentModel()
				.getLastSelectedChannel()
				.getName();
		if (channelName.equals("Getin Bank PBL")) {
			webView.getSettings()
					.setUserAgentString("Mozilla/5.0 (Android; Mobile; rv:39.0) Gecko/39.0 Firefox/39.0");
		}
	}

	/**
	 * The annotation only silences the API lint check; acceptCookies guards the Lollipop call at
	 * runtime.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initWebView(ViewGroup rootView) {
		webView = (WebView) rootView.findViewById(R.id.webView);
		acceptCookies(webView);
		webView.getSettings()
				.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new BankWebViewClient());
	}

	/**
	 * A stored version equal to "Test version", ignoring case, selects the test URL, and anything
	 * else selects release. A null version would throw.
	 */
	private void postPaymentData() {
		String version = AppSDK.getInstance()
				.getPreferencesManager()
				.getApplicationVersion();
		if (version.equalsIgnoreCase("Test version")) {
			postTest(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_TEST);
		} else {
			postRelaese(Constants.DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE);
		}
	}

	/**
	 * The payment model's query string is turned into bytes by EncodingUtils and sent as the POST
	 * body.
	 */
	private void postRelaese(String url) {
		webView.postUrl(url, EncodingUtils.getBytes(WebViewHelper.getQueryString(paymentModel), "base64"));
	}

	/**
	 * Same request as postRelaese, with the query string also written to the debug log.
	 */
	private void postTest(String url) {
		Log.d(TAG, "postTest:  " + WebViewHelper.getQueryString(paymentModel));
		webView.postUrl(url, EncodingUtils.getBytes(WebViewHelper.getQueryString(paymentModel), "base64"));
	}

	private void saveOrUpdate(PaymentResult paymentResult) {
		addPaymentResult(paymentResult);
	}

	/**
	 * Any download started by the page goes to an ACTION_VIEW intent for its URL. startActivity
	 * throws ActivityNotFoundException if no app can handle it.
	 */
	private void setDownloadListener(WebView webView) {
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
			                            String mimetype, long contentLength) {
				startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(url)
						)
				);
			}
		});
	}

	/**
	 * The recipient id is filled in even when saving is switched off, and the database write
	 * happens only when configured. An SQLException is logged and swallowed, so the payment flow
	 * goes on.
	 */
	public void addPaymentResult(final PaymentResult paymentResult) {
		try {
			addMissingData(paymentResult);
			if (Configuration.isSaveTransactionResultsMethod()) {
				AppSDK.getInstance()
						.getDBHelper()
						.updatePaymentResult(paymentResult);
			}
		} catch (SQLException e) {
			L.d(TAG + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The presenter is attached to this fragment as its view; the two callbacks it can call are
	 * empty here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new WebViewProxyPresenter();
		presenter.takeView(this);
	}

	/**
	 * Shows the server response with an OK button that finishes the hosting activity.
	 */
	public Dialog onCreateDialog(String serverResponse) {

		final String ok = getActivity().getString(R.string.dpsdk_ok_button);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(serverResponse)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getActivity().finish();
					}
				});
		// Create and show the AlertDialog
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return builder.create();
	}

	/**
	 * paymentModel must be set before postPaymentData, which builds the POST body from it. The
	 * spinner stays up until a page finishes loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dpsdk_fragment_web_view, null);
		webViewHelper = new WebViewHelper();
		lang = AppSDK.getInstance()
				.getPreferencesManager()
				.getApplicationLanguage();
		webViewHelper.setLang(lang);
		paymentModel = AppSDK.getInstance()
				.getDataManager()
				.getPaymentModel();
		jsonMapperHelper = new JsonMapperHelper();
		showSpinnerLoader(getString(R.string.dpsdk_progress_info));
		initWebView(rootView);
		setDownloadListener(webView);
		ifGetinBankReplaceUserAgentInWebView();
		postPaymentData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void postOnOneClickData() {

	}

	@Override
	public void postOnRegistrationData(String url, String headers, String content, String ccNumber, PaymentCardData paymentCardData) {

	}

	/**
	 * Every callback except onPageFinished and onPageStarted just calls the default behaviour.
	 * shouldOverrideUrlLoading defers to the default, so links open inside this WebView.
	 */
	public class BankWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * Runs for every page that finishes, including the first, and hides the spinner and shows
		 * the WebView each time.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideSpinnerLoader();
			webView.setVisibility(View.VISIBLE);
		}

		/**
		 * Records the URL that notifyMessage checks. The bridge is registered again under the same
		 * name at every page start.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageUrl = url;
			view.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Messages are dropped unless pageUrl is a payment page. The decoded text is mapped to a
		 * result type. If it maps to neither known type, it is checked for an error code, and
		 * without one the message is ignored.
		 */
		@JavascriptInterface
		public void notifyMessage(String announcement) {
			if (!WebViewProxy.isPaymentPage(pageUrl)) {
				return;
			}
			String decodeString = WebViewHelper.decodeBase(announcement);
			Log.d(TAG, "notifyMessage:  " + decodeString);
			final Result result = jsonMapperHelper.transformToResult(decodeString);
			if (result instanceof PaymentResult) {
				handleChannelResult((PaymentResult) result);
			} else if (result instanceof PaymentInstructionResult) {
				handleCashAndTransferChannelResult((PaymentInstructionResult) result);
			} else {
				final ErrorCode errorCode = ErrorManager.GetErrorCode(decodeString);
				if (errorCode != null)
					handleEndedEvent(errorCode.getErrorCode(), errorCode.getDetail());
			}
		}
	}
}
