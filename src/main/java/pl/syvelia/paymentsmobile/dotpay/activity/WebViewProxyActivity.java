/*
 * Hosts a web-view payment screen. setUpView inflates the layout, colours the toolbar from
 * Configuration, then adds a WebViewProxyFragment built from the Bundle stored under PAYMENT_DATA
 * in the launching intent. The toolbar must become the support action bar before the fragment
 * step, because that step sets the action bar title. The back key does not leave the screen by
 * itself: it opens a dialog, and the dialog's listener is what finishes the activity.
 */
package pl.syvelia.paymentsmobile.dotpay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.WebViewProxyFragment;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class WebViewProxyActivity extends BaseActivity {
    /**
     * Intent and bundle keys shared with callers; of these, only PAYMENT_DATA is read in this
     * class.
     */
    public static final String PROCESS_TYPE = "process_type";
    public static final String PAYMENT_DATA = "paymentData";
    public static final String PAYMENT_CARD_DATA = "paymentCardData";
    public static final String MERCHANT_ID = "merchant_id";
    public static final String EMAIL = "email";
    public static final String CURRENCY = "currency";
    public static final String LANGUAGE = "language";

    /**
     * Values meant for the PROCESS_TYPE extra; this class does not read them.
     */
    public static final int ONE_CLICK_TYPE = 1;
    public static final int REGISTRATION_TYPE = 2;

    Toolbar toolbar;

    @Override
    public void setUpView(Bundle savedInstanceState) {
        setContentView(R.layout.dpsdk_activity_main);
        initToolBar();
        startWebViewProxyFragment(getRegistrationData());
    }


    /**
     * Android returns null when the intent has no PAYMENT_DATA bundle, and that null is passed on
     * unchanged to WebViewProxyFragment.newInstance.
     */
    private Bundle getRegistrationData(){
        return getIntent().getBundleExtra(PAYMENT_DATA);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourcesHelper.getColor(this,Configuration.getToolBarBackgroundColor()));
        toolbar.setTitleTextColor(ResourcesHelper.getColor(this, Configuration.getToolBarTitleTextColor()));
        // Registering the toolbar here is what makes getSupportActionBar non-null in
        // startWebViewProxyFragment, so setUpView must call initToolBar first.
        this.setSupportActionBar(toolbar);

    }

    private void startWebViewProxyFragment(Bundle bundle) {
        AnimationHelper.startAnimatedFragment(this,R.id.fragment_container, WebViewProxyFragment.newInstance(bundle),true);
        // The title is set after the fragment transaction is requested, and it comes from a fixed
        // string resource rather than from the payment data.
        getSupportActionBar().setTitle(R.string.dpsdk_payment_detail_title_header);

    }

    public void createSimpleOkErrorDialog() {
        DialogFactory.createSimpleOkNoErrorDialog(this,getString(R.string.dpsdk_card_registration_cancelation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing here is the only way this class closes itself, since onBackPressed
                // shows this dialog instead of finishing.
                WebViewProxyActivity.this.finish();
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so a back press only opens the cancellation dialog.
        createSimpleOkErrorDialog();
    }
}
