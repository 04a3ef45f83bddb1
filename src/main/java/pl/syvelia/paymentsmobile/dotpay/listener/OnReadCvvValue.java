package pl.syvelia.paymentsmobile.dotpay.listener;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

public interface OnReadCvvValue {
    void getCvv(Activity activity, EditText cvvEditText, Dialog dialog);
}
