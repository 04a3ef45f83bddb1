/*
 * Drives the card registration form. It fills the form from a scanned card and holds the
 * registration type, use type and current card. It submits card data in one of two ways.
 * saveCreditCard hands it to PaymentManager.registerPaymentCard. saveAndUseCard puts a field map
 * on the shared payment model and posts through a WebViewProxy. Both pass this presenter as
 * callback: onSuccess routes by registration type, onFailure shows the error, and onPaymentSuccess
 * stores the result and shows the result view. Most methods call the view directly, so a view must
 * be attached before they run; only showCreditCardData checks hasView.
 */
package pl.syvelia.paymentsmobile.dotpay.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.card.payment.CreditCard;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegisteredCallback;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentResultCallback;
import pl.syvelia.paymentsmobile.dotpay.fragment.PaymentCardRegistrationFragment;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.view.WebViewProxy;

/**
 * MVP representation of payment registration form
 */

public class CreditCardRegistrationPresenter extends BasePresenter<CreditCardRegistrationPresenter.View> implements CardRegisteredCallback, PaymentResultCallback {
    /**
     * Runtime class name, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getName();
    /**
     * Set by setCardRegistrationType and read by the switch in onSuccess, which throws
     * NullPointerException if it is still null.
     */
    private PaymentCardRegistrationFragment.CardRegistrationType cardRegistrationType;
    /**
     * Passed on to view.showPaymentForm when an IN_PAYMENT registration succeeds.
     */
    private PaymentCardRegistrationFragment.UseOfCardType useOfCard;
    /**
     * Set by setCreditCard or showCreditCardData; setDate writes into it, so one of those must run
     * first.
     */
    private CreditCard creditCard;

    /**
     * The result goes into the data manager before the view switches to the result screen.
     */
    private void handleResult(PaymentResult result) {
        AppSDK.getInstance().getDataManager().setPaymentResult(result);
        view.showPaymentResultView();
    }

    /**
     * Display scanned card number
     */

    private void initCardNumber(CreditCard scanedCard) {
        view.showScannedCardNumber(scanedCard.getFormattedCardNumber());
    }

    /**
     * Initialize scanned expire date of card
     *
     * @param scanedCard
     */

    private void initExpireCardDate(CreditCard scanedCard) {
        // An invalid scanned expiry is not shown, so the form's date fields stay as they were; the
        // view gets month first, then year.
        if (scanedCard.isExpiryValid()) {
            view.showScannedExpirationDate(scanedCard.expiryMonth, scanedCard.expiryYear);
        }
    }

    /**
     * Extract data from  card and initialize card holder name
     *
     * @param card
     */

    private void initHolderName(CreditCard card) {
        // A scan can come back without a holder name, in which case both name fields are left
        // untouched.
        if (card.cardholderName != null) {
            initCardHolderName(card.cardholderName);
        }
    }

    private void initLastName(String lastName) {
        view.showScannedLastName(lastName);
    }

    private void initName(String name) {
        view.showScannedName(name);
    }

    /**
     * A new proxy is created on each call; the outcome reaches the given callback, which is this
     * presenter in saveAndUseCard.
     */
    private void initProxy(Context context, CardRegisteredCallback callback) {
        Log.d(TAG, "initProxy: ");
        WebViewProxy webViewProxy = new WebViewProxy(context, callback);
        webViewProxy.postData();

    }

    private void initSecurityCode(CreditCard scanedCard) {
        // The security code is shown only when the scan produced one.
        if (scanedCard.cvv != null) {
            view.showScannedSecurityCode(scanedCard.cvv);
        }
    }

    /**
     * Create map of additional credit card data
     *
     * @param scanedCardData model that contains all required card information
     * @return return HashMap of additional data required for API call
     */

