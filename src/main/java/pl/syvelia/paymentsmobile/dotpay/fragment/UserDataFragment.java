/*
 * Collects the payer's details for one payment and turns them into the field map sent with the
 * transaction. After the views are bound in onCreateView, the view callbacks showHeaderSection and
 * showAppropriateFormSection fill the header and choose the form path. That path is chosen from
 * the method type saved in preferences: the channel path uses the model's last selected channel,
 * and the card path first loads the stored card and switches the model to the card channel. The
 * form names of that channel decide which form views are shown and how their labels, regexes,
 * lengths and required flags are set from the server's field definitions. A shared text watcher
 * keeps the next button enabled only while the visible views pass their empty-field checks. On
 * click, checkAllRequiredData rebuilds senderInformation from the forms, and the presenter
 * receives it and saves the transaction.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.enums.PaymentForm;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.SyncEvent;
import pl.syvelia.paymentsmobile.dotpay.exeptions.ConnectionAnAvailableException;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Choice;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentDetails;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.presenter.UserDataPresenter;
import pl.syvelia.paymentsmobile.dotpay.utils.ConnectivityHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.KeyboardHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;
import pl.syvelia.paymentsmobile.dotpay.view.AgreementFormView;
import pl.syvelia.paymentsmobile.dotpay.view.ChannelFormView;
import pl.syvelia.paymentsmobile.dotpay.view.CreditCardView;
import pl.syvelia.paymentsmobile.dotpay.view.PersonalDataFormView;
import pl.syvelia.paymentsmobile.dotpay.view.PhoneAddressFormView;
import pl.syvelia.paymentsmobile.dotpay.view.UkashFormView;

/**
 * Acts as the presenter's view, as a touch listener that closes the soft keyboard, and as the card
 * view's callback for empty-field changes.
 */
public class UserDataFragment extends BaseFragment implements View.OnTouchListener, UserDataPresenter.View, CreditCardView.EmptyFieldsEvent {

    private static final String TAG = "UserDataFragment";
    /**
     * Request fields keyed by API field names such as "firstname" or "credit_card_id", all as
     * strings. The map is cleared and refilled by checkAllRequiredData on every click of the next
     * button, then handed to the presenter.
     */
    private Map<String, String> senderInformation = new HashMap<String, String>();
    /**
     * The data manager's shared payment model, assigned in onCreateView. Every form path reads the
     * last selected channel and the card info from it, so it must be set before the view callbacks
     * run.
     */
    private PaymentModel paymentModel;
    /**
     * Created in onCreate; its view is released again in onDestroy.
     */
    private UserDataPresenter presenter;
    ChannelFormView mChannelFormView;
    RelativeLayout relativeLayoutUserData;
    PhoneAddressFormView phoneAddressFormView;
    PersonalDataFormView personalDataFormView;
    AgreementFormView agreementFormView;
    UkashFormView ukashFormView;
    CreditCardView creditCardView;
    /**
     * One watcher instance attached to the personal, address, voucher and card views, so a text
     * change in any of them re-runs checkForEmptyFields.
     */
    DotPayTextWatcher mDotPayTextWatcher;
    LinearLayout paymentInfoHolder;
    TextView receiverTv;
    TextView descriptionTv;
    TextView exchangeRatesTv;
    Button button;
    ScrollView scrollView;
    LinearLayout paymentFormContainer;
    TextView amountTv;
    TextView currencyTv;

    /**
     * The host activity, cast in onAttach; a tap on the channel form is reported to it.
     */
    OnChannelClickedListener channelCalback;

    /**
     * Must be implemented by the activity that hosts this fragment, or onAttach throws.
     */
    public interface OnChannelClickedListener {

        void onChannelClicked();
    }

    /**
     * Forwards view-tree scroll changes to the personal data form so it can react to scrolling.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            personalDataFormView.onScrollEvent();
        }
    };

    /**
     * Copies what the user has typed into the shared payment model before the host is told about
     * the tap, so whatever the host does next finds the entered values in the model.
     */
    ChannelFormView.OnPaymentMethodClickListener onPaymentMethodClickListener = new ChannelFormView.OnPaymentMethodClickListener() {
        @Override
        public void onChannelClick(String methodId, String methodName, boolean isOneClickAvailable) {

            // Personal data is copied without a null check. The phone/address and voucher blocks
            // below only test whether the view was found in the layout, not whether it is visible,
            // so hidden forms also write their current, possibly empty, values.
            AppSDK.getInstance().getDataManager().getPaymentModel().setRecipientName(personalDataFormView.getName());
            AppSDK.getInstance().getDataManager().getPaymentModel().setRecipientLatName(personalDataFormView.getSurname());
            AppSDK.getInstance().getDataManager().getPaymentModel().setRecipientEmail(personalDataFormView.getEmail());

            if (phoneAddressFormView != null) {
                AppSDK.getInstance().getDataManager().getPaymentModel().setPhone(phoneAddressFormView.getPhone());
                AppSDK.getInstance().getDataManager().getPaymentModel().setStreet(phoneAddressFormView.getStreet());
                AppSDK.getInstance().getDataManager().getPaymentModel().setBuildingNum(phoneAddressFormView.getBuildingNum());
                AppSDK.getInstance().getDataManager().getPaymentModel().setFlatNum(phoneAddressFormView.getFlatNum());
                AppSDK.getInstance().getDataManager().getPaymentModel().setCity(phoneAddressFormView.getCity());
                AppSDK.getInstance().getDataManager().getPaymentModel().setPostalCode(phoneAddressFormView.getPostalCode());
                AppSDK.getInstance().getDataManager().getPaymentModel().setCountry(phoneAddressFormView.getCountry());
            }

            if (ukashFormView != null) {
                AppSDK.getInstance().getDataManager().getPaymentModel().setVoucherNumb(ukashFormView.getVoucherNumb());
                AppSDK.getInstance().getDataManager().getPaymentModel().setVoucherValue(ukashFormView.getVoucherValue());
            }

            // Called last, after the model holds the entered values.
            channelCalback.onChannelClicked();
        }
    };

