/*
 * Shows a card-payment form that switches between typing new card data (number, CVV, expiry month
 * and year, brand) and paying again with a stored card shown by its masked number. The host
 * configures it through setters for required flags, regexes, labels and spinner choices. The
 * selection listeners it hands out copy the chosen spinner values into string fields. The host
 * later reads values through getters and calls isAllRequiredData to validate them. The pay-again
 * checkbox listener shows or hides rows based on the stored CVV and the one-click CVV preference,
 * then calls back into EmptyFieldsEvent, so setUpEmptyFieldsEvent must be called before
 * setCardStoredData or any pay-again toggle.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.NothingSelectedSpinnerAdapter;
import pl.syvelia.paymentsmobile.dotpay.fragment.UserDataFragment;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Choice;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.utils.CardNumberTextWatcher;
import pl.syvelia.paymentsmobile.dotpay.utils.ImageHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;

/**
 * Custom view representing credit card layout.
 */
@SuppressWarnings("WeakerAccess")
public class CreditCardView extends RelativeLayout {

    TextInputLayout mCreditCardNum;
    TextInputLayout mCvvTil;
    TextView credit_card_brandTv;
    TextView credit_card_expiration_date_monthTv;
    TextView credit_card_expiration_date_yearTv;
    EditText credit_card_numberEv;
    EditText credit_card_security_codeEv;
    Spinner credit_card_brandSpinner;
    Spinner credit_card_expiration_date_monthSpinner;
    Spinner credit_card_expiration_date_yearSpinner;
    LinearLayout credit_card_brand_linear;
    LinearLayout credit_card_expiration_date_year_linear;
    LinearLayout credit_card_expiration_date_month_linear;
    LinearLayout credit_card_number_linear;
    LinearLayout credit_card_security_code_linear;
    LinearLayout credit_card_store_check_box_linear;
    LinearLayout credit_card_store_cvv_checkbox_linear;
    LinearLayout credit_card_view_card_check_box_linear;
    LinearLayout credit_card_view_card_brand_img_card_num_linear;
    RelativeLayout credit_card_store_check_box_relative;
    RelativeLayout credit_card_store_security_code_relative;
    CheckBox credit_card_view_check_box_pay_again;
    TextView credit_card_view_img_card_num;
    CheckBox credit_card_store_check_box;
    CheckBox credit_card_store_cvv_code_check_box;
    TextView credit_card_view_info_payment_text_tv;
    ImageView credit_card_view_card_logo;
    /**
     * Number and CVV regexes start as "", which String.matches accepts only for empty input. A
     * required field with a non-empty entry therefore fails until a real pattern is set.
     */
    String credit_card_numberRegex = "";
    String credit_card_security_codeRegex = "";
    /**
     * Month, year and brand regexes start as null, which isSpinnerInputValidate reads as "no
     * pattern check".
     */
    String credit_card_month_codeRegex;
    String credit_card_year_codeRegex;
    String credit_card_brand_Regex;
    String credit_card_number = "";
    String credit_card_security_code = "";
    /**
     * Expiry and brand values are written only by the selection listeners from the
     * getOn*SelectedListener methods (brand also by setCredit_card_brand), and are read back
     * during validation.
     */
    String credit_card_expiration_date_month = "";
    String credit_card_expiration_date_year = "";
    String credit_card_brand = "";
    /**
     * All required flags default to false, so a field is checked only after its setter turns it
     * on.
     */
    boolean isCreditCardNumRequired;
    boolean isCCVRequired;
    boolean isMonthRequired;
    boolean isYearRequired;
    boolean isBrandRequired;
    boolean isCreditCardStore;
    TextView credit_card_view_card_store_info_tv;
    TextView credit_card_view_card_store_cvv_info_tv;
    TextView credit_card_view_store_card_data_header;
    TextView credit_card_view_store_cvv_header;
    /**
     * Called at the end of every pay-again toggle without a null check, so it must be set before
     * the checkbox changes state.
     */
    EmptyFieldsEvent mCheckForEmptyFieldsEvent;
    /**
     * Stored-card value passed to setCardStoredData. Null or empty means no stored CVV, which
     * makes the pay-again path always show the CVV field.
     */
    private String creditStoreSecurityCode;
    UserDataFragment.DotPayTextWatcher mDotPayTextWatcher;

