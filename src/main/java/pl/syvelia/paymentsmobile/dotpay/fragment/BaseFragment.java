/*
 * Base for fragments hosted in PaymentActivity, supplying a modal progress dialog and empty error
 * hooks. onCreate caches the hosting activity, which showSpinnerLoader uses as the dialog's
 * context, so the spinner must not be shown before onCreate has run.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.syvelia.paymentsmobile.dotpay.activity.PaymentActivity;

public abstract class BaseFragment extends Fragment implements IBaseFragment {
    FragmentActivity mActivity;
    private ProgressDialog mProgressDialog;


    /**
     * Only checks the host type, throwing RuntimeException when it is not a PaymentActivity; no
     * button is changed here.
     */
    public void activateButton(){
        if (!(getActivity() instanceof PaymentActivity))
            throw new RuntimeException(
                    "Activity containing this fragment must be an instance of ActivityNotificationWizzard!");
    }

    public void deactivateButtons() {
        if (!(getActivity() instanceof PaymentActivity))
            throw new RuntimeException(
                    "Activity containing this fragment must be an instance of ActivityNotificationWizzard!");
    }

    @Override
    public void hideError() {

    }

    public void hideSpinnerLoader() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState);
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showError(String message) {

    }

    /**
     * Each call creates a new dialog and overwrites the field, so hideSpinnerLoader can dismiss
     * only the latest one; setCancelable(false) keeps the back key from closing it.
     */
    public void showSpinnerLoader(String message) {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

}