    /**
     * Handles the next button. Nothing happens unless validation passes. When isConnected returns
     * false, the dialog is shown and hidden again with no save and no error event. The
     * connection-error result is posted only when a ConnectionAnAvailableException escapes.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkAllRequiredData()) {
                try {
                    EventBus.getDefault().post(new SyncEvent("", SyncEvent.SHOW_DIALOG));

                    if (ConnectivityHelper.isConnected(getActivity())) {
                        if (senderInformation != null) {
                            // The presenter receives the collected map before saveTransaction is
                            // called, and both calls use the same map instance.
                            presenter.initSenderInformation(senderInformation);
                            presenter.saveTransaction(getActivity());
                        }
                    }
                    EventBus.getDefault().post(new SyncEvent("", SyncEvent.HIDE_DIALOG));

                } catch (ConnectionAnAvailableException e) {
                    // The dialog is hidden first, then the payment is ended with a
                    // CONNECTION_ERROR result that carries the localized connection message.
                    EventBus.getDefault().post(new SyncEvent("", SyncEvent.HIDE_DIALOG));
                    EventBus.getDefault().post(new PaymentEndedEventArgs(null, new ProcessResult("CONNECTION_ERROR", getActivity().getString(R.string.dpsdk_error_connection_message))));
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns true only when every form named by the last selected channel passes its
     * isAllRequiredData check. The map is cleared first, so values from an earlier click never
     * carry over. Checking goes on after a failure, so the map may be partly filled when false is
     * returned. For example, with forms [personal_data, agreement] both valid, the map gets
     * firstname, lastname, bylaw, personal_data and email, plus warranty=1 when the channel offers
     * a warranty and its box is ticked.
     */
    private boolean checkAllRequiredData() {
        senderInformation.clear();
        L.i("UserDataFragment.checkAllRequiredData() ");
        boolean valid = true;
        // Converts the server's form names to enum values first. A name listed twice is validated
        // and written twice, and the second write overwrites the same keys.
        List<PaymentForm> paymentFormSet = new ArrayList<>();
        for (String formName : paymentModel.getLastSelectedChannel().getForm_names()) {
            paymentFormSet.add(PaymentForm.getStatusByName(formName));
        }
        for (PaymentForm param : paymentFormSet) {
            // Each case may leave one pair in key/value, which is put after the switch. A case
            // that fails or sets nothing leaves key empty, and then nothing extra is put.
            String key = "";
            String value = "";

            switch (param) {

                case personal_data:
                    if (!personalDataFormView.isAllRequiredData()) {
                        valid = false;
                    } else {
                        senderInformation.put("firstname", personalDataFormView.getName());
                        senderInformation.put("lastname", personalDataFormView.getSurname());
                        key = "email";
                        value = personalDataFormView.getEmail();
                    }
                    break;
                case phone:
                    // Phone and address are both checked on the same phoneAddressFormView, so a
                    // channel that lists both runs that view's check twice.
                    if (!phoneAddressFormView.isAllRequiredData()) {
                        valid = false;
                    } else {
                        key = "phone";
                        value = phoneAddressFormView.getPhone();
                    }
                    break;
                case address:
                    if (!phoneAddressFormView.isAllRequiredData()) {
                        valid = false;
                    } else {
                        senderInformation.put("street", phoneAddressFormView.getStreet());
                        senderInformation.put("street_n1", phoneAddressFormView.getBuildingNum());
                        senderInformation.put("street_n2", phoneAddressFormView.getFlatNum());
                        senderInformation.put("city", phoneAddressFormView.getCity());
                        senderInformation.put("postcode", phoneAddressFormView.getPostalCode());
                        key = "country";
                        value = phoneAddressFormView.getCountry();
                    }
                    break;

                case agreement:
                    if (!agreementFormView.isAllRequiredData()) {
                        valid = false;
                    } else {
                        // The agreement values come back from the view as strings and are stored
                        // as they are.
                        senderInformation.put("bylaw", agreementFormView.isBylaw());
                        senderInformation.put("personal_data", agreementFormView.isPersonalData());
                        // The warranty pair is added only when the channel offers a warranty and
                        // the user ticked it; its value is "1".
                        if (paymentModel.getLastSelectedChannel().getWarranty_available()) {
                            if (agreementFormView.isWarranty()) {
                                key = "warranty";
                                value = Integer.toString(1);
                            }
                        }
                    }
                    break;

                case ukash:
                    if (!ukashFormView.isAllRequiredData()) {
                        valid = false;
                    } else {
                        senderInformation.put("voucher_value", ukashFormView.getVoucherValue());
                        key = "voucher_number";
                        value = ukashFormView.getVoucherNumb();
                    }
                    break;

                case credit_card:

                    // Logs the entries collected so far by the forms handled before the card form.
                    for (Map.Entry<String, String> entry : senderInformation.entrySet()) {
                        L.w("key before :" + entry.getKey() + " value : " + entry.getValue() + "");
                    }

                    if (!creditCardView.isAllRequiredData()) {
                        valid = false;
                    } else {
                        String messages;
                        L.i("UserDataFragment.checkAllRequiredData()  Pay again = " + creditCardView.getCredit_card_view_check_box_pay_again().isChecked());
                        // Two card paths. When the pay-again box is unticked, the full card data
                        // is entered and any stored card id is dropped. When it is ticked, the
                        // stored card id is sent with either the stored CVV or the typed one.
                        if (!creditCardView.getCredit_card_view_check_box_pay_again().isChecked()) {
                            L.i("senderInformation płatnośc nowa karta   = brak credit card id ");

                            senderInformation.put("credit_card_number", creditCardView.getCredit_card_number());
                            L.i("senderInformation CREDIT_CARD_NUMBER =  ***");
                            // Expiry month, expiry year and brand are added only when non-null and
                            // non-empty, so those keys are absent rather than empty.
                            if(creditCardView.getCredit_card_expiration_date_month()!=null && !creditCardView.getCredit_card_expiration_date_month().equalsIgnoreCase("")) {
                                senderInformation.put("credit_card_expiration_date_month", creditCardView.getCredit_card_expiration_date_month());
                            }
                            if(creditCardView.getCredit_card_expiration_date_year()!=null && !creditCardView.getCredit_card_expiration_date_year().equalsIgnoreCase("")) {
                                senderInformation.put("credit_card_expiration_date_year", creditCardView.getCredit_card_expiration_date_year());
                            }
                            senderInformation.put("credit_card_security_code", creditCardView.getCredit_card_security_codeEv());

                            if(creditCardView.getCredit_card_brand()!=null && !creditCardView.getCredit_card_brand().equalsIgnoreCase("")) {
                                senderInformation.put("credit_card_brand", creditCardView.getCredit_card_brand());
                            }

                            senderInformation.put("credit_card_store", creditCardView.isCreditCardStore());
                            senderInformation.put("credit_card_store_security_code", creditCardView.isStoreCvv());
                            L.i("senderInformation CREDIT_CARD_STORE_SECURITY_CODE_CHECKBOX =  " + creditCardView.isStoreCvv());
                            senderInformation.put("credit_card_store", creditCardView.isCreditCardStore());
                            // Removes the stored card id from both the map and the model's
                            // additional information, so a new-card payment carries no id from an
                            // earlier stored-card payment.
                            senderInformation.remove("credit_card_id");
                            AppSDK.getInstance().getDataManager().getPaymentModel().getAdditionalInformation().remove("credit_card_id");

                            messages = ("senderInformation CREDIT_CARD_STORE_CHECKBOX =  " + creditCardView.isCreditCardStore());

                        } else {
                            L.i("senderInformation płatnośc tą sama kartą  = ustwiamy credit card id ");
                            // Relies on the card info set by showAppropriateCreditCardView; the
                            // card id is read from it.
                            AppSDK.getInstance().getDataManager().getPaymentModel().setIsNextPaymentDone(true);

                            String creditCardId = paymentModel.getCredit_cardInfo().getCreditCardId();
                            senderInformation.put("credit_card_id", creditCardId);
                            String cVV = AppSDK.getInstance().getPreferencesManager().getCreditStoreSecurityCode();
                            L.d("checkAllRequiredData cVV = ***");
                            // The stored CVV is sent only when it is present, non-empty and CVV
                            // storing is still enabled in preferences. setCreditCardViewLabels
                            // turns that preference off when the form has no store-security-code
                            // field, so the typed code in the else branch is used then.
                            if (cVV != null && !cVV.equals("") && AppSDK.getInstance().getPreferencesManager().isOneClickCVVStoreEnabled()) {
                                senderInformation.put("credit_card_store_security_code", creditCardView.isStoreCvv());
                                senderInformation.put("credit_card_security_code", cVV);
                                L.i("senderInformation CREDIT_CARD_STORE_SECURITY_CODE_CHECKBOX =  " + creditCardView.isStoreCvv());

                                messages = ("senderInformation CREDIT_CARD_SECURITY_CODE =  ***");
                            } else {
                                senderInformation.put("credit_card_store_security_code", creditCardView.isStoreCvv());
                                senderInformation.put("credit_card_security_code", creditCardView.getCredit_card_security_codeEv());
                                L.i("senderInformation CREDIT_CARD_STORE_SECURITY_CODE_CHECKBOX =  " + creditCardView.isStoreCvv());
                                messages = ("senderInformation CREDIT_CARD_SECURITY_CODE =  ***");
                            }
                        }
                        L.i(messages);
                        //---- Ustawiamy customer_id -----
                        String customer_id = AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id();
                        // Added on both card paths. The pay-again choice is also kept on the model
                        // as this_same_card_payment.
                        senderInformation.put("credit_card_customer_id", customer_id);
                        paymentModel.setThis_same_card_payment(creditCardView.getCredit_card_view_check_box_pay_again().isChecked());
                    }
                    break;
            }

            // Writes the deferred pair from the case that just ran.
            if (!key.isEmpty()) {
                senderInformation.put(key, value);
            }
        }
        return valid;
    }
    /**
     * Returns true when the channel's form names contain none of credit_card, ukash_voucher_number
     * or phone, compared ignoring case. For example, [personal_data, agreement] gives true and
     * [personal_data, phone] gives false. The result is passed to setEmailKeyboardDone.
     */
    private boolean checkOnlyPersonalDate() {
        for (String s : paymentModel.getLastSelectedChannel().getForm_names()) {
            if ("credit_card".equalsIgnoreCase(s)) {
                return false;
            }
            if ("ukash_voucher_number".equalsIgnoreCase(s)) {
                return false;
            }
            if ("phone".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds and configures the forms for the model's last selected channel, then evaluates the
     * button once, so its initial state reflects any values already in the views before the user
     * types anything.
     */
    private void determineView(PaymentModel requestPayment, PaymentMethod.PaymentMethodType paymentMethodType) {
        requestPayment.getLastSelectedChannel();
        initForms(requestPayment.getLastSelectedChannel().getForm_names(), requestPayment.getForms(), requestPayment.getPaymentMethod(), paymentMethodType);
        checkForEmptyFields();
    }

    /**
     * Builds the exchange-rate text by cutting the rate string to at most seven characters,
     * without rounding, and appending "PLN". For example, "4.2345678" becomes "4.23456PLN" and
     * "4.2" becomes "4.2PLN". The PaymentDetails parameter keeps this overload apart from the
     * fragment's getString(int).
     */
    private String getString(PaymentDetails paymentDetails) {
        String exchange_rate = paymentDetails.getExchange_rate();
        StringBuffer exchangeRate = new StringBuffer();
        char[] elements = exchange_rate.toCharArray();

        for (int i = 0; i < 7 && i < elements.length; i++) {
            exchangeRate.append(elements[i]);
        }

        exchangeRate.append("PLN");
        return exchangeRate.toString();
    }

    /**
     * Hides the store-CVV row together with its header.
     */
    private void hideCVVViewCheckBox(CreditCardView creditCardView) {
        creditCardView.getCredit_card_store_security_code_linear().setVisibility(View.GONE);
        creditCardView.getCredit_card_view_store_cvv_header().setVisibility(View.GONE);
    }

    /**
     * Hides the store-card row together with its header.
     */
    private void hideStoreCreditCardView(CreditCardView creditCardView) {
        creditCardView.getCredit_card_store_check_box_linear().setVisibility(View.GONE);
        creditCardView.getCredit_card_view_store_card_data_header().setVisibility(View.GONE);
    }

    /**
     * Acts only on the form name "address"; the other init methods follow the same shape. Form
     * names are matched ignoring case against every form definition. If none matches, the view
     * keeps its current visibility. If several match, each is applied in turn and later labels
     * overwrite earlier ones.
     */
    private void initAddressDataForm(Collection<Form> forms, String formName) {
        if ("address".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    setAddressViewLabels(form.getFields());
                    phoneAddressFormView.setVisibility(View.VISIBLE);
                    phoneAddressFormView.setUpTextListener(mDotPayTextWatcher);
                }
            }
        }
    }

    /**
     * Shows the agreement view only when a definition named "agreement" exists, and fills its
     * bylaw and personal-data parts.
     */
    private void initAgreementDataForm(Collection<Form> forms, String formName) {
        if ("agreement".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    setAgreementViewLabels(form.getFields());
                    agreementFormView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Field names are matched case-sensitively here, unlike form names. Boolean.parseBoolean
     * yields true only for "true" in any case, so a missing or "1" required flag means not
     * required. Integer.parseInt on max_len throws NumberFormatException if the field has no
     * numeric length.
     */
    private void initBaseCardFields(Field field) {
        if (field.getName().equals("credit_card_number")) {
            L.w("setCreditCardViewLabels CREDIT_CARD_NUMBER - wyświetlamy nr karty");
            creditCardView.setCredit_card_numberTv(field.getLabel());
            creditCardView.setCredit_card_numberRegex(field.getRegex());
            creditCardView.setCreditCardNumRequired(Boolean.parseBoolean(field.getRequired()));
        }

        if (field.getName().equals("credit_card_expiration_date_month")) {
            L.w("setCreditCardViewLabels CREDIT_CARD_EXPIRATION_DATE_MONTH - wyświetlamy pale Month");
            creditCardView.setCredit_card_expiration_date_monthTv(field.getLabel());

            // Copies the choices into a new list for the month spinner.
            ArrayList<Choice> choicesM = new ArrayList(field.getChoices());

            // The spinner gets the full month list, while its selection listener gets the list
            // that getChoiceListBaseOnDefault returns for the field's default. The year and brand
            // spinners pass the same full list to both.
            creditCardView.setSpinnerExpireMonth(field.getDefaultValue(), creditCardView.getCredit_card_expiration_date_monthSpinner(),
                    choicesM, creditCardView.getOnMonthSelectedListener(creditCardView.getChoiceListBaseOnDefault(field.getDefaultValue(), choicesM)));
            creditCardView.setCredit_card_month_codeRegex(field.getRegex());
            creditCardView.setMonthRequired(Boolean.parseBoolean(field.getRequired()));
        }

        if (field.getName().equals("credit_card_expiration_date_year")) {
            L.w("setCreditCardViewLabels CREDIT_CARD_EXPIRATION_DATE_YEAR - wyświetlamy pale Year");
            creditCardView.setCredit_card_expiration_date_yearTv(field.getLabel());

            ArrayList<Choice> choicesY = new ArrayList(field.getChoices());

            creditCardView.setSpinnerExpireYear(field.getDefaultValue(), creditCardView.getCredit_card_expiration_date_yearSpinner(),
                    choicesY, creditCardView.getOnYearSelectedListener(choicesY));
            creditCardView.setCredit_card_year_codeRegex(field.getRegex());
            creditCardView.setYearRequired(Boolean.parseBoolean(field.getRequired()));
        }

        if (field.getName().equals("credit_card_security_code")) {
            L.w("setCreditCardViewLabels CREDIT_CARD_SECURITY_CODE - wyświetlamy cvv   " + field.toString());
            creditCardView.setCredit_card_security_codeTv(field.getLabel());
            // The field's regex goes to setCredit_card_security_code and its max_len to the length
            // setter.
            creditCardView.setCredit_card_security_code(field.getRegex());
            creditCardView.setCredit_card_security_codeMaxLen(Integer.parseInt(field.getMax_len()));
            creditCardView.setCCVRequired(Boolean.parseBoolean(field.getRequired()));
        }

        if (field.getName().equals("credit_card_brand")) {
            L.w("setCreditCardViewLabels CREDIT_CARD_BRAND - wyświetlamy rodzaj karty");
            creditCardView.setCredit_card_brandTv(field.getLabel());

            ArrayList<Choice> choices = new ArrayList(field.getChoices());

            creditCardView.setSpinnerBrand(field.getDefaultValue(), creditCardView.getCredit_card_brandSpinner(),
                    choices, creditCardView.getOnBrandSelectedListener(choices));
            creditCardView.setCredit_card_brand(field.getRegex());
            creditCardView.setBrandRequired(Boolean.parseBoolean(field.getRequired()));
        }
    }

    /**
     * Shows the card view and registers this fragment for its empty-field events. The card form's
     * fields go through the address label setup as well as the card setup, so any address fields
     * in the card form configure phoneAddressFormView.
     */
    private void initCreditCardDataForm(Collection<Form> forms, String formName, PaymentMethod paymentMethod, PaymentMethod.PaymentMethodType paymentMethodType) {
        if ("credit_card".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    creditCardView.setVisibility(View.VISIBLE);
                    creditCardView.setUpEmptyFieldsEvent(this);
                    Collection<Field> fields = form.getFields();
                    setAddressViewLabels(fields);
                    setCreditCardViewLabels(fields, paymentMethod, paymentMethodType);
                    creditCardView.setUpTextListener(mDotPayTextWatcher);
                }
            }
        }
    }

    /**
     * Offers every form name to all seven init methods. Each one ignores names that are not its
     * own, so each name configures at most one form kind, and unknown names configure none.
     */
    private void initForms(List<String> formNames, Collection<Form> forms, PaymentMethod paymentMethod, PaymentMethod.PaymentMethodType paymentMethodType) {
        for (String formName : formNames) {
            initPersonalDataForm(forms, formName);
            initPhoneDataForm(forms, formName);
            initAddressDataForm(forms, formName);
            initCreditCardDataForm(forms, formName, paymentMethod, paymentMethodType);
            initAgreementDataForm(forms, formName);
            initWarrantyDataForm(forms, formName);
            initUkashVoucherDataForm(forms, formName);
        }
    }

    /**
     * Points the model at the card channel so later steps read that channel's form names. get(0)
     * throws if PaymentManager returns no channel for that id.
     */
    private void initPaymentModelWithChannel() {
        int[] channels = {PaymentCardInfo.CARD_CHANNEL_ID};
        PaymentManager paymentManager = PaymentManager.getInstance();
        Channel channel = paymentManager.getChannels(channels).get(0);
        paymentModel.setLast_selected_channel(channel);
    }

    /**
     * Configures and shows the personal data view, and attaches the shared text watcher to it.
     */
    private void initPersonalDataForm(Collection<Form> forms, String formName) {
        if ("personal_data".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    setPersonalDataViewLabels(form.getFields());
                    personalDataFormView.setVisibility(View.VISIBLE);
                    personalDataFormView.setUpTextListener(mDotPayTextWatcher);
                }
            }
        }
    }

    /**
     * Shows the same phoneAddressFormView that the address form uses, but sets only the phone
     * field. No text watcher is attached here.
     */
    private void initPhoneDataForm(Collection<Form> forms, String formName) {
        if ("phone".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    setPhoneViewLabels(form.getFields());
                    phoneAddressFormView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initSelectedPaymentMethodLogo() {
        mChannelFormView.setChannelForm(paymentModel);
    }

    /**
     * Configures and shows the voucher view when the channel lists ukash_voucher_number.
     */
    private void initUkashVoucherDataForm(Collection<Form> forms, String formName) {
        if ("ukash_voucher_number".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    setUkashViewLabels(form.getFields());
                    ukashFormView.setVisibility(View.VISIBLE);
                    ukashFormView.setUpTextListener(mDotPayTextWatcher);
                }
            }
        }
    }

    /**
     * The warranty parts live inside agreementFormView, so a warranty form makes that view visible
     * even without an agreement form.
     */
    private void initWarrantyDataForm(Collection<Form> forms, String formName) {
        if ("warranty".equalsIgnoreCase(formName)) {
            for (Form form : forms) {
                if (form.getForm_name().equalsIgnoreCase(formName)) {
                    Collection<Field> fields = form.getFields();
                    agreementFormView.setVisibility(View.VISIBLE);
                    setWarrantyViewLabels(fields);
                }
            }
        }
    }

    /**
     * Collects the choices of every field it is given into one list. That list goes to setSpinner
     * after the loop, even when it is empty. When called from the card form, the choices of the
     * card fields are included too.
     */
    private void setAddressViewLabels(Collection<Field> fields) {
        List<Choice> choices = new ArrayList<Choice>();
        for (Field field : fields) {
            for (Choice choice : field.getChoices()) {
                choices.add(choice);
            }
            if (field.getName().equals("street")) {
                phoneAddressFormView.setStreetTv(field.getLabel());
                phoneAddressFormView.setStreetRegex(field.getRegex());
                phoneAddressFormView.setStreetMaxLen(Integer.parseInt(field.getMax_len()));
                phoneAddressFormView.setStreetRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("street_n1")) {
                phoneAddressFormView.setBuildingNoTv(field.getLabel());
                phoneAddressFormView.setBuildingNumRegex(field.getRegex());
                phoneAddressFormView.setBuildingMaxLen(Integer.parseInt(field.getMax_len()));
                phoneAddressFormView.setBuildingNumRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("street_n2")) {
                phoneAddressFormView.setFlatTv(field.getLabel());
                phoneAddressFormView.setFlatNumRegex(field.getRegex());
                phoneAddressFormView.setFlatMaxLen(Integer.parseInt(field.getMax_len()));
                phoneAddressFormView.setFlatRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("city")) {
                phoneAddressFormView.setCityTv(field.getLabel());
                phoneAddressFormView.setCityRegex(field.getRegex());
                phoneAddressFormView.setCityMaxLen(Integer.parseInt(field.getMax_len()));
                phoneAddressFormView.setCityRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("postcode")) {
                phoneAddressFormView.setPostCodeTv(field.getLabel());
                phoneAddressFormView.setPostalCodeRegex(field.getRegex());
                phoneAddressFormView.setPostCodeMaxLen(Integer.parseInt(field.getMax_len()));
                phoneAddressFormView.setPostalCodeRequired(Boolean.parseBoolean(field.getRequired()));
                // The postal-code field gets the keyboard "done" action.
                phoneAddressFormView.setPostalCodeKeyboardDone();
            }
            if (field.getName().equals("country")) {
                phoneAddressFormView.setCountryTv(field.getLabel());
                // The field's type, not its label, is passed to setCountrySelected.
                phoneAddressFormView.setCountrySelected(field.getType());
                phoneAddressFormView.setCountryDefault(field.getDefaultValue());
                phoneAddressFormView.setCountryRequired(Boolean.parseBoolean(field.getRequired()));
            }
        }
        phoneAddressFormView.setSpinner(choices);
    }

    /**
     * The bylaw description is rendered as HTML with LinkMovementMethod, so links in it respond to
     * taps. The personal-data description is set as plain text.
     */
    private void setAgreementViewLabels(Collection<Field> fields) {
        for (Field field : fields) {
            if (field.getName().equals("bylaw")) {
                agreementFormView.setRegulationTv(field.getLabel());
                agreementFormView.getRegulationDescripTv().setMovementMethod(LinkMovementMethod.getInstance());
                String html = field.getDescription_html();
                agreementFormView.getRegulationDescripTv().setText(Html.fromHtml(html));
                agreementFormView.setRegulationCheck(field);
            }
            if (field.getName().equals("personal_data")) {
                agreementFormView.setPersonalDataTv(field.getLabel());
                agreementFormView.setAcceptPersonalDescripTv(field.getDescription_text());
                agreementFormView.setPersonalDataCheck(field);
            }
        }
    }

    /**
     * Amount, currency and exchange rate all use the one configured amount colour.
     */
    private void setAmountToPayStyle(Context context) {
        amountTv.setTextColor(ResourcesHelper.getColor(context, Configuration.getPaymentAmountTextColor()));
        currencyTv.setTextColor(ResourcesHelper.getColor(context, Configuration.getPaymentAmountTextColor()));
        exchangeRatesTv.setTextColor(ResourcesHelper.getColor(context, Configuration.getPaymentAmountTextColor()));
    }

    /**
     * Enables the button only when every entry is true. For example, [true, false] counts 1 of 2
     * and disables it. An empty list counts 0 of 0 and enables it.
     */
    private void setButtonState(List<Boolean> inputParameters) {
        Boolean[] converted = inputParameters.toArray(new Boolean[inputParameters.size()]);
        int count = 0;
        for (int i = 0; i < converted.length; i++) {
            if (converted[i]) {
                count++;
            }
        }
        if (count == converted.length) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    /**
     * Configures the card form in phases. It sets the base fields and records whether the server
     * sent the store-card and store-CVV fields. Then it decides whether one-click applies, whether
     * a stored number and CVV may be used, and which rows to hide. It can also write false to the
     * CVV-store preference, which checkAllRequiredData reads later.
     */
    private void setCreditCardViewLabels(Collection<Field> fields, PaymentMethod paymentMethod, PaymentMethod.PaymentMethodType paymentMethodType) {
        L.i("UserDataFragment.setCreditCardViewLabels() ");
        List<Choice> choices = new ArrayList<Choice>();
        boolean creditCardStoreSecurityCode = false;
        boolean creditCardSaveCard = false;
        for (Field field : fields) {
            for (Choice choice : field.getChoices()) {
                choices.add(choice);
            }
            initBaseCardFields(field);
            if (field.getName().equals("credit_card_store")) {
                L.w("setCreditCardViewLabels CREDIT_CARD_STORE_CHECKBOX - wyświetlamy zapamiętywanie karty");
                creditCardView.getCredit_card_store_check_box_relative().setVisibility(View.VISIBLE);

                creditCardView.setCredit_card_view_store_card_data_header(field.getLabel());
                creditCardView.setCredit_card_view_card_store_info_tv(field.getDescription_html());
                // The store flag is taken from the field's required value, not from its default.
                creditCardView.setCreditCardStore(Boolean.parseBoolean(field.getRequired()));

                //------------------- Default value ---------
                String value = field.getDefaultValue();
                // A default of "1", compared ignoring case, ticks the store-card box; any other
                // value, including null, unticks it.
                if (value != null && value.equalsIgnoreCase("1")) {
                    creditCardView.getCredit_card_store_check_box().setChecked(true);
                } else {
                    creditCardView.getCredit_card_store_check_box().setChecked(false);
                }
                creditCardSaveCard = true;
            }

            if (field.getName().equals("credit_card_store_security_code")) {
                L.w("setCreditCardViewLabels CREDIT_CARD_STORE_SECURITY_CODE_CHECKBOX - wyświetlamy zapisywanie cvv" + Boolean.parseBoolean(field.getRequired()));
                creditCardView.getCredit_card_store_security_code_relative().setVisibility(View.VISIBLE);
                creditCardView.setCredit_card_view_store_cvv_header(field.getLabel());
                creditCardView.setCredit_card_view_card_store_cvv_info_tv(field.getDescription_html());
                //------------------- Default value ---------
                String defaultValue = field.getDefaultValue();
                // The store-CVV box starts ticked only when its default is "1" and CVV storing is
                // enabled in preferences. Otherwise it is unticked and the CVV becomes required.
                if (defaultValue != null && defaultValue.equalsIgnoreCase("1")
                        && AppSDK.getInstance().getPreferencesManager().isOneClickCVVStoreEnabled()) {
                    creditCardView.getCredit_card_store_cvv_code_check_box().setChecked(true);
                } else {
                    L.d("setCreditCardViewLabels - jest włączony wymaganie wpisania CVV");
                    creditCardView.getCredit_card_store_cvv_code_check_box().setChecked(false);
                    creditCardView.setCCVRequired(true);
                }
                creditCardStoreSecurityCode = true;
            }
        }


        // ------------------------- user enabled ----------------------------
        boolean oneClickEnabled = PaymentManager.getInstance().isOneClickEnabled();
        boolean oneClickCVVStoreEnabled = AppSDK.getInstance().getPreferencesManager().isOneClickCVVStoreEnabled();


        L.d("UserDataFragment -> Setting enabled oneClickEnabled = [" + oneClickEnabled + "]");
        L.d("UserDataFragment -> Setting enabled oneClickCVVStoreEnabled = [" + oneClickCVVStoreEnabled + "]");

        switch (paymentMethodType) {
            case CARD:
                break;
            case CHANNEL:
                // On the channel path, one-click applies only when the form offers the store-card
                // field.
                if (!creditCardSaveCard) oneClickEnabled = false;
                break;
        }
        // ------------------------- user enabled CVV ----------------------------

        if (!creditCardStoreSecurityCode) {
            // Persists the switch-off, so later reads of the CVV-store preference, including the
            // stored-CVV check in checkAllRequiredData, also see false.
            AppSDK.getInstance().getPreferencesManager().setOneClickCVVStoreEnabled(false);
            hideCVVViewCheckBox(creditCardView);
            oneClickCVVStoreEnabled = false;
        }

        L.d("UserDataFragment -> Dotpay change enabled showCreditCardNumber = [" + creditCardSaveCard + "]");
        L.d("UserDataFragment -> Dotpay change enabled showSecurityCode = [" + creditCardStoreSecurityCode + "]");

        // ------------------------- dotpay available -----------------------------
        boolean numberDataAvailable = PaymentManager.getInstance().isOneClickDataAvailable();
        boolean cvvDataAvailable = AppSDK.getInstance().getPreferencesManager().isOneClickCVVDataAvailable();
        L.d("UserDataFragment -> Available NUMBER   = [" + numberDataAvailable + "]");
        L.d("UserDataFragment -> Available CVV    = [" + cvvDataAvailable + "]");

        String securityCode = AppSDK.getInstance().getPreferencesManager().getCreditStoreSecurityCode();

        Log.d(TAG, "setCreditCardViewLabels: paymentMethodType " + paymentMethodType);
        Log.d(TAG, "setCreditCardViewLabels: oneClickEnabled " + oneClickEnabled);


        // A stored card number can count as available only on the card path with one-click on.
        // Every other combination gives false.
        if (oneClickEnabled) {
            switch (paymentMethodType) {
                case CARD:
                    numberDataAvailable = PaymentManager.getInstance().isOneClickDataAvailable();
                    break;
                case CHANNEL:
                default:
                    numberDataAvailable = false;
                    break;
            }
        } else {
            numberDataAvailable = false;
        }


        // Without CVV storing, no stored CVV is offered and the store-CVV row is hidden.
        if (oneClickCVVStoreEnabled) {
            cvvDataAvailable = AppSDK.getInstance().getPreferencesManager().isOneClickCVVDataAvailable();
        } else {
            hideCVVViewCheckBox(creditCardView);
            cvvDataAvailable = false;
        }

        L.d("UserDataFragment -> Wyświetlane CheckBox oneClickDataAvailable = [" + numberDataAvailable + "]");
        L.d("UserDataFragment -> Wyświetlane CheckBox cvvDataAvailable = [" + cvvDataAvailable + "]");
        L.i("UserDataFragment -> Wyświetlane CreditStoreSecurityCode = [***]");

        // On the card path with one-click on, the break sits inside the if. Without one-click,
        // control falls through to the default branch.
        switch (paymentMethodType) {
            case CARD:
                if (oneClickEnabled) {
                    creditCardView.getCredit_card_expiration_date_month_linear().setVisibility(View.GONE);
                    creditCardView.getCredit_card_expiration_date_year_linear().setVisibility(View.GONE);
                    creditCardView.getCredit_card_number_linear().setVisibility(View.GONE);
                    creditCardView.getCredit_card_brand_linear().setVisibility(View.GONE);
                    // Hands the stored security code and the selected payment method to the card
                    // view, which then shows the masked stored number in place of the hidden entry
                    // rows.
                    creditCardView.setCardStoredData(securityCode, paymentMethod);
                    hideStoreCreditCardView(creditCardView);
                    creditCardView.showMaskNumber();
                    break;
                }
                // without one click the pay again layout is hidden as for other types
            default:
                creditCardView.hidePayAgainLayout();
                break;
        }


        L.d("UserDataFragment wyswietlamy labeli date date   -> oneClickDataAvailable " + numberDataAvailable);
        // The pay-again box is pre-ticked only when both a stored number and a stored CVV may be
        // used. That sends checkAllRequiredData down the stored-card path.
        if (numberDataAvailable && cvvDataAvailable) {
            L.d("setCreditCardViewLabels - Ustawia ponowną płatność");
            creditCardView.getCredit_card_view_check_box_pay_again().setChecked(true);
        }

        if (securityCode == null || securityCode.isEmpty()) {
            creditCardView.getCredit_card_security_code_linear().setVisibility(View.VISIBLE);
        }

        // Hides the CVV row when a stored CVV may be used, or when CVV storing is off, a stored
        // number may be used and the CVV is not required. For example, on the card path with
        // one-click on, CVV storing off, stored card data available and the CVV not required, the
        // row is hidden. The else branch shows it in every other case.
        if (cvvDataAvailable || (!oneClickCVVStoreEnabled && numberDataAvailable && !creditCardView.isCCVRequired())) {
            L.d("setCreditCardViewLabels cvvDataAvailable - ukrywanie CVV View");
            creditCardView.getCredit_card_security_code_linear().setVisibility(View.GONE);
            hideCVVViewCheckBox(creditCardView);
        } else {
            creditCardView.getCredit_card_security_code_linear().setVisibility(View.VISIBLE);

        }
        /*
        ukrywanie zapamietywanie karty
        */
        if (!numberDataAvailable && !oneClickEnabled) {
            // Because numberDataAvailable is forced false whenever one-click is off, this unticks
            // the store-card box in exactly the cases where the next block hides it.
            creditCardView.getCredit_card_store_check_box().setChecked(false);
        }
        if (!oneClickEnabled) {
            hideStoreCreditCardView(creditCardView);
            hideCVVViewCheckBox(creditCardView);
        }

        L.d("UserDataFragment -> user enabled oneClickEnabled = [" + oneClickEnabled + "]");
        L.d("UserDataFragment -> user enabled oneClickCVVStoreEnabled = [" + oneClickCVVStoreEnabled + "]");


    }

    private void setPaymentDescriptionStyle(Context context) {
        descriptionTv.setTextColor(ResourcesHelper.getColor(context, Configuration.getPaymentDescriptionTextColor()));
    }

    private void setPaymentInfoHolderColor(Context context) {
        paymentInfoHolder.setBackgroundColor(ResourcesHelper.getColor(context, Configuration.getPaymentInfoBackgroundColor()));
    }

    /**
     * Field names are matched exactly. First and last name get a regex from the definition; email
     * gets a length and a required flag.
     */
    private void setPersonalDataViewLabels(Collection<Field> fields) {
        for (Field field : fields) {
            if (field.getName().equals("firstname")) {
                personalDataFormView.setNameTv(field.getLabel());
                personalDataFormView.setNameMaxLength(Integer.parseInt(field.getMax_len()));
                personalDataFormView.setFirstNameRegex(field.getRegex());
                personalDataFormView.setNameRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("lastname")) {
                personalDataFormView.setSurnameTv(field.getLabel());
                personalDataFormView.setLastNameRegex(field.getRegex());
                personalDataFormView.setLastNameMaxLength(Integer.parseInt(field.getMax_len()));
                personalDataFormView.setSurnameRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("email")) {
                personalDataFormView.setEmailTv(field.getLabel());
                personalDataFormView.setEmailMaxLength(Integer.parseInt(field.getMax_len()));
                personalDataFormView.setEmailRequired(Boolean.parseBoolean(field.getRequired()));
                // The email field gets the keyboard "done" action only when checkOnlyPersonalDate
                // reports no card, voucher or phone form.
                personalDataFormView.setEmailKeyboardDone(checkOnlyPersonalDate());
            }
        }
    }

    private void setPhoneViewLabels(Collection<Field> fields) {
        for (Field field : fields) {

            if (field.getName().equals("phone")) {
                // Only a field named exactly "phone" is applied; other fields of the phone form
                // are ignored.
                phoneAddressFormView.setPhoneTv(field.getLabel());
                phoneAddressFormView.setPhoneRegex(field.getRegex());
                phoneAddressFormView.setPhoneMaxLen(Integer.parseInt(field.getMax_len()));
                phoneAddressFormView.setPhoneRequired(Boolean.parseBoolean(field.getRequired()));
            }
        }
    }

    private void setReceiverStyle(Context context) {
        receiverTv.setTextColor(ResourcesHelper.getColor(context, Configuration.getPaymentReceiverTextColor()));
    }

    /**
     * Applies the configured colours to the header texts, the info holder background and the
     * button. It needs the views bound by setUpView.
     */
    private void setStyle(Context context) {
        setAmountToPayStyle(context);
        setPaymentInfoHolderColor(context);
        setPaymentDescriptionStyle(context);
        setReceiverStyle(context);

        ResourcesHelper.setButtonStyle(button, Configuration.getButtonBackgroundColorResource());
    }

    private void setUkashViewLabels(Collection<Field> fields) {
        for (Field field : fields) {

            // The voucher labels are used as input hints. The voucher value field gets the
            // keyboard "done" action.
            if (field.getName().equals("voucher_number")) {
                ukashFormView.setVoucherNumberHint(field.getLabel());
                ukashFormView.setVoucherNumberRegex(field.getRegex());
                ukashFormView.setVoucherNumberMaxLen(Integer.parseInt(field.getMax_len()));
                ukashFormView.setVoucherNumbRequired(Boolean.parseBoolean(field.getRequired()));
            }
            if (field.getName().equals("voucher_value")) {
                ukashFormView.setVoucherValueHint(field.getLabel());
                ukashFormView.setVoucherValueRegex(field.getRegex());
                ukashFormView.setVoucherValueMaxLen(Integer.parseInt(field.getMax_len()));
                ukashFormView.setVoucherValueRequired(Boolean.parseBoolean(field.getRequired()));
                ukashFormView.setvoucherValueKeyboardDone();
            }
        }
    }

    /**
     * Binds every view by id, so it must run before any method that touches those fields. It also
     * wires the next button to onClickListener.
     */
    private void setUpView(ViewGroup root) {
        mChannelFormView = (ChannelFormView) root.findViewById(R.id.channelForm);
        phoneAddressFormView = (PhoneAddressFormView) root.findViewById(R.id.phoneAddressView);
        personalDataFormView = (PersonalDataFormView) root.findViewById(R.id.udf_personalDataView);
        agreementFormView = (AgreementFormView) root.findViewById(R.id.udf_agreementView);
        ukashFormView = (UkashFormView) root.findViewById(R.id.udf_ukashView);
        creditCardView = (CreditCardView) root.findViewById(R.id.udf_credit_card_view);
        paymentInfoHolder = (LinearLayout) root.findViewById(R.id.holder);
        receiverTv = (TextView) root.findViewById(R.id.receiverTv);
        descriptionTv = (TextView) root.findViewById(R.id.descriptionTitleTv);
        amountTv = (TextView) root.findViewById(R.id.amountTv);
        currencyTv = (TextView) root.findViewById(R.id.currencyTv);
        exchangeRatesTv = (TextView) root.findViewById(R.id.exchangeRatesTv);
        relativeLayoutUserData = (RelativeLayout) root.findViewById(R.id.main_user_data);
        button = (Button) root.findViewById(R.id.nextBt);
        button.setOnClickListener(onClickListener);
        button.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor()));
        paymentFormContainer = (LinearLayout) root.findViewById(R.id.paymentFormContainer);
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The distance between the last child's bottom and the visible bottom edge. For
                // example, a child bottom of 1500, a height of 800 and scrollY of 700 give 0, and
                // the keyboard is hidden. Only an exact 0 triggers this.
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                if (diff == 0) {
                    KeyboardHelper.hideKeyboard(getActivity());
                }
            }
        });
    }

    /**
     * Uses the model passed by the caller, which may be a different reference from the
     * paymentModel field.
     */
    private void setViews(PaymentModel paymentModel) {
        mChannelFormView.setChannelItemListener(onPaymentMethodClickListener);
        personalDataFormView.setViewData(paymentModel);
        phoneAddressFormView.setViewData(paymentModel);
        ukashFormView.setPaymentModel(paymentModel);
    }

    /**
     * Runs once per field. When the channel offers a warranty, the warranty row is shown and
     * filled, and with several fields the last one's texts remain. Otherwise it is made INVISIBLE,
     * so it still takes its space in the layout.
     */
    private void setWarrantyViewLabels(Collection<Field> fields) {
        for (Field field : fields) {
            if (paymentModel.getLastSelectedChannel().getWarranty_available()) {
                agreementFormView.getWarrantyRelativeLayout().setVisibility(View.VISIBLE);
                agreementFormView.getWarrantyHeaderTv().setText(field.getLabel());
                agreementFormView.getWarrantyDescriptTv().setText(Html.fromHtml(field.getDescription_html()));
                agreementFormView.setWarrantyCheck(field);
            } else {
                agreementFormView.getWarrantyRelativeLayout().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows again the two views that hideCVVViewCheckBox hides.
     */
    private void showCvvView(CreditCardView creditCardView) {
        creditCardView.getCredit_card_store_security_code_linear().setVisibility(View.VISIBLE);
        creditCardView.getCredit_card_view_store_cvv_header().setVisibility(View.VISIBLE);
    }

    /**
     * Adds one result per visible view, in order personal, phone/address, voucher, card.
     * agreementFormView is not checked, so the agreement boxes do not affect the button. If none
     * of the four is visible, the list is empty and the button ends up enabled.
     */
    private List<Boolean> verifyViewsState() {
        List<Boolean> areFieldsEmpty = new ArrayList<>();
        if (personalDataFormView.getVisibility() == View.VISIBLE) {
            areFieldsEmpty.add(personalDataFormView.checkFieldsForEmptyValues());
        }
        if (phoneAddressFormView.getVisibility() == View.VISIBLE) {
            areFieldsEmpty.add(phoneAddressFormView.checkFieldsForEmptyValues());
        }
        if (ukashFormView.getVisibility() == View.VISIBLE) {
            areFieldsEmpty.add(ukashFormView.checkFieldsForEmptyValues());
        }
        if (creditCardView.getVisibility() == View.VISIBLE) {
            areFieldsEmpty.add(creditCardView.checkFieldsForEmptyValues());
        }
        return areFieldsEmpty;
    }

    /**
     * Called by the shared text watcher, by the card view through EmptyFieldsEvent and once by
     * determineView.
     */
    @Override
    public void checkForEmptyFields() {
        setButtonState(verifyViewsState());
    }

    /**
     * Returns null when the lookup throws SQLException; showAppropriateCreditCardView stores that
     * result on the model either way.
     */
    protected CreditCardInfo getCreditCardInfo(String creditCardId) {
        CreditCardInfo creditCardInfo = null;
        try {
            creditCardInfo = AppSDK.getInstance().getDBHelper().getCreditCardInfo(creditCardId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return creditCardInfo;
    }

    /**
     * The host activity must implement OnChannelClickedListener; otherwise a ClassCastException
     * with a descriptive message is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            channelCalback = (OnChannelClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the text watcher are created here, before onCreateView calls loadForms
        // and before any form attaches the watcher.
        presenter = new UserDataPresenter();
        presenter.takeView(this);
        mDotPayTextWatcher = new DotPayTextWatcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root is not attached here. The order below matters:
        // views are bound before styling, and paymentModel is set before loadForms.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dpsdk_fragment_user_data, null);
        setUpView(root);
        setStyle(getActivity());
        paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        presenter.loadForms();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's reference to this view when the fragment is destroyed.
        presenter.dropView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Closes the soft keyboard for the touched view's window. Returning false leaves the touch
        // unconsumed, so the view still handles it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }


    /**
     * The channel path keeps whatever channel the model already has selected.
     */
    public void showAppropriateChannelView() {
        initSelectedPaymentMethodLogo();
        PaymentMethod.PaymentMethodType paymentMethodType = PaymentMethod.PaymentMethodType.CHANNEL;
        determineView(paymentModel, paymentMethodType);
    }

    /**
     * Order matters here: the card info is stored first, the channel is switched to the card
     * channel next, and only then are the logo and forms built, because both read that channel.
     */
    public void showAppropriateCreditCardView() {
        // Looks up the stored card by the selected payment method's id.
        CreditCardInfo creditCardInfo = getCreditCardInfo(paymentModel.getPaymentMethod().getMethodId());
        paymentModel.setCredit_cardInfo(creditCardInfo);
        initPaymentModelWithChannel();
        initSelectedPaymentMethodLogo();
        PaymentMethod.PaymentMethodType paymentMethodType = PaymentMethod.PaymentMethodType.CARD;
        determineView(paymentModel, paymentMethodType);
    }

    /**
     * Re-evaluates the button only after each text change; the other two callbacks do nothing.
     */
    public class DotPayTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            checkForEmptyFields();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Reads the method type saved in preferences, not one derived from the passed model. setViews
     * uses the passed model, while both branch methods use the paymentModel field set in
     * onCreateView. Only CHANNEL and CARD build forms.
     */
    @Override
    public void showAppropriateFormSection(PaymentModel paymentModel) {
        Log.d(TAG, "showAppropriateFormSection: ");
        PaymentMethod.PaymentMethodType lastSelectedMethodType = AppSDK.getInstance().getPreferencesManager().getLastSelectedMethodType();
        setViews(paymentModel);

        switch (lastSelectedMethodType) {
            case CHANNEL:
                Log.d(TAG, "showAppropriateFormSection: channel");
                showAppropriateChannelView();
                break;
            case CARD:
                Log.d(TAG, "showAppropriateFormSection: Card");
                showAppropriateCreditCardView();
                break;
        }
    }

    @Override
    public void showHeaderSection(PaymentDetails paymentDetails, String customMessage) {
        receiverTv.setText(paymentDetails.getReceiver());
        descriptionTv.setText(paymentModel.getDescription());
        // Amount and currency are shown in both branches. The exchange row is made visible only
        // when is_exchanged equals "true", ignoring case.
        if (!paymentDetails.getIs_exchanged().equalsIgnoreCase("true")) {
            amountTv.setText(paymentDetails.getAmount());
            currencyTv.setText(paymentDetails.getCurrency());
        } else {
            amountTv.setText(paymentDetails.getAmount());
            currencyTv.setText(paymentDetails.getCurrency());
            ViewHelper.setVisible(exchangeRatesTv, true);
            // Calls this class's PaymentDetails overload of getString. For example, original_money
            // "10.00" with rate "4.2345678" shows "10.00 * 4.23456PLN".
            exchangeRatesTv.setText(paymentDetails.getOriginal_money() + " * " + UserDataFragment.this.getString(paymentDetails));
        }

    }

}