    /**
     * Switches the layout between paying again with the stored card and entering new card data.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                L.i("CreditCardView.isChecked() ");

                // With a stored code and the one-click CVV preference on, the CVV field and the
                // store-card box are both hidden. With the preference off, the CVV field follows
                // isCCVRequired. The CVV store box is hidden in both sub-cases.
                if (creditStoreSecurityCode != null && !creditStoreSecurityCode.isEmpty()) {
                    if (AppSDK.getInstance().getPreferencesManager().isOneClickCVVStoreEnabled()) {
                        hideCvvEditText();
                        hideCardNumberCheckBox();
                    } else {
                        if (isCCVRequired) {
                            showCvvEditText();
                        } else {
                            hideCvvEditText();
                        }
                    }
                    hideCvvCheckBox();
                } else { // No stored security code
                    // No stored code, so the CVV must be typed again for the stored card. The
                    // store box is hidden because the card is already stored.
                    showCvvEditText();
                    hideCardNumberCheckBox();
                }
                // In every checked sub-case, the new-card rows are hidden and the masked card row
                // is shown, so checkFieldsForEmptyValues then tests only the CVV.
                hideCardEditMonthYearBrand();
                showMaskNumber();
            } else { // is unchecked
                L.i("CreditCardView.is not Checked() ");
                // showCardEditMonthYearBrand also makes the CVV field and the store-card box
                // visible again, undoing whichever of them the checked branch hid.
                showCardEditMonthYearBrand();
                hideBrandImage();
                // The CVV store box returns only when the one-click CVV preference is enabled.
                if (AppSDK.getInstance().getPreferencesManager().isOneClickCVVStoreEnabled()) {
                    showCvvCheckBox();
                } else {
                    hideCvvCheckBox();
                }
            }
            // Lets the host recompute its empty-field state, because the set of visible fields has
            // just changed.
            mCheckForEmptyFieldsEvent.checkForEmptyFields();
        }
    };

    /**
     * Keeps the CVV store box tied to the card store box: unchecking it disables and clears the
     * CVV box and greys its label, and checking it enables and checks the CVV box and turns its
     * label black.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeStoreCardCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (!isChecked) {
                credit_card_store_cvv_code_check_box.setEnabled(false);
                credit_card_store_cvv_code_check_box.setChecked(false);
                credit_card_view_card_store_cvv_info_tv.setTextColor(getResources().getColor(R.color.dpsdk_gray));
            } else {
                credit_card_store_cvv_code_check_box.setEnabled(true);
                credit_card_store_cvv_code_check_box.setChecked(true);
                credit_card_view_card_store_cvv_info_tv.setTextColor(getResources().getColor(R.color.dpsdk_black));
            }
        }
    };

    /**
     * Every constructor ends in prepareView, so all child views are bound, whether the view is
     * built from code or inflated from XML.
     */
    public CreditCardView(Context context) {
        super(context);
        prepareView(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareView(context, attrs);
    }

    public CreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareView(context, attrs);
    }

    /**
     * Used when only the CVV row counts (number row hidden). True for any non-empty text, without
     * a regex check.
     */
    private boolean checkCardCvv(String creditCardCvv) {
        return !creditCardCvv.isEmpty();
    }

    /**
     * Both texts must be non-empty. For example, number "4111" and CVV "" gives false.
     */
    private boolean checkCardNumAndCvv(String creditCardNumber, String creditCardCvv) {
        return !creditCardNumber.isEmpty() && !creditCardCvv.isEmpty();
    }


    private void hideBrandImage() {
        credit_card_view_card_brand_img_card_num_linear.setVisibility(View.GONE);
    }

    /**
     * Hides the new-card rows but not the CVV field, whose visibility the pay-again listener
     * decides separately.
     */
    private void hideCardEditMonthYearBrand() {
        credit_card_number_linear.setVisibility(View.GONE);

        credit_card_expiration_date_month_linear.setVisibility(View.GONE);
        credit_card_expiration_date_year_linear.setVisibility(View.GONE);
        credit_card_brand_linear.setVisibility(View.GONE);
    }

    private void hideCardNumberCheckBox() {
        credit_card_store_check_box_linear.setVisibility(View.GONE);
        credit_card_view_store_card_data_header.setVisibility(View.GONE);
    }

    private void hideCvvCheckBox() {
        L.i("CreditCardView.hideCvvCheckBox() ");
        credit_card_store_cvv_checkbox_linear.setVisibility(View.GONE);
        credit_card_view_store_cvv_header.setVisibility(View.GONE);
    }

    private void hideCvvEditText() {
        credit_card_security_code_linear.setVisibility(View.GONE);
    }

    /**
     * Loads the logo from the URL through Picasso when one is given; a null or empty URL falls
     * back to the default card icon from ImageHelper.
     */
    private void initPaymentCardLogo(String logoUrl, ImageView logoImageView) {
        if (!StringHelper.isNullOrEmpty(logoUrl))
            Picasso.with(getContext()).load(logoUrl).into(logoImageView);
        else
            ImageHelper.setDefaultPaymentCardIcon(getContext(), logoImageView);
    }

