/*
 * Collects a voucher number and value in an inflated layout and checks each against a regex and
 * required flag that the owner sets. The constructors inflate and bind the views, then copy the
 * voucher number and value into the fields if a payment model is already set. The getters read the
 * edit fields and cache the text in private fields, and setUpTextListener attaches a shared
 * watcher to both fields.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.UserDataFragment;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

public class UkashFormView extends RelativeLayout {
    PaymentModel paymentModel;
    String voucherNumberRegex = "", voucherValueRegex = "";
    TextInputLayout mVoucherNumberTil, mvoucherValueTil;
    boolean isVoucherNumbRequired, isVoucherValueRequired;
    private String voucherNumb, voucherValue;
    EditText voucherNumbEv, voucherValueEv;

    public UkashFormView(Context context) {
        super(context);
        initViews(context, null);
    }

    public UkashFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public UkashFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Both voucher strings must be non-null when a model is present, because length() is called on
     * each to put the cursor at the end.
     */
    private void initDataViews() {
        if (paymentModel != null) {
            voucherNumb = paymentModel.getVoucherNumb();
            voucherValue = paymentModel.getVoucherValue();
            voucherValueEv.setText(voucherValue);
            voucherValueEv.setSelection(voucherValue.length());
            voucherNumbEv.setText(voucherNumb);
            voucherNumbEv.setSelection(voucherNumb.length());
        }
    }

    /**
     * Binding must come before initDataViews, which writes into the bound edit fields.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_ukash_view, this, true);
        setUpView();
        initDataViews();
        setStyle();
    }

    /**
     * Optional fields always pass. A required empty field gets the missing-value message, and
     * non-empty text must match the whole regex. This check neither clears earlier errors nor
     * moves focus.
     */
    private boolean isInputValidate(EditText et, String patternRegex, boolean required) {
        String value = et.getText().toString();
        if (required) {
            if (!value.equalsIgnoreCase("")) {
                if (value.matches(patternRegex)) {
                    return true;
                }
                et.setError(getContext().getString(R.string.dpsdk_validation_general));
                return false;
            } else {
                et.setError(getContext().getString(R.string.dpsdk_validation_missing_value));
                return false;
            }
        } else {
            return true;
        }
    }

    private void setStyle() {

    }

    private void setUpView() {
        voucherNumbEv = (EditText) findViewById(R.id.voucherNumberEv);
        voucherValueEv = (EditText) findViewById(R.id.voucherValueEv);
        mVoucherNumberTil = (TextInputLayout) findViewById(R.id.voucherNumberTil);
        mvoucherValueTil = (TextInputLayout) findViewById(R.id.voucherValueTil);
    }

    /**
     * Returns true only when both fields are non-empty, whatever the required flags say.
     */
    public boolean checkFieldsForEmptyValues() {
        String number = voucherNumbEv.getText().toString();
        String value = voucherValueEv.getText().toString();
        return !number.isEmpty() && !value.isEmpty();
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    public String getVoucherNumb() {
        // Refreshes the cached value from the field on each call.
        voucherNumb = voucherNumbEv.getText().toString();
        return voucherNumb;
    }

    public String getVoucherValue() {
        voucherValue = voucherValueEv.getText().toString();
        return voucherValue;
    }

    /**
     * Both checks always run, so each invalid field gets its own error.
     */
    public boolean isAllRequiredData() {
        boolean dataValidate = true;

        if (!isInputValidate(voucherNumbEv, voucherNumberRegex, isVoucherNumbRequired)) {
            dataValidate = false;
        }
        if (!isInputValidate(voucherValueEv, voucherValueRegex, isVoucherValueRequired)) {
            dataValidate = false;
        }

        return dataValidate;
    }

    public void setPaymentModel(PaymentModel paymentModel) {
        this.paymentModel = paymentModel;
    }

    public void setUpTextListener(UserDataFragment.DotPayTextWatcher dotPayTextWatcher) {
        voucherNumbEv.addTextChangedListener(dotPayTextWatcher);
        voucherValueEv.addTextChangedListener(dotPayTextWatcher);
    }

    public void setVoucherNumbRequired(boolean isVoucherNumbRequired) {
        this.isVoucherNumbRequired = isVoucherNumbRequired;
    }

    public void setVoucherNumberHint(String text) {
        mVoucherNumberTil.setHint(text);
    }

    /**
     * Replaces any existing filters with a single LengthFilter on the number field.
     */
    public void setVoucherNumberMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        voucherNumbEv.setFilters(FilterArray);
    }

    public void setVoucherNumberRegex(String voucherNumberRegex) {
        this.voucherNumberRegex = voucherNumberRegex;
    }

    /**
     * Later validation, length limits and text listeners act on the field passed in here.
     */
    public void setVoucherValueEv(EditText voucherValueEv) {
        this.voucherValueEv = voucherValueEv;
    }

    public void setVoucherValueHint(String voucherValueHint) {
        mvoucherValueTil.setHint(voucherValueHint);
    }

    public void setVoucherValueMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        voucherValueEv.setFilters(FilterArray);
    }

    public void setVoucherValueRegex(String voucherValueRegex) {
        this.voucherValueRegex = voucherValueRegex;
    }

    public void setVoucherValueRequired(boolean isVoucherValueRequired) {
        this.isVoucherValueRequired = isVoucherValueRequired;
    }

    /**
     * Sets the voucher value field's keyboard action to Done.
     */
    public void setvoucherValueKeyboardDone() {
        voucherValueEv.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
