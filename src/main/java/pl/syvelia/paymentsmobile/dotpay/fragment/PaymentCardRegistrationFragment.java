/*
 * Shows a payment card form and collects the card number, security code, expiry date, both holder
 * names and an email, which are typed in, picked from a calendar dialog or filled from a camera
 * scan. The fragment is the view half of a CreditCardRegistrationPresenter: the save button, the
 * date field and the scanner menu item forward to the presenter, which calls back the show methods
 * and pulls input through loadRequiredData and loadRequiredEmail. The save button is enabled only
 * while all six text fields are non-empty, and full format checks run only when data is requested.
 * Arguments built by newInstance choose which buttons appear and carry merchant, currency and
 * language into the save request. Between onStart and onStop it listens on the default EventBus
 * and finishes its activity on sync or card-registered events.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardRegisteredEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentResultEvent;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.events.SyncEvent;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Date;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.presenter.CreditCardRegistrationPresenter;
import pl.syvelia.paymentsmobile.dotpay.utils.CardNumberTextWatcher;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.KeyboardHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ValidatorHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

public class PaymentCardRegistrationFragment extends BaseFragment implements View.OnClickListener, CalendarFragmentDialog.OnCalendarDateListener, CreditCardRegistrationPresenter.View {

    /**
     * Tag for the Log.d calls in this fragment.
     */
    final String TAG = getClass().getName();

    /**
     * Request code passed to startActivityForResult when opening the scanner; onActivityResult
     * does not compare it and decides by the presence of the scan-result extra.
     */
    private int MY_SCAN_REQUEST_CODE = 100;
    /**
     * Expiry month (1-based) and year used for validation and for PaymentCardData. Only
     * onDateSubmit and showScannedExpirationDate change them, so they stay 0 until a date is
     * picked or scanned.
     */
    private int expiryMonth = 0;
    private int expiryYear = 0;


    /**
     * Passed to the presenter; onClick sets SAVE_AND_USE_CREDIT_CARD right after a save request.
     */
    public enum UseOfCardType {
        USE_CREDIT_CARD,
        SAVE_AND_USE_CREDIT_CARD
    }

    /**
     * Stored in the arguments under "PAYMENT_EVENT_KEY". PRIOR_PAYMENT shows only the save button,
     * and IN_PAYMENT shows only the button container.
     */
    public enum CardRegistrationType {
        PRIOR_PAYMENT,
        IN_PAYMENT
    }

    RelativeLayout mainCreditCardFormContainer;

    LinearLayout creditCardFormContainer;

    EditText cardNumberEt;

    EditText securityCodeEt;

    EditText dateEt;

    EditText cardHolderNameTv;

    EditText cardHolderLastNameTv;

    EditText emailEv;

    CheckBox merchantPolicy;

    CheckBox recurringChargesPolicy;

    Button saveCreditCardButton;

    View buttonsView;

    CreditCardRegistrationPresenter presenter;

    /**
     * Date handed to the calendar dialog as its starting value. It is reset in onCreateView and
     * replaced on each calendar submit.
     */
    Date date;

    /**
     * One watcher instance shared by all six text fields. It is created in onCreate so it exists
     * before onCreateView attaches it.
     */
    DotPayTextWatcher mDotPayTextWatcher;

    TextInputLayout mCardNumberTil;

    TextInputLayout mSecurityCodeTil;

    TextInputLayout mDateTil;

    TextInputLayout mCardHolderNameTil;

    TextInputLayout mCardHolderLastNameTil;

    TextInputLayout mEmailTil;

    /**
     * Clears the error mark on an agreement box once it becomes checked. Unchecking sets no error
     * here; validateAgreement sets errors when validation runs.
     */
    CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.dataProcessingAgreementChBox && isChecked) {
                merchantPolicy.setError(null);
            }
            if (id == R.id.termsOfpaymentChBox && isChecked) {
                recurringChargesPolicy.setError(null);
            }
        }
    };


    /**
     * Only afterTextChanged does work. It re-evaluates the save button after every edit, including
     * text set by scan results and by the calendar.
     */
    public class DotPayTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkFieldsForEmptyValues();
        }
    }


    /**
     * Tests emptiness only, not format: a single character in each of the six fields enables the
     * button, and the real checks happen later in isAllRequiredData.
     */
    private void checkFieldsForEmptyValues() {
        String cardNumberEtT = cardNumberEt.getText().toString();
        String securityCodeEtT = securityCodeEt.getText().toString();
        String dateEtT = dateEt.getText().toString();
        String cardHolderNameTvT = cardHolderNameTv.getText().toString();
        String cardHolderLastNameTvT = cardHolderLastNameTv.getText().toString();
        String emailEvT = emailEv.getText().toString();
        if (cardNumberEtT.length() > 0 && securityCodeEtT.length() > 0 && dateEtT.length() > 0 && cardHolderNameTvT.length() > 0 && cardHolderLastNameTvT.length() > 0 && emailEvT.length() > 0) {
            saveCreditCardButton.setEnabled(true);
        } else {
            saveCreditCardButton.setEnabled(false);
        }
    }

    /**
     * Builds the card data from the raw field text. Month and year come from the stored ints, not
     * from the date field text, so a month of 3 is sent as "3".
     */
    private PaymentCardData getUserInputData() {
        return new PaymentCardData(cardNumberEt.getText().toString(), securityCodeEt.getText().toString(),
                cardHolderNameTv.getText().toString(), cardHolderLastNameTv.getText().toString(), Integer.toString(expiryMonth), Integer.toString(expiryYear));
    }

    /**
     * Reads the registration type from the arguments, toggles the two button areas and tells the
     * presenter the type. Without arguments both areas keep their layout visibility and the
     * presenter is not told.
     */
    private void initAppropriateButtonView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            CardRegistrationType cardRegistrationType = (CardRegistrationType) arguments.getSerializable("PAYMENT_EVENT_KEY");
            switch (cardRegistrationType) {
                case PRIOR_PAYMENT:
                    ViewHelper.setVisible(saveCreditCardButton, true);
                    ViewHelper.setVisible(buttonsView, false);
                    break;
                case IN_PAYMENT:
                    ViewHelper.setVisible(buttonsView, true);
                    ViewHelper.setVisible(saveCreditCardButton, false);
                    break;
                default:
                    break;
            }

            presenter.setCardRegistrationType(cardRegistrationType);
        }

    }

    /**
     * Both cases build the same bundle and differ only in the stored enum. The merchant, currency
     * and language strings are read back in onClick when saving.
     */
    public static PaymentCardRegistrationFragment newInstance(CardRegistrationType cardRegistrationType, String merchant, String currency, String language) {
        PaymentCardRegistrationFragment paymentCardRegistrationFragment = new PaymentCardRegistrationFragment();
        Bundle bundle;
        switch (cardRegistrationType) {
            case PRIOR_PAYMENT:
                bundle = new Bundle();
                bundle.putSerializable("PAYMENT_EVENT_KEY", CardRegistrationType.PRIOR_PAYMENT);
                bundle.putString("merchant", merchant);
                bundle.putString("currency", currency);
                bundle.putString("language", language);
                break;
            case IN_PAYMENT:
                bundle = new Bundle();
                bundle.putSerializable("PAYMENT_EVENT_KEY", CardRegistrationType.IN_PAYMENT);
                bundle.putString("merchant", merchant);
                bundle.putString("currency", currency);
                bundle.putString("language", language);
                break;
            default:
                return paymentCardRegistrationFragment;
        }
        paymentCardRegistrationFragment.setArguments(bundle);
        return paymentCardRegistrationFragment;
    }

    /**
     * The recurring-charges text is set as is. The merchant-policy text is parsed as HTML, and
     * LinkMovementMethod makes its links clickable inside the checkbox.
     */
    private void setAgreemnts() {
        recurringChargesPolicy.setText(StringHelper.generateRecurringChargesPolicyText(getActivity()));
        merchantPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        merchantPolicy.setText(Html.fromHtml(StringHelper.generateMerchantPolicyText(getActivity())));
    }

    /**
     * Applies colors and styles from Configuration to the form background, the save button and the
     * six text fields.
     */
    private void setUpStyle(Context context) {

        mainCreditCardFormContainer.setBackgroundColor(ResourcesHelper.getColor(context, Configuration.getPaymentCardFormBackgroundColor()));
        saveCreditCardButton.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor()));
        ResourcesHelper.setButtonStyle(saveCreditCardButton, Configuration.getButtonBackgroundColorResource());
        saveCreditCardButton.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor()));
        ResourcesHelper.setButtonStyle(saveCreditCardButton, Configuration.getButtonBackgroundColorResource());
        ResourcesHelper.setEditTextStyle(cardNumberEt, context, Configuration.getEditTextStyle());
        ResourcesHelper.setEditTextStyle(securityCodeEt, context, Configuration.getEditTextStyle());
        ResourcesHelper.setEditTextStyle(dateEt, context, Configuration.getEditTextStyle());
        ResourcesHelper.setEditTextStyle(cardHolderNameTv, context, Configuration.getEditTextStyle());
        ResourcesHelper.setEditTextStyle(cardHolderLastNameTv, context, Configuration.getEditTextStyle());
        ResourcesHelper.setEditTextStyle(emailEv, context, Configuration.getEditTextStyle());
    }

    /**
     * Looks up every view this fragment uses, so it must run before any method that touches those
     * fields. The card number field also gets a CardNumberTextWatcher, and the save button starts
     * disabled until checkFieldsForEmptyValues enables it.
     */
    private void setView(ViewGroup view) {
        mCardNumberTil = (TextInputLayout) view.findViewById(R.id.cardNumberTil);
        mSecurityCodeTil = (TextInputLayout) view.findViewById(R.id.securityCodeTil);
        mDateTil = (TextInputLayout) view.findViewById(R.id.dateTil);
        mCardHolderNameTil = (TextInputLayout) view.findViewById(R.id.cardHolderNameTil);
        mCardHolderLastNameTil = (TextInputLayout) view.findViewById(R.id.cardHolderLastNameTil);
        mEmailTil = (TextInputLayout) view.findViewById(R.id.emailCardHolderTil);
        mainCreditCardFormContainer = (RelativeLayout) view.findViewById(R.id.main_credit_card_form_container);
        creditCardFormContainer = (LinearLayout) view.findViewById(R.id.credit_card_form_container);
        cardNumberEt = (EditText) view.findViewById(R.id.cardNumberEt);
        cardNumberEt.addTextChangedListener(new CardNumberTextWatcher(cardNumberEt));
        securityCodeEt = (EditText) view.findViewById(R.id.securityCodeEt);
        dateEt = (EditText) view.findViewById(R.id.dateEt);
        cardHolderNameTv = (EditText) view.findViewById(R.id.cardHolderNameTv);
        cardHolderLastNameTv = (EditText) view.findViewById(R.id.cardHolderLastNameTv);
        emailEv = (EditText) view.findViewById(R.id.emailEv);
        merchantPolicy = (CheckBox) view.findViewById(R.id.dataProcessingAgreementChBox);
        recurringChargesPolicy = (CheckBox) view.findViewById(R.id.termsOfpaymentChBox);
        saveCreditCardButton = (Button) view.findViewById(R.id.saveCardBtn);
        buttonsView = view.findViewById(R.id.dpsdk_credit_card_button_container);

        merchantPolicy.setOnCheckedChangeListener(onCheckedChangeListener);
        recurringChargesPolicy.setOnCheckedChangeListener(onCheckedChangeListener);

        saveCreditCardButton.setOnClickListener(this);
        // Clicking the date field opens the calendar through the presenter instead of accepting
        // typed input.
        dateEt.setOnClickListener(this);

        saveCreditCardButton.setEnabled(false);
    }

    /**
     * Attaches the shared emptiness watcher to all six fields. It must run after setView, and on
     * the card number field it is added after CardNumberTextWatcher.
     */
    public void addTextChangeListener() {
        cardNumberEt.addTextChangedListener(mDotPayTextWatcher);
        securityCodeEt.addTextChangedListener(mDotPayTextWatcher);
        dateEt.addTextChangedListener(mDotPayTextWatcher);
        cardHolderNameTv.addTextChangedListener(mDotPayTextWatcher);
        cardHolderLastNameTv.addTextChangedListener(mDotPayTextWatcher);
        emailEv.addTextChangedListener(mDotPayTextWatcher);
    }

    /**
     * Save reads the three strings stored by newInstance and passes them to the presenter, then
     * records the save-and-use choice. A click on the date field hides the soft keyboard before
     * the presenter is asked to select a date.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.saveCardBtn) {
            Bundle arguments = getArguments();
            String merchant = arguments.getString("merchant");
            String currency = arguments.getString("currency");
            String language = arguments.getString("language");
            presenter.saveCreditCard(getActivity(), merchant, currency, language);
            presenter.setUseOfCardType(UseOfCardType.SAVE_AND_USE_CREDIT_CARD);
        } else if (id == R.id.dateEt) {
            KeyboardHelper.hideKeyboard(getActivity());
            presenter.selectCreditCardDate();
        }
    }

    /**
     * Creates the presenter and binds this view to it. onDestroy unbinds it, so the presenter
     * exists for the whole fragment lifetime.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        presenter = new CreditCardRegistrationPresenter();
        presenter.takeView(this);
        mDotPayTextWatcher = new DotPayTextWatcher();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_card_form, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order matters: setView fills the view fields that the later calls use, and
     * initAppropriateButtonView needs the presenter created in onCreate. The layout is inflated
     * without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dpsdk_fragment_credit_card_data, null);
        date = new Date();
        setView(viewGroup);
        initAppropriateButtonView();
        setAgreemnts();
        addTextChangeListener();
        setUpStyle(getActivity());
        setHasOptionsMenu(true);
        return viewGroup;
    }

    /**
     * Calendar months are 0-based here, so getMonth 0 gives expiryMonth 1 and the text "1/"
     * followed by the year. Setting the text also fires the emptiness watcher.
     */
    @Override
    public void onDateSubmit(Date date) {
        expiryYear = date.getYear();
        expiryMonth = date.getMonth() + 1;
        this.date = date;
        dateEt.setError(null);
        dateEt.setText((date.getMonth() + 1) + "/" + date.getYear());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dropView();
    }

    /**
     * Called by EventBus on the main thread. A SyncEvent or a PaymentCardRegisteredEvent closes
     * the host activity.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        if (resultEvent instanceof SyncEvent) {
            getActivity().finish();
        }
        if (resultEvent instanceof PaymentCardRegisteredEvent) {
            Log.d(TAG, "onEventMainThread:  PaymentCardRegisteredEvent");
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scanner menu item goes through the presenter, which calls back
        // openCreditCardScanner.
        if (item.getItemId() == R.id.actionGoToScanner) {
            presenter.scanCreditCard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs full validation and discards the returned data, so its effect is the error marks placed
     * on invalid fields.
     */
    public void onPayAndSaveWithCard() {
        validateRequiredData();
    }

    @Override
    public void onResume() {
        super.onResume();
        CardIOActivity.canReadCardWithCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit event delivery to the time the
        // fragment is started.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Opens the card.io scanner with expiry, CVV and cardholder name required, no postal code, and
     * manual entry suppressed, keeping the app theme.
     */
    @Override
    public void openCreditCardScanner() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    /**
     * Any result that carries the scan-result extra is handed to the presenter, whether or not the
     * scan was cancelled. A result without data, or without that extra, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = (CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            presenter.showCreditCardData(scanResult);
        }
    }

    /**
     * Finishes the host activity to return to the previous screen.
     */
    @Override
    public void showCreditCardList() {
        getActivity().finish();
    }

    @Override
    public void showCreditCards() {
    }

    /**
     * Opens the calendar dialog starting from the last chosen date.
     */
    @Override
    public void showDatePicker() {
        DialogFactory.createCalendarDialog(this, getFragmentManager(), date);
    }

    @Override
    public void showEmail(String email) {
        emailEv.setError(null);
        emailEv.setText(email);
    }

    /**
     * Logs the error detail and shows it in a snackbar on the form container.
     */
    @Override
    public void showFailureInfo(ErrorCode errorCode) {
        Log.d(TAG, "showFailureInfo:  " + errorCode.getDetail());
        DialogFactory.createSimpleSnackBarInfo(creditCardFormContainer, errorCode.getDetail());
    }

    @Override
    public void showPaymentForm(UseOfCardType useOfCardType, PaymentCardInfo paymentCardInfo) {
        initPaymentForm(paymentCardInfo);
    }

    @Override
    public void showSuccessInfo(PaymentCardInfo paymentCardInfo) {
        DialogFactory.createSimpleSnackBarInfo(creditCardFormContainer, "Karta " + paymentCardInfo.getName() + " została zapisana");
    }

    /**
     * Posts a PaymentResultEvent on the default bus for other subscribers to handle.
     */
    @Override
    public void showPaymentResultView() {
        de.greenrobot.event.EventBus.getDefault().post(new PaymentResultEvent());
    }

    @Override
    public void showProgressIndicator(boolean hasProgress) {
    }

    @Override
    public void showScannedCardNumber(String cardNumber) {
        cardNumberEt.setError(null);
        cardNumberEt.setText(cardNumber);
    }

    /**
     * Stores month and year unchanged, without the +1 used in onDateSubmit, and leaves the date
     * field so the calendar still opens on the earlier choice.
     */
    @Override
    public void showScannedExpirationDate(int expiryMonth, int expiryYear) {
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        dateEt.setError(null);
        dateEt.setText(expiryMonth + "/" + expiryYear);
    }

    @Override
    public void showScannedLastName(String lastName) {
        cardHolderLastNameTv.setError(null);
        cardHolderLastNameTv.setText(lastName);
    }

    @Override
    public void showScannedName(String name) {
        cardHolderNameTv.setError(null);
        cardHolderNameTv.setText(name);
    }

    @Override
    public void showScannedSecurityCode(String securityCode) {
        securityCodeEt.setError(null);
        securityCodeEt.setText(securityCode);
    }

    /**
     * Returns the form data only when every check passes, and null otherwise.
     */
    public PaymentCardData validateRequiredData() {
        if (isAllRequiredData()) {
            return getUserInputData();
        }
        return null;
    }


    @Override
    public boolean validateUserInputs() {
        return false;
    }


    /**
     * The incoming flag is kept if the input matches and becomes false if it does not. The pattern
     * allows up to 50 word characters, digits, spaces, underscores and hyphens, so an empty name
     * also matches here.
     */
    private boolean validateName(boolean valid) {
        return ValidatorHelper.isInputValidate(getActivity(), cardHolderNameTv, "^[\\w\\d _\\-]{0,50}$") ? valid : false;
    }

    private boolean validateLastName(boolean valid) {
        return ValidatorHelper.isInputValidate(getActivity(), cardHolderLastNameTv, "^[\\w\\d _\\-]{0,50}$") ? valid : false;
    }


    private boolean validateEmail(boolean valid) {
        return ValidatorHelper.isInputValidate(getActivity(), emailEv, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$") ? valid : false;
    }

    /**
     * Three or four digits only.
     */
    private boolean validateSecurityCode(boolean valid) {
        return ValidatorHelper.isInputValidate(getActivity(), securityCodeEt, "^\\d{3,4}$") ? valid : false;
    }

    /**
     * Accepts 12 to 26 digits and spaces, so the grouped "4111 1111 1111 1111" (19 characters)
     * passes.
     */
    private boolean validateCardNumber(boolean valid) {
        return ValidatorHelper.isInputValidate(getActivity(), cardNumberEt, "^[\\d ]{12,26}$") ? valid : false;
    }

    /**
     * Validates the stored month and year ints, not the date field text, and places a general
     * error on the date field when they fail.
     */
    private boolean validateExpirationDate(boolean valid) {
        if (!ValidatorHelper.isDateValid(expiryMonth, expiryYear)) {
            ValidatorHelper.setErrorState(getActivity(), dateEt, getActivity().getString(R.string.dpsdk_validation_general));
            valid = false;
        }
        return valid;
    }


    /**
     * The valid parameter is returned unchanged unless the box is unchecked.
     */
    private boolean validateAgreement(boolean valid, Context context, CheckBox checkBox) {
         if (!checkBox.isChecked()) {
            checkBox.setError(context.getString(R.string.dpsdk_error_text));
            valid = false;
            }
         return valid;
    }


    /**
     * The flag is threaded through every validator instead of returning at the first failure, so
     * every check runs and every invalid field gets its error mark in a single pass.
     */
    public boolean isAllRequiredData() {
        boolean valid = validateCardNumber(true);
        valid = validateSecurityCode(valid);
        valid = validateName(valid);
        valid = validateLastName(valid);
        valid = validateEmail(valid);
        valid = validateExpirationDate(valid);
        valid = validateAgreement(valid, getActivity(), recurringChargesPolicy);
        valid = validateAgreement(valid, getActivity(), merchantPolicy);
        return valid;
    }

    /**
     * Marks the card info as the CARD payment method, hands it to PaymentManager to start the
     * payment form, and then closes this activity.
     */
    public void initPaymentForm(PaymentCardInfo paymentCardInfo) {
        paymentCardInfo.setPaymentMethodType(PaymentMethod.PaymentMethodType.CARD);
        PaymentManager.getInstance().initialPaymentForm(getActivity(), paymentCardInfo);
        getActivity().finish();
    }

    /**
     * Data pull used by the presenter. It returns null when validation fails, with the invalid
     * fields already marked.
     */
    @Override
    public PaymentCardData loadRequiredData() {
        return validateRequiredData();
    }

    /**
     * Returns the raw email text without validating it.
     */
    @Override
    public String loadRequiredEmail() {
        return emailEv.getText().toString();
    }

}