    /**
     * Clears any old error first, so a field fixed since the last call loses its mark. A
     * non-required field is always accepted, even if its text breaks the regex. A required field
     * must be non-empty and match the regex as a whole string: with "\\d{3}", input "12" fails and
     * "123" passes. On failure, the error text is set, and the field gets focus and the soft
     * keyboard.
     */
    private boolean isInputValidate(EditText editText, String regex, boolean required) {
        L.i("CreditCardView.isInputValidate()");

        editText.setError(null);
        String userInput = editText.getText().toString();
        boolean result = false;
        L.i("CreditCardView.isInputValidate() called with regex = [" + regex + "], isRequired = [" + required + "]");
        if (required) {
            if (userInput == null || userInput.equalsIgnoreCase("")) {
                L.i("CreditCardView.isInputValidate() called with : puse pole -> beddzie komunikat ");
                editText.setError(getContext().getString(R.string.dpsdk_error_text));
                showSoftKeyboard(editText);
            } else {
                if (userInput.matches(regex))
                    result = true;
                else {
                    L.i("CreditCardView.isInputValidate() called with : !userInput.matches(regex) ->nie pasuje do regexu");
                    editText.setError(getContext().getString(R.string.dpsdk_error_text));
                    showSoftKeyboard(editText);
                }
            }
        } else {
            result = true;
        }
        L.d("isInputValidate() returned " + result);
        return result;
    }

    /**
     * Marks the error on the spinner's selected row view rather than on the spinner. It fails only
     * when required and the value is null or empty, or when a regex is set and the value does not
     * match it. For example, required with value "13" and regex "0[1-9]|1[0-2]" fails.
     */
    private boolean isSpinnerInputValidate(Spinner spinner, String selectedValue, String regex, boolean required) {
        TextView textView = ((TextView) spinner.getSelectedView());
        textView.setError(null);
        boolean result = false;
        if (required && (selectedValue == null || selectedValue.equalsIgnoreCase("") || (regex != null && !selectedValue.matches(regex))))
            textView.setError(getContext().getString(R.string.dpsdk_error_text));
        else
            result = true;
        return result;
    }

