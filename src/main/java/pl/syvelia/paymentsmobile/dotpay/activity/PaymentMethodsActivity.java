/*
 * Hosts the payment method list and decides what happens when the user leaves it. setUpView builds
 * the toolbar and shows PaymentMethodsFragment. It then stores that fragment as the Callbacks
 * receiver, so initCallback must run after the fragment is created. On back, the fragment is
 * notified first and then the default back runs. After that, the last selected channel either
 * opens PaymentActivity or cancels the payment.
 */
package pl.syvelia.paymentsmobile.dotpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.PaymentMethodsFragment;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class PaymentMethodsActivity extends BaseActivity {

    public interface Callbacks {
        void onBackPressedCallback();
    }

    private PaymentMethodsFragment paymentMethodsFragment;
    Toolbar toolbar;
    private Callbacks mCallbacks;
    /**
     * A last selected channel with this id counts as no selection.
     */
    public static final int NOT_SELECTED_CHANNEL_ID = 0;

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(ResourcesHelper.getColor(this, Configuration.getToolBarBackgroundColor()));
        toolbar.setTitleTextColor(ResourcesHelper.getColor(this, Configuration.getToolBarTitleTextColor()));
        toolbar.setTitle(R.string.dpsdk_channel_form_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press notifies the fragment. The event still goes on to the default
        // handling, which then reaches onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mCallbacks != null) {
                mCallbacks.onBackPressedCallback();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startPaymentMethodsFragment() {
        paymentMethodsFragment = PaymentMethodsFragment.newInstance();
        AnimationHelper.startAnimatedFragment(this, R.id.paymentMethod_fragment_container, paymentMethodsFragment, false);
    }

    /**
     * Throws IllegalStateException if the fragment does not implement Callbacks. With the current
     * fragment field this check happens during onCreate.
     */
    private void initCallback() {
        if (paymentMethodsFragment instanceof Callbacks) {
            mCallbacks = paymentMethodsFragment;
        } else {
            throw new IllegalStateException("Fragment must implement the callbacks.");
        }
    }

    private int getChannelId() {
        return AppSDK.getInstance().getDataManager().getPaymentModel().getLast_selected_channel().getId();
    }

    private void startPaymentActivity() {
        startActivity(new Intent(this, PaymentActivity.class));
        AnimationHelper.startAnimatedActivity(this, AnimationHelper.AnimationDirection.LEFT_RIGHT);
    }

    private void cancelPaymentAction() {
        finish();
        AppSDK.getInstance().getDataManager().clear();
    }

    /**
     * If the model has no last selected channel, nothing more is done. A channel with id 0
     * finishes the screen and clears the shared data. Any other id opens PaymentActivity.
     */
    private void determinePaymentAction() {
        if (AppSDK.getInstance().getDataManager().getPaymentModel().getLastSelectedChannel() != null) {
            if (getChannelId() != NOT_SELECTED_CHANNEL_ID) startPaymentActivity();
            else cancelPaymentAction();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after the default back, so the follow-up activity is chosen once the back press has
        // already been handled.
        determinePaymentAction();

    }

    @Override
    public void setUpView(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dpsdk_channel_activity);
        initToolBar();
        startPaymentMethodsFragment();
        initCallback();
    }
}
