/*
 * Shows the final payment result. It sets the layout and toolbar and puts a ResultFragment into
 * the result container. It extends AppCompatActivity directly, so BaseActivity's language setup is
 * not applied here.
 */
package pl.syvelia.paymentsmobile.dotpay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.ResultFragment;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class PaymentResultActivity extends AppCompatActivity {
    Toolbar toolbar;

    private void initFragment() {
        AnimationHelper.startAnimatedFragment(this, R.id.result_container, ResultFragment.newInstance(), false);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dpsdk_payment_title_header);
        toolbar.setBackgroundColor(ResourcesHelper.getColor(this, Configuration.getToolBarBackgroundColor()));
        toolbar.setTitleTextColor(ResourcesHelper.getColor(this, Configuration.getToolBarTitleTextColor()));
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dpsdk_activity_result);
        super.onCreate(savedInstanceState);
        initToolBar();
        initFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and does nothing, so back cannot leave this screen.
        // Repeated key events go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