    /**
     * Inflation attaches the layout to this view (attachToRoot true), which must happen before
     * setUpView so that findViewById finds the children. The two label click handlers depend on
     * the views that setUpView binds.
     */
    private void prepareView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_credit_card_view, this, true);
        setUpView();
        setOnCreditCardStoreCheckBox(credit_card_view_card_store_info_tv);
        setOnCreditCardCvvStoreBox(credit_card_view_card_store_cvv_info_tv);
    }

    /**
     * Tapping the CVV label toggles the CVV store box. It can turn the box off at any time, but
     * turns it on only while the box is enabled, that is, while the card store box is checked.
     */
    private void setOnCreditCardCvvStoreBox(TextView credit_card_view_card_store_cvv_info_tv) {
        credit_card_view_card_store_cvv_info_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (credit_card_store_cvv_code_check_box.isChecked())
                    credit_card_store_cvv_code_check_box.setChecked(false);
                else if (credit_card_store_cvv_code_check_box.isEnabled())
                    credit_card_store_cvv_code_check_box.setChecked(true);
            }
        });
    }

    /**
     * Tapping the card store label toggles the card store box and sets the CVV box the same way
     * the checkbox listener does. It also makes the CVV label unclickable while storing is off.
     */
    private void setOnCreditCardStoreCheckBox(TextView credit_card_view_card_store_info_tv) {
        credit_card_view_card_store_info_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isCvvInfoClickable = true;
                if (credit_card_store_check_box.isChecked()) {
                    credit_card_store_check_box.setChecked(false);
                    credit_card_store_cvv_code_check_box.setEnabled(false);
                    credit_card_store_cvv_code_check_box.setChecked(false);
                    credit_card_view_card_store_cvv_info_tv.setTextColor(getResources().getColor(R.color.dpsdk_gray));
                    isCvvInfoClickable = false;
                } else {
                    credit_card_store_check_box.setChecked(true);
                    credit_card_store_cvv_code_check_box.setEnabled(true);
                    credit_card_store_cvv_code_check_box.setChecked(true);
                    credit_card_view_card_store_cvv_info_tv.setTextColor(getResources().getColor(R.color.dpsdk_black));
                    isCvvInfoClickable = true;
                }
                credit_card_view_card_store_cvv_info_tv.setClickable(isCvvInfoClickable);
            }
        });
    }

    private void setUpView() {
        mCreditCardNum = (TextInputLayout) findViewById(R.id.creditCardTil);
        mCvvTil = (TextInputLayout) findViewById(R.id.ccvTil);
        credit_card_expiration_date_monthTv = (TextView) findViewById(R.id.credit_card_expiration_date_monthTv);
        credit_card_expiration_date_yearTv = (TextView) findViewById(R.id.credit_card_expiration_date_yearTv);
        credit_card_brandTv = (TextView) findViewById(R.id.credit_card_brandTv);
        credit_card_view_card_store_info_tv = (TextView) findViewById(R.id.credit_card_view_card_store_info_tv);
        credit_card_view_card_store_cvv_info_tv = (TextView) findViewById(R.id.credit_card_view_card_store_cvv_info_tv);
        credit_card_store_check_box = (CheckBox) findViewById(R.id.credit_card_store_check_box);
        // The store box listener is attached as soon as the box is found, so later setChecked
        // calls, including those from the label click handler, update the CVV box as well.
        credit_card_store_check_box.setOnCheckedChangeListener(onCheckedChangeStoreCardCheckBoxListener);
        credit_card_store_cvv_code_check_box = (CheckBox) findViewById(R.id.credit_card_store_cvv_code_check_box);
        credit_card_numberEv = (EditText) findViewById(R.id.credit_card_numberEv);
        // CardNumberTextWatcher stays on the number field for the life of the view. The host's
        // watcher is added alongside it in setUpTextListener.
        credit_card_numberEv.addTextChangedListener(new CardNumberTextWatcher(credit_card_numberEv));
        credit_card_security_codeEv = (EditText) findViewById(R.id.credit_card_security_codeEv);
        credit_card_number_linear = (LinearLayout) findViewById(R.id.credit_card_number_edit_linear);
        credit_card_expiration_date_month_linear = (LinearLayout) findViewById(R.id.credit_card_expiration_date_month_linear);
        credit_card_expiration_date_year_linear = (LinearLayout) findViewById(R.id.credit_card_expiration_date_year_linear);
        credit_card_security_code_linear = (LinearLayout) findViewById(R.id.credit_card_cvv_edit_linear);
        credit_card_brand_linear = (LinearLayout) findViewById(R.id.credit_card_brand_linear);
        credit_card_store_check_box_linear = (LinearLayout) findViewById(R.id.credit_card_store_number_checkbox_linear);
        credit_card_view_card_check_box_linear = (LinearLayout) findViewById(R.id.credit_card_view_card_check_box_linear);
        credit_card_store_cvv_checkbox_linear = (LinearLayout) findViewById(R.id.credit_card_store_cvv_checkbox_linear);
        credit_card_store_check_box_relative = (RelativeLayout) findViewById(R.id.credit_card_store_check_box_relative);
        credit_card_store_security_code_relative = (RelativeLayout) findViewById(R.id.credit_card_store_security_code_relative);
        credit_card_view_check_box_pay_again = (CheckBox) findViewById(R.id.credit_card_view_pay_again_check_box);
        // Attached before setCardStoredData can call setChecked, so that call runs the pay-again
        // layout switch.
        credit_card_view_check_box_pay_again.setOnCheckedChangeListener(this.onCheckedChangeListener);
        credit_card_view_img_card_num = (TextView) findViewById(R.id.credit_card_view_img_card_num);
        credit_card_view_card_brand_img_card_num_linear = (LinearLayout) findViewById(R.id.credit_card_view_card_brand_img_card_num_linear);
        credit_card_view_card_logo = (ImageView) findViewById(R.id.credit_card_view_card_logo);
        credit_card_view_info_payment_text_tv = (TextView) findViewById(R.id.credit_card_view_info_payment_text_tv);
        credit_card_view_store_card_data_header = (TextView) findViewById(R.id.credit_card_view_store_card_data_header);
        credit_card_view_store_cvv_header = (TextView) findViewById(R.id.credit_card_view_store_cvv_header);
        // Runs inside the constructor, before any setBrandRequired call can happen, so
        // isBrandRequired is still false here and the brand row always starts hidden.
        credit_card_brand_linear.setVisibility(isBrandRequired ? VISIBLE : GONE);
    }


    /**
     * Also shows the store-card box and the CVV field, so unchecking pay-again restores the full
     * new-card form.
     */
    private void showCardEditMonthYearBrand() {
        credit_card_store_check_box_linear.setVisibility(View.VISIBLE);
        credit_card_number_linear.setVisibility(View.VISIBLE);
        credit_card_expiration_date_month_linear.setVisibility(View.VISIBLE);
        credit_card_expiration_date_year_linear.setVisibility(View.VISIBLE);
        credit_card_brand_linear.setVisibility(View.VISIBLE);
        credit_card_security_code_linear.setVisibility(View.VISIBLE);

    }

    private void showCvvCheckBox() {
        L.i("CreditCardView.showCvvCheckBox() ");
        credit_card_store_cvv_checkbox_linear.setVisibility(View.VISIBLE);
        credit_card_view_store_cvv_header.setVisibility(View.VISIBLE);
    }

    private void showCvvEditText() {
        credit_card_security_code_linear.setVisibility(View.VISIBLE);
    }

    private void showSoftKeyboard(EditText inputEditText) {
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a non-forced request, following focus moved to
        // the failing field.
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the visibility of the number row to tell new-card mode from pay-again mode: when
     * visible, both number and CVV must be non-empty, otherwise only the CVV.
     */
    public boolean checkFieldsForEmptyValues() {
        String creditCardNumber = credit_card_numberEv.getText().toString();
        String creditCardCvv = credit_card_security_codeEv.getText().toString();

        if (credit_card_number_linear.getVisibility() == VISIBLE) {
            return checkCardNumAndCvv(creditCardNumber, creditCardCvv);
        } else {
            return checkCardCvv(creditCardCvv);
        }
    }

    /**
     * Returns a new list with the choice matching defaultValue (case-insensitive) moved to the
     * front and the others kept in order. For values ["01","02","03"] and default "02", the result
     * is ["02","01","03"]. With no match, the order is unchanged. If several choices match, only
     * the last one is kept.
     */
    public List<Choice> getChoiceListBaseOnDefault(String defaultValue, List<Choice> choices) {
        List<Choice> returnList = new ArrayList<>();
        Choice selectedChoice = null;
        for (Choice c : choices) {
            if (!c.getValue().equalsIgnoreCase(defaultValue)) {
                returnList.add(c);
            } else {
                selectedChoice = c;
            }
        }
        if (selectedChoice != null) {
            returnList.add(0, selectedChoice);
        }
        return returnList;
    }


    public String getCredit_card_brand() {
        return credit_card_brand;
    }

    /**
     * Looks the spinner up and makes it visible only when called. Until then the field is null,
     * and isAllRequiredData skips brand validation. The month and year getters below work the same
     * way.
     */
    public Spinner getCredit_card_brandSpinner() {
        credit_card_brandSpinner = (Spinner) findViewById(R.id.credit_card_brandSpinner);
        credit_card_brandSpinner.setVisibility(View.VISIBLE);
        return credit_card_brandSpinner;
    }

    public LinearLayout getCredit_card_brand_linear() {
        return credit_card_brand_linear;
    }

    public String getCredit_card_expiration_date_month() {
        return credit_card_expiration_date_month;
    }

    public Spinner getCredit_card_expiration_date_monthSpinner() {
        credit_card_expiration_date_monthSpinner = (Spinner) findViewById(R.id.credit_card_expiration_date_monthSpinner);
        credit_card_expiration_date_monthSpinner.setVisibility(View.VISIBLE);
        return credit_card_expiration_date_monthSpinner;
    }

    public LinearLayout getCredit_card_expiration_date_month_linear() {
        return credit_card_expiration_date_month_linear;
    }

    public String getCredit_card_expiration_date_year() {
        return credit_card_expiration_date_year;
    }

    public Spinner getCredit_card_expiration_date_yearSpinner() {
        credit_card_expiration_date_yearSpinner = (Spinner) findViewById(R.id.credit_card_expiration_date_yearSpinner);
        credit_card_expiration_date_yearSpinner.setVisibility(View.VISIBLE);
        return credit_card_expiration_date_yearSpinner;
    }

    public LinearLayout getCredit_card_expiration_date_year_linear() {
        return credit_card_expiration_date_year_linear;
    }

    /**
     * Reads the live text of the number field, unlike the month, year and brand getters, which
     * return values stored by the selection listeners.
     */
    public String getCredit_card_number() {
        return credit_card_numberEv.getText().toString();
    }

    public LinearLayout getCredit_card_number_linear() {
        return credit_card_number_linear;
    }

    public String getCredit_card_security_code() {
        return credit_card_security_code;
    }

    /**
     * Returns the current text typed in the CVV field.
     */
    public String getCredit_card_security_codeEv() {
        return credit_card_security_codeEv.getText().toString();
    }

    public LinearLayout getCredit_card_security_code_linear() {
        return credit_card_security_code_linear;
    }

    public CheckBox getCredit_card_store_check_box() {
        return credit_card_store_check_box;
    }

    public LinearLayout getCredit_card_store_check_box_linear() {
        return credit_card_store_check_box_linear;
    }

    public RelativeLayout getCredit_card_store_check_box_relative() {
        return this.credit_card_store_check_box_relative;
    }

    public CheckBox getCredit_card_store_cvv_code_check_box() {
        return credit_card_store_cvv_code_check_box;
    }

    /**
     * Returns the row holding the CVV store checkbox.
     */
    public LinearLayout getCredit_card_store_security_code_linear() {
        return credit_card_store_cvv_checkbox_linear;
    }

    public RelativeLayout getCredit_card_store_security_code_relative() {
        return this.credit_card_store_security_code_relative;
    }

    public CheckBox getCredit_card_view_check_box_pay_again() {
        return this.credit_card_view_check_box_pay_again;
    }

    public TextView getCredit_card_view_store_card_data_header() {
        return credit_card_view_store_card_data_header;
    }

    public TextView getCredit_card_view_store_cvv_header() {
        return credit_card_view_store_cvv_header;
    }

    /**
     * Indexes listOfChoices by the spinner position, so this list must be in the same order as the
     * adapter's list, or the stored brand will belong to another row. The month and year listeners
     * below follow the same rule.
     */
    public AdapterView.OnItemSelectedListener getOnBrandSelectedListener(final List<Choice> listOfChoices) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                credit_card_brand = listOfChoices.get(position).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Stores the selected month value. For a reordered month spinner, pass the list from
     * getChoiceListBaseOnDefault, not the original list.
     */
    public AdapterView.OnItemSelectedListener getOnMonthSelectedListener(final List<Choice> listOfChoices) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                credit_card_expiration_date_month = listOfChoices.get(position).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    public AdapterView.OnItemSelectedListener getOnYearSelectedListener(final List<Choice> listOfChoices) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                credit_card_expiration_date_year = listOfChoices.get(position).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Hides the whole pay-again checkbox row, for flows where there is no stored card to offer.
     */
    public void hidePayAgainLayout() {
        credit_card_view_card_check_box_linear.setVisibility(View.GONE);
    }

    /**
     * In new-card mode, every check runs instead of stopping at the first failure, so each invalid
     * field shows its own error at once. The month, year and brand spinners count only once their
     * getters have looked them up. In pay-again mode, the CVV is validated only when needed.
     */
    public boolean isAllRequiredData() {
        boolean isValid = false;
        L.i("CreditCardView.isAllRequiredData() ");
        if (!credit_card_view_check_box_pay_again.isChecked()) { // inicjuje sprawdzanie wszystkich pol
            L.i("CreditCardView.isAllRequiredData() sprawdza wszystkie pola ");
            // The number result sets the starting value, and each later failed check can only turn
            // it to false.
            isValid = isInputValidate(credit_card_numberEv, this.credit_card_numberRegex, isCreditCardNumRequired);
            if (credit_card_expiration_date_monthSpinner != null
                    && !isSpinnerInputValidate(credit_card_expiration_date_monthSpinner, this.credit_card_expiration_date_month, this.credit_card_month_codeRegex, isMonthRequired)) {
                isValid = false;
            }
            if (credit_card_expiration_date_yearSpinner != null
                    && !isSpinnerInputValidate(credit_card_expiration_date_yearSpinner, this.credit_card_expiration_date_year, this.credit_card_year_codeRegex, isYearRequired)) {
                isValid = false;
            }
            L.i("CreditCardView.isAllRequiredData(): sprawdzamy sucurity code");
            if (!isInputValidate(credit_card_security_codeEv, this.credit_card_security_codeRegex, this.isCCVRequired)) {
                L.i("CreditCardView.isAllRequiredData() inside ");
                isValid = false;
            }
            if (credit_card_brandSpinner != null) {
                if (!isSpinnerInputValidate(credit_card_brandSpinner, this.credit_card_brand, this.credit_card_brand_Regex, isBrandRequired)) {
                    isValid = false;
                }
            }
        } else { // user has checked credit card is used again
            L.i("CreditCardView.isAllRequiredData() nie sprawdza wszystkich p\u00f3l  ");
            L.i("CreditCardView.isAllRequiredData():  is checked again 1");
            // With the one-click CVV preference off, the outcome is decided only by the CVV field
            // and its regex and required flag.
            boolean isCvvStoreEnabled = AppSDK.getInstance().getPreferencesManager().isOneClickCVVStoreEnabled();
            L.i("CreditCardView.isAllRequiredData():  is checked again 2");
            if (!isCvvStoreEnabled) {
                L.i("CreditCardView.isAllRequiredData():  is checked again 3");
                if (isInputValidate(credit_card_security_codeEv, this.credit_card_security_codeRegex, this.isCCVRequired))
                    isValid = true;
                else
                    L.i("CreditCardView.isAllRequiredData():  is checked again 4");
            } else if (AppSDK.getInstance().getPreferencesManager().isOneClickCVVDataAvailable()
                    || isInputValidate(credit_card_security_codeEv, this.credit_card_security_codeRegex, this.isCCVRequired)) {
                isValid = true;
            } else {
                L.i("CreditCardView.isAllRequiredData():  is checked again 4");
            }
        }

        Log.d("CreditCardView", "isAllRequiredData: " + isValid);
        return isValid;
    }

    public boolean isCCVRequired() {
        L.d("isCCVRequired() returned " + isCCVRequired);
        return isCCVRequired;
    }

    /**
     * Returns "1" when the card store box is checked and "0" otherwise.
     */
    public String isCreditCardStore() {
        Integer value = 0;
        if (getCredit_card_store_check_box().isChecked()) {
            value = 1;
        }
        L.d("isCreditCardStore() returned " + value);
        return value.toString();
    }


    /**
     * Returns "1" when the CVV store box is checked and "0" otherwise.
     */
    public String isStoreCvv() {
        Integer value = 0;
        if (getCredit_card_store_cvv_code_check_box().isChecked()) {
            value = 1;
        }
        return value.toString();
    }

    public void setBrandRequired(boolean isBrandRequired) {
        this.isBrandRequired = isBrandRequired;
    }

    public void setCCVRequired(boolean isCVVRequired) {
        L.i("CreditCardView.setCCVRequired() called with isCCVRequired = [" + isCVVRequired + "]");
        this.isCCVRequired = isCVVRequired;
    }

    /**
     * The payment method must be a PaymentCardInfo, or the cast throws ClassCastException. The
     * stored value is saved before setChecked so that the pay-again listener sees it. Because
     * setChecked triggers the listener only if the state changes, the new-card rows are hidden and
     * the masked row shown again explicitly.
     */
    public void setCardStoredData(final String storedCardData, PaymentMethod paymentMethod) {
        PaymentCardInfo storedCard = (PaymentCardInfo) paymentMethod;
        creditStoreSecurityCode = storedCardData;
        initPaymentCardLogo(paymentMethod.getUrl(), credit_card_view_card_logo);
        credit_card_view_info_payment_text_tv.setText(storedCard.getMaskedNumber());
        // If this changes the checkbox state, the listener runs and calls
        // mCheckForEmptyFieldsEvent, which must already be set.
        credit_card_view_check_box_pay_again.setChecked(true);
        credit_card_number_linear.setVisibility(View.GONE);
        credit_card_expiration_date_month_linear.setVisibility(View.GONE);
        credit_card_expiration_date_year_linear.setVisibility(View.GONE);
        credit_card_brand_linear.setVisibility(View.GONE);
        credit_card_view_card_brand_img_card_num_linear.setVisibility(View.VISIBLE);
    }


    public void setCreditCardNumRequired(boolean isCreditCardNumRequired) {
        this.isCreditCardNumRequired = isCreditCardNumRequired;
    }

    public void setCreditCardStore(boolean isCreditCardStore) {
        this.isCreditCardStore = isCreditCardStore;
    }

    public void setCredit_card_brand(String credit_card_brand) {
        this.credit_card_brand = credit_card_brand;
    }

    public void setCredit_card_brandTv(String label) {
        this.credit_card_brandTv.setText(label);

    }

    public void setCredit_card_expiration_date_monthTv(String label) {
        this.credit_card_expiration_date_monthTv.setText(label);
    }

    public void setCredit_card_expiration_date_yearTv(String label) {
        this.credit_card_expiration_date_yearTv.setText(label);
    }

    public void setCredit_card_month_codeRegex(String credit_card_month_codeRegex) {
        this.credit_card_month_codeRegex = credit_card_month_codeRegex;
    }

    public void setCredit_card_number(String credit_card_number) {
        this.credit_card_number = credit_card_number;
    }

    public void setCredit_card_numberRegex(String credit_card_numberRegex) {
        this.credit_card_numberRegex = credit_card_numberRegex;
    }

    public void setCredit_card_numberTv(String label) {
        mCreditCardNum.setHint(label);
    }

    /**
     * Despite its name, sets the CVV validation regex used by isInputValidate and not a CVV value.
     */
    public void setCredit_card_security_code(String credit_card_security_code_regex) {
        this.credit_card_security_codeRegex = credit_card_security_code_regex;
    }


    /**
     * Replaces the referenced CVV field. Watchers added earlier stay on the old view, and later
     * reads and validation use the new one.
     */
    public void setCredit_card_security_codeEv(EditText creditCardSecurityCodeEv) {
        this.credit_card_security_codeEv = creditCardSecurityCodeEv;
    }

    public void setCredit_card_security_codeEv(String val) {
        this.credit_card_security_codeEv.setText(val);
    }

    /**
     * setFilters replaces every filter on the CVV field with this single length filter. With 3,
     * typing stops after three characters.
     */
    public void setCredit_card_security_codeMaxLen(int lenght) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(lenght);
        this.credit_card_security_codeEv.setFilters(filterArray);
    }

    public void setCredit_card_security_codeTv(String value) {
        mCvvTil.setHint(value);
    }

    public void setCredit_card_view_card_store_cvv_info_tv(String text) {
        this.credit_card_view_card_store_cvv_info_tv.setText(text);
    }

    public void setCredit_card_view_card_store_info_tv(String label) {
        this.credit_card_view_card_store_info_tv.setText(label);
    }

    public void setCredit_card_view_store_card_data_header(String headerText) {
        this.credit_card_view_store_card_data_header.setText(headerText);
    }

    public void setCredit_card_view_store_cvv_header(TextView credit_card_view_store_cvv_header) {
        this.credit_card_view_store_cvv_header = credit_card_view_store_cvv_header;
    }

    public void setCredit_card_view_store_cvv_header(String headerText) {
        this.credit_card_view_store_cvv_header.setText(headerText);
    }

    public void setCredit_card_year_codeRegex(String credit_card_year_codeRegex) {
        this.credit_card_year_codeRegex = credit_card_year_codeRegex;
    }

    public void setMonthRequired(boolean monthRequired) {
        isMonthRequired = monthRequired;
    }

    /**
     * Binds the choices in the given order and attaches the listener, which must index the same
     * list.
     */
    public void setSpinnerBrand(String value, Spinner spinner, List<Choice> listOfChoices, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        ArrayAdapter<Choice> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, listOfChoices);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        NothingSelectedSpinnerAdapter nothingSelectedSpinnerAdapter = new NothingSelectedSpinnerAdapter(adapter, R.layout.dpsdk_month_spinner_row_nothing_selected, getContext());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * With a non-empty value, the matching month is moved to the front so it becomes the initial
     * selection. The listener's list must be in the same order (getChoiceListBaseOnDefault).
     */
    public void setSpinnerExpireMonth(String value, Spinner spinner, List<Choice> listOfChoices, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        if (value != null && !value.equalsIgnoreCase("")) {
            // Reordered so the default month is at position 0, the spinner's first selection on
            // attach, which writes that month through the listener.
            List<Choice> newListOfChoices = getChoiceListBaseOnDefault(value, listOfChoices);
            ArrayAdapter<Choice> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, newListOfChoices);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            NothingSelectedSpinnerAdapter nothingSelectedSpinnerAdapter = new NothingSelectedSpinnerAdapter(adapter, R.layout.dpsdk_month_spinner_row_nothing_selected, getContext());
            spinner.setAdapter(adapter);
        } else {
            // No default given, so the choices keep their original order.
            ArrayAdapter<Choice> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, listOfChoices);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            NothingSelectedSpinnerAdapter nothingSelectedSpinnerAdapter = new NothingSelectedSpinnerAdapter(adapter, R.layout.dpsdk_month_spinner_row_nothing_selected, getContext());
            spinner.setAdapter(adapter);
        }
        spinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * Binds the years in the given order, so the listener must be built from this same list.
     */
    public void setSpinnerExpireYear(String value, Spinner spinner, List<Choice> listOfChoices, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        ArrayAdapter<Choice> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, listOfChoices);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        NothingSelectedSpinnerAdapter nothingSelectedSpinnerAdapter = new NothingSelectedSpinnerAdapter(adapter, R.layout.dpsdk_month_spinner_row_nothing_selected, getContext());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    public void setUpEmptyFieldsEvent(EmptyFieldsEvent mCheckForEmptyFieldsEvent) {
        this.mCheckForEmptyFieldsEvent = mCheckForEmptyFieldsEvent;
    }

    /**
     * Adds the host watcher to both the number and the CVV field. Each call adds it again, so
     * calling twice runs it twice per edit.
     */
    public void setUpTextListener(UserDataFragment.DotPayTextWatcher mDotPayTextWatcher) {
        this.mDotPayTextWatcher = mDotPayTextWatcher;
        credit_card_numberEv.addTextChangedListener(this.mDotPayTextWatcher);
        credit_card_security_codeEv.addTextChangedListener(this.mDotPayTextWatcher);
    }

    public void setYearRequired(boolean yearRequired) {
        isYearRequired = yearRequired;
    }

    /**
     * Shows the row with the card logo and masked number, which the pay-again path uses in place
     * of the number field.
     */
    public void showMaskNumber() {
        credit_card_view_card_brand_img_card_num_linear.setVisibility(View.VISIBLE);
    }

    /**
     * Each state carries a fixed number used only by toString: TheSameCardNoCVV prints
     * "OneClickState{value=2}".
     */
    public enum OneClickState {
        NewPayment(1),
        TheSameCardNoCVV(2),
        TheSameCardHasCVV(3);

        private int value;

        OneClickState(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "OneClickState{" +
                    "value=" + value +
                    '}';
        }
    }

    /**
     * Callback run after each pay-again toggle so that the host can recheck which required inputs
     * are empty.
     */
    public interface EmptyFieldsEvent {
        void checkForEmptyFields();
    }

}