    private Map<String, String> initUserInputData(PaymentCardData scanedCardData) {
        // The map becomes the payment model's additional information, which PaymentMethodPresenter
        // also sends to the channel lookup after adding credit_card_id to it.
        Map<String, String> cardUserInputData = new HashMap<>();
        cardUserInputData.put("firstname", scanedCardData.getFirstName());
        cardUserInputData.put("lastname", scanedCardData.getLastName());
        cardUserInputData.put("email", "customer@mail.example");
        cardUserInputData.put("credit_card_number", scanedCardData.getCardNumber());
        cardUserInputData.put("credit_card_security_code", scanedCardData.getCvv());
        cardUserInputData.put("credit_card_expiration_date_month", scanedCardData.getExpirationMonth());
        cardUserInputData.put("credit_card_expiration_date_year", scanedCardData.getExpirationYear());
        cardUserInputData.put("credit_card_customer_id", AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id());
        // Fixed flag values, sent as strings whatever the user entered.
        cardUserInputData.put("credit_card_store", "1");
        cardUserInputData.put("credit_card_registration", "false");
        cardUserInputData.put("bylaw", "true");
        cardUserInputData.put("personal_data", "true");
        return cardUserInputData;

    }

    /**
     * Adds nothing to the base behaviour; the same holds for the onLoad, hasView and takeView
     * overrides.
     */
    @Override
    public void dropView() {
        super.dropView();
    }

    public PaymentCardRegistrationFragment.CardRegistrationType getCardRegistrationType() {
        return cardRegistrationType;
    }

    /**
     * Null until setCreditCard or showCreditCardData has run.
     */
    public CreditCard getCreditCard() {
        return creditCard;
    }

    public PaymentCardRegistrationFragment.UseOfCardType getUseOfCardType() {
        return useOfCard;
    }

    @Override
    protected boolean hasView() {
        return super.hasView();
    }

