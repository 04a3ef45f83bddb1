/*
 * Shows the card registration screen for a payment. BaseActivity.onCreate applies the language and
 * then calls setUpView. setUpView inflates the layout and sets up the toolbar, then reads a
 * registration type and a bundle of merchant, currency and language from the launching intent. It
 * passes those values into a PaymentCardRegistrationFragment placed in the fragment container. The
 * toolbar Up arrow and the back key both go through the default back handling.
 */
package pl.syvelia.paymentsmobile.dotpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.PaymentCardRegistrationFragment;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class CreditCardRegistrationActivity extends BaseActivity {

    private String TAG = this.getClass().getName();
    Toolbar toolbar;
    public static String REGISTRATION_DATA;

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourcesHelper.getColor(this, Configuration.getToolBarBackgroundColor()));
        toolbar.setTitleTextColor(ResourcesHelper.getColor(this, Configuration.getToolBarTitleTextColor()));
        toolbar.setTitle(R.string.dpsdk_action_bar_add_new_card);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Picks the container and fragment type from the requested type. Both known types use the same
     * container and keep their own type. Any other value returns without showing a fragment.
     */
    private void startCreditCardsListFragment(PaymentCardRegistrationFragment.CardRegistrationType type, String merchant, String currency, String language) {
        int container;
        PaymentCardRegistrationFragment.CardRegistrationType newType;
        switch (type) {
            case IN_PAYMENT:
                container = R.id.fragment_container;
                newType = PaymentCardRegistrationFragment.CardRegistrationType.IN_PAYMENT;
                break;
            case PRIOR_PAYMENT:
                container = R.id.fragment_container;
                newType = PaymentCardRegistrationFragment.CardRegistrationType.PRIOR_PAYMENT;
                break;
            default:
                return;
        }
        PaymentCardRegistrationFragment fragment = PaymentCardRegistrationFragment.newInstance(newType, merchant, currency, language);
        AnimationHelper.startAnimatedFragment(this, container, fragment, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in initToolBar is handled as a back press, so it leaves this screen
        // the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUpView(Bundle savedInstanceState) {
        setContentView(R.layout.dpsdk_credit_card_add_activity);
        initToolBar();
        Intent intent = getIntent();
        // The type is read under PaymentActivity.PAYMENT_EVENT_KEY, so the caller must store the
        // enum as a Serializable extra under that key.
        PaymentCardRegistrationFragment.CardRegistrationType cardRegistrationType = (PaymentCardRegistrationFragment.CardRegistrationType) intent.getSerializableExtra(PaymentActivity.PAYMENT_EVENT_KEY);
        Bundle extras = intent.getBundleExtra(REGISTRATION_DATA);
        // The extras bundle is expected to hold the string keys "merchant", "currency" and
        // "language". A missing key reaches the fragment as null.
        startCreditCardsListFragment(cardRegistrationType, extras.getString("merchant"), extras.getString("currency"), extras.getString("language"));

    }
}
