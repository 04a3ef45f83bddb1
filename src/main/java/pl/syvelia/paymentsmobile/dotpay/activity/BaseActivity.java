package pl.syvelia.paymentsmobile.dotpay.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.utils.LanguageHelper;

/**
 * Base for the SDK activities. onCreate applies the language stored in the preferences manager
 * first, and then calls setUpView, so subclasses build their views there in that language.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Boolean languageState = true;

    private void setLanguage() {
            LanguageHelper.setLanguage(this,AppSDK.getInstance().getPreferencesManager().getApplicationLanguage());
    }

    private ProgressDialog mProgressDialog;

    /**
     * Does nothing when no dialog has been shown yet. Only the most recently shown dialog is
     * dismissed.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public abstract void setUpView(Bundle savedInstanceState);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();
        setUpView(savedInstanceState);
    }

    /**
     * Each call replaces the stored dialog, so an earlier one can no longer be dismissed through
     * dismissProgressDialog. The user cannot cancel the dialog.
     */
    public void showProgressDialog(int resourceId) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(resourceId));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
}
