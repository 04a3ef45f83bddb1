/*
 * Shows a bank transfer page in a WebView. The address comes from the first instruction resource
 * of the payment instruction held by the shared data manager's payment model. The view is inflated
 * without a parent, the URL is loaded, JavaScript is enabled and a client is attached. That
 * client's only own behaviour is making the WebView visible once a page finishes, and its other
 * overrides pass straight to WebViewClient.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.InstructionResource;

public class TransferBankWebView extends BaseFragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dpsdk_fragment_web_view_transfer, null);
        // Needs the instruction to carry at least one resource, because only the first one's URL
        // is used.
        InstructionResource resource = AppSDK.getInstance()
        .getDataManager()
        .getPaymentModel()
        .getPaymentInstructionResult()
        .getPaymentInstruction().getInstructionResources().get(0);

        webView = (WebView) view.findViewById(R.id.webView);

        setUpView(resource.getUrl());


        return view;
    }

    private void setUpView(String url) {
        webView.loadUrl(url);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new BankWebViewClientTest());
    }

    public class BankWebViewClientTest extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs whenever any page finishes, including later navigations, so the WebView is set
            // visible again each time.
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps WebViewClient's default result, so links open inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

}