    public void initCardHolderName(String cardholderName) {
        String[] cardHolderArray;
        // Splits on runs of whitespace; the first part is the name and the last part the last
        // name, e.g. "JAN K NOWAK" gives name "JAN", last name "NOWAK".
        cardHolderArray = cardholderName.trim().split("\\s+");
        // Trim keeps the first element from being empty. A blank name such as "  " trims to "",
        // which splits to [""], so initName("") clears the name and leaves the last name as it
        // was.
        if (cardHolderArray.length == 1) {
            initName(cardHolderArray[0]);
        } else if (cardHolderArray.length >= 2) {
            initName(cardHolderArray[0]);
            initLastName(cardHolderArray[cardHolderArray.length - 1]);
        }
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
        Log.d(TAG, "onFailure: " + errorCode.toString());
        // Hides the progress indicator that either save method turned on, then shows the error.
        view.showProgressIndicator(false);
        view.showFailureInfo(errorCode);
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    public void onPaymentSuccess(PaymentResult result) {
        // Only payment results take this path; card registration results arrive in onSuccess or
        // onFailure.
        handleResult(result);
    }

    @Override
    public void onSuccess(PaymentCardInfo paymentCardInfo) {
        Log.d(TAG, "onSuccess: ");
        // Progress set by either save method is hidden before the outcome is shown.
        view.showProgressIndicator(false);
        view.showSuccessInfo(paymentCardInfo);
        // IN_PAYMENT continues to the payment form with the new card and PRIOR_PAYMENT returns to
        // the card list; any other value only shows the success info.
        switch (cardRegistrationType) {
            case IN_PAYMENT:
                Log.d(TAG, "onSuccess: IN_PAYMENT");
                view.showPaymentForm(useOfCard, paymentCardInfo);
                break;
            case PRIOR_PAYMENT:
                Log.d(TAG, "onSuccess: PRIOR_PAYMENT");
                view.showCreditCardList();
                break;
        }


    }

    /**
     * Save user credit card
     *
     * @param context
     */

    public void saveAndUseCard(Context context) {
        // If the view returns null card data, the payment model is left unchanged and nothing is
        // posted.
        PaymentCardData userCardData = view.loadRequiredData();
        if (userCardData != null) {
            Map<String, String> cardRegistrationData = initUserInputData(userCardData);
            // The map is stored before initProxy creates the proxy and posts.
            AppSDK.getInstance().getDataManager().getPaymentModel().setAdditionalInformation(cardRegistrationData);
        }

        view.loadRequiredEmail();
        if (userCardData != null) {
            // Turned off again in onSuccess or onFailure.
            view.showProgressIndicator(true);
            initProxy(context, this);
        }

    }

    /**
     * Save credit card
     *
     * @param requiredForCardRegistrationCreditCardCustomerId api key required for correct card registration
     * @param saveCardAction                                  specify card regitration type
     * @param requiredForCardRegistrationCreditCardStore      api key required for correct card registration
     */

    public void saveCreditCard(Activity activity, String requiredForCardRegistrationCreditCardCustomerId, String saveCardAction, String requiredForCardRegistrationCreditCardStore) {
        Log.d(TAG, "saveCreditCard:  " + requiredForCardRegistrationCreditCardCustomerId + " " + saveCardAction + "  " + requiredForCardRegistrationCreditCardStore + " ");
        // Unlike saveAndUseCard, this path takes customer id, action and store as arguments and
        // reads the email from the view.
        PaymentCardData userCardData = view.loadRequiredData();
        String email = view.loadRequiredEmail();
        if (userCardData != null) {
            view.showProgressIndicator(true);
            // Passes this presenter as callback, so the outcome lands in onSuccess or onFailure.
            PaymentManager.getInstance().registerPaymentCard(activity, requiredForCardRegistrationCreditCardCustomerId, email, saveCardAction, requiredForCardRegistrationCreditCardStore, userCardData, this);
        }

    }

    /**
     * Show credit card reader view
     */

    public void scanCreditCard() {
        view.openCreditCardScanner();
    }

    /**
     * Select card expire date
     */

    public void selectCreditCardDate() {
        view.showDatePicker();
    }

    /**
     * Must be called before a registration can succeed, since onSuccess switches on this value.
     */
    public void setCardRegistrationType(PaymentCardRegistrationFragment.CardRegistrationType cardRegistrationType) {
        this.cardRegistrationType = cardRegistrationType;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public void setDate(Date date) {
        // The date is built from the date picker's values as given, as CalendarFragmentDialog.onDateSet
        // builds its own, so getYear is the four-digit year and getMonth counts from 0; the card's
        // month is 1-based. Throws if no card was set first.
        creditCard.expiryYear = date.getYear();
        creditCard.expiryMonth = date.getMonth() + 1;
    }

    public void setUseOfCardType(PaymentCardRegistrationFragment.UseOfCardType useOfCard) {
        this.useOfCard = useOfCard;
    }

    public void showCreditCardData(CreditCard card) {
        // The card is stored even with no view attached, so getCreditCard and setDate can use it
        // later; the fields are filled only while a view is attached.
        creditCard = card;

        if (hasView()) {
            // Fills number, security code, expiry and holder name in that order; each step except
            // the number skips missing or invalid data.
            initCardNumber(card);
            initSecurityCode(card);
            initExpireCardDate(card);
            initHolderName(card);
        }

    }

    @Override
    public void takeView(View view) {
        super.takeView(view);
    }

    /**
     * When loadRequiredData returns null, both save methods stop before showing progress or
     * sending anything.
     */
    public interface View {
        String loadRequiredEmail();

        void openCreditCardScanner();

        void showDatePicker();

        void showScannedCardNumber(String number);

        /**
         * Month comes before year, matching the order used in initExpireCardDate.
         */
        void showScannedExpirationDate(int month, int year);

        void showScannedSecurityCode(String code);

        void showScannedName(String name);

        void showScannedLastName(String lastName);

        boolean validateUserInputs();

        PaymentCardData loadRequiredData();

        void showSuccessInfo(PaymentCardInfo paymentCardInfo);

        void showFailureInfo(ErrorCode errorCode);

        void showProgressIndicator(boolean active);

        void showCreditCards();

        void showEmail(String email);

        void showCreditCardList();

        void showPaymentForm(PaymentCardRegistrationFragment.UseOfCardType useOfCard, PaymentCardInfo paymentCardInfo);

        void showPaymentResultView();
    }


}
