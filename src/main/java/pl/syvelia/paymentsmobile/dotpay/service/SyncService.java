/*
 * Background worker that talks to the payment server through PaymentManager and reports outcomes
 * on the EventBus instead of returning values; as an IntentService it handles start intents one at
 * a time on a worker thread. The sync type that startService puts on the intent picks one job in
 * onHandleIntent: refreshing stored transaction history, removing saved cards, fetching the
 * channel list, or checking whether a saved card is still registered. A history sync first
 * completes stored records that lack data. When the last update is old enough, it then refreshes
 * recent, unfinished transactions and saves them if Configuration allows.
 */
package pl.syvelia.paymentsmobile.dotpay.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper.CardState;
import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.events.AvailableChannelEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardAvailabilityEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardRegisteredEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentHistoryChangedEvent;
import pl.syvelia.paymentsmobile.dotpay.events.RemoveEvent;
import pl.syvelia.paymentsmobile.dotpay.events.SyncEvent;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NoConnectionException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.PaymentOperationException;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;
import pl.syvelia.paymentsmobile.dotpay.utils.DateHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.L;

public class SyncService extends IntentService {

    private String TAG = this.getClass().getName();

    /**
     * Intent extra key carrying one of the sync type constants below.
     */
    public static final String PARAM_SYNC_TYPE = "pl.syvelia.dotpay.SYNC_TYPE";
    /**
     * Bundle extra key read by getChannelList; the bundle must hold "merchant", "currency" and
     * "language".
     */
    public static final String CHANNEL_INPUT_DATA = "channelInputData";
    /**
     * Age limit handed to DateHelper in checkTransactionResults; transactions older than this are
     * not refreshed.
     */
    public static final int NUMBER_OF_DAYS = 14;
    /**
     * Threshold handed to DateHelper in performFullTransactionSync; a history sync that starts too
     * soon after the last update only completes records with missing data.
     */
    public static final int NUMBER_OF_MINUTES = 5;


    public static final int SYNC_HISTORY_TRANSACTIONS = 1;
    public static final int REMOVE_CREDIT_CARDS = 2;
    public static final int GET_CHANNEL_LIST = 3;
    public static final int CHECK_CREDIT_CARD_AVAILABILITY = 4;
    public static final int QUERY_CREDIT_CARD_AVAILABILITY = 6;

    private List<PaymentResult> paymentResultList;

    /**
     * Channel id that getChannelList reports as the one-click option when it is present.
     */
    private static final int ONE_CLICK_CHANNEL_ID = 248;

    public SyncService() {
        super(SyncService.class.getName());
    }

    public static void startService(Context context) {
        startService(context, SYNC_HISTORY_TRANSACTIONS, 0);
    }

    public static void startService(Context context, int syncType) {
        startService(context, syncType, 0);
    }

    /**
     * The sync type is put on the intent; the delay is not used, so the service starts at once.
     */
    public static void startService(Context context, int syncType, int delay) {
        if (context != null) {
            Intent intent = new Intent(context, SyncService.class);
            intent.putExtra(PARAM_SYNC_TYPE, syncType);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing sync type falls back to the history sync; any value other than the five
        // constants handled here is ignored.
        int type = intent.getIntExtra(PARAM_SYNC_TYPE, SYNC_HISTORY_TRANSACTIONS);
        switch (type) {
            case SYNC_HISTORY_TRANSACTIONS:
                performFullTransactionSync();
                break;
            case REMOVE_CREDIT_CARDS:
                // The extras must carry a "credit_card_id" string list, which removeCreditCards
                // walks.
                Bundle bundle = intent.getExtras();
                removeCreditCards(bundle.getStringArrayList("credit_card_id"));
                break;
            case GET_CHANNEL_LIST:
                getChannelList(intent);
                break;
            case CHECK_CREDIT_CARD_AVAILABILITY:
                checkPaymentCardsAvailability(intent);
                break;
            case QUERY_CREDIT_CARD_AVAILABILITY:
                verifyPaymentCards(intent);
                break;
        }

    }

    /**
     * Amount and card id come from the intent, while merchant id, currency, language and customer
     * id come from preferences; the outcome arrives as a PaymentCardRegisteredEvent.
     */
    public void verifyPaymentCards(Intent intent){
        String amount = intent.getStringExtra("amount");
        String creditCardId = intent.getStringExtra("credit_card_id");
        verifyPaymentCard(AppSDK.getInstance().getPreferencesManager().getMerchant_Id(),
                amount,
                AppSDK.getInstance().getPreferencesManager().getCurrency(),
                AppSDK.getInstance().getPreferencesManager().getApplicationLanguage(),
                AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id(),
                creditCardId);
    }

    /**
     * Takes the same inputs as verifyPaymentCards, but every path, failures included, ends in a
     * PaymentCardAvailabilityEvent.
     */
    public void checkPaymentCardsAvailability(Intent intent){
        Log.d(TAG, "checkPaymentCardsAvailability: ");
        String amount = intent.getStringExtra("amount");
        String creditCardId = intent.getStringExtra("credit_card_id");
        checkPaymentCardAvailability(AppSDK.getInstance().getPreferencesManager().getMerchant_Id(),
                amount,
                AppSDK.getInstance().getPreferencesManager().getCurrency(),
                AppSDK.getInstance().getPreferencesManager().getApplicationLanguage(),
                AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id(),
                creditCardId);
    }

    private void getChannelList(Intent intent) {
        // The bundle under CHANNEL_INPUT_DATA is required here.
        Bundle b = intent.getBundleExtra(CHANNEL_INPUT_DATA);
        String merchant = b.getString("merchant");
        String currency = b.getString("currency");
        String lang = b.getString("language");
        getChannelList(merchant, currency, lang);
    }

    /**
     * Asks the server for channels with the card id attached; when the credit card form lacks the
     * number or store field, the card is reported as registered and active and the service stops;
     * without a credit card form nothing is reported.
     */
    private void verifyPaymentCard(String merchant, String amount, String currency, String lang,String customerId,String creditCardId) {
        try {
            MerchantInformation information = PaymentManager.getInstance().getChannels(
                    merchant,//merchant id
                    amount,//amount
                    currency,//currency
                    lang,//language
                    customerId,//customer
                    buildAdditionalInfoWithCreditCardId(creditCardId)); //additional data
            // findForm returns null when no "credit_card" form exists.
            Form form = findForm(information.getForms());
            if (form == null) {
                return;
            }
            PaymentCardValidationResponse response = validateCard(form.getFields());
            // When both fields are present, no event is posted and the service keeps running;
            // exceptions are only printed, so listeners get no event then either.
            if(!response.hasCreditCardNumber || !response.hasCreditCardStore){
                EventBus.getDefault().post(new PaymentCardRegisteredEvent(CardState.ACTIVE));
                stopSelf();
            }
        } catch (PaymentOperationException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each flag is set when any field name matches, ignoring case, so field order and duplicates
     * don't matter. An empty field list leaves both flags false, which both card checks read as
     * the card being active.
     */
    private PaymentCardValidationResponse validateCard(Collection<Field> fields) {
        PaymentCardValidationResponse response = new PaymentCardValidationResponse();
        for (Field field : fields){
            if(field.getName().equalsIgnoreCase("credit_card_number")){
                response.hasCreditCardNumber = true;
            }

            if(field.getName().equalsIgnoreCase("credit_card_store")){
                response.hasCreditCardStore = true;
            }
        }
        return response;
    }

    /**
     * Matches "credit_card" ignoring case; the loop never stops early, so the last match wins, and
     * null means no match.
     */
    private Form findForm(List<Form> forms){
        Form form = null;
        for (Form currentForm : forms){
            if(currentForm.getForm_name().equalsIgnoreCase("credit_card")){
                form = currentForm;
            }
        }
        return form;
    }



    /**
     * When the credit card form still offers both number and store fields, or there is no credit
     * card form, or the check fails, the card is reported as deleted; otherwise it is reported as
     * active.
     */
    private void checkPaymentCardAvailability(String merchant, String amount, String currency, String lang,String customerId,String creditCardId) {
        try {
            MerchantInformation information = PaymentManager.getInstance().getChannels(
                    merchant,//merchant id
                    amount,//amount
                    currency,//currency
                    lang,//language
                    customerId,//customer
                    buildAdditionalInfoWithCreditCardId(creditCardId)); //additional data
            Form form = findForm(information.getForms());
            if (form == null) {
                EventBus.getDefault().post(new PaymentCardAvailabilityEvent(CardState.DELETED));
                return;
            }
            PaymentCardValidationResponse response = validateCard(form.getFields());
            // Example: when both credit_card_number and credit_card_store are present, the result
            // is DELETED; when only the number field is present, the result is ACTIVE.
            if(response.hasCreditCardNumber & response.hasCreditCardStore){
                EventBus.getDefault().post(new PaymentCardAvailabilityEvent(CardState.DELETED));
            }else{
                EventBus.getDefault().post(new PaymentCardAvailabilityEvent(CardState.ACTIVE));
            }
        } catch (PaymentOperationException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new PaymentCardAvailabilityEvent(CardState.DELETED));
        } catch (NoConnectionException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new PaymentCardAvailabilityEvent(CardState.DELETED));
        }
    }

    /**
     * Additional data for getChannels, carrying only the card id under "credit_card_id".
     */
    private Map<String, String> buildAdditionalInfoWithCreditCardId(String creditCardId) {
        Map<String, String> additionalInfoData = new HashMap<>();
        additionalInfoData.put("credit_card_id",creditCardId);
        return additionalInfoData;
    }

    /**
     * Cards are unregistered one at a time. The first failure stops the loop, leaves later ids
     * untouched and suppresses RemoveEvent, and the exception is only printed.
     */
    public void removeCreditCards(ArrayList<String> cardIds) {
        try {
            unregisterCard(cardIds);
            EventBus.getDefault().post(new RemoveEvent());
        } catch (PaymentOperationException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }

    }

    private void unregisterCard(ArrayList<String> cardIds) throws NoConnectionException, PaymentOperationException {
        for (String id : cardIds
                ) {
            PaymentManager.getInstance().unregisterPaymentCard(id);
        }
    }


    /**
     * Writes only when Configuration enables saving results; a SQLException is logged and dropped,
     * so one failed write does not abort the sync loops that call this.
     */
    public void addRefreshedPaymentResult(PaymentResult paymentResult){

        try {
            if (Configuration.isSaveTransactionResultsMethod()) {
                AppSDK.getInstance().getDBHelper().updatePaymentResult(paymentResult);
            }
        } catch (SQLException e) {
            L.d(TAG + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies values from the data manager's current result into the refreshed one: control and
     * recipient id only when non-empty, and the payment language with "pl" as the fallback when it
     * is null or empty. The current result's control and recipient id must not be null.
     * checkTransactionResults sets that current result to the stored record just before querying
     * the server, so the refreshed copy keeps the locally known values.
     */
    private PaymentResult addMissingData(PaymentResult paymentResult) {
        PaymentResult lastPaymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
        if(!lastPaymentResult.getControl().equalsIgnoreCase("")){
            paymentResult.setControl(lastPaymentResult.getControl());
        }
        if (!lastPaymentResult.getRecipientId().equalsIgnoreCase("")){
            paymentResult.setRecipientId(lastPaymentResult.getRecipientId());
        }
        if(lastPaymentResult.getPaymentLanguage() != null && !lastPaymentResult.getPaymentLanguage().equalsIgnoreCase("")){
            paymentResult.setPaymentLanguage(lastPaymentResult.getPaymentLanguage());
        }else{
            paymentResult.setPaymentLanguage("pl");
        }
        return paymentResult;

    }

    /**
     * Only COMPLETED and REJECTED count as final; any other state returns true, meaning the
     * transaction is still worth refreshing.
     */
    private boolean verifyTransactionStatus(PaymentResult paymentResult) {
        StateType state = paymentResult.getStateType();
        switch (state) {
            case COMPLETED:
            case REJECTED:
                return false;
            default:
                return true;
        }
    }

    private void performFullTransactionSync() {
        // Completing records with missing data happens on every call, before the time check.
        checkTransactionWithMissingData();
        if (!DateHelper.isOlderThanTime(AppSDK.getInstance().getPreferencesManager().getLastTimeUpdate(), NUMBER_OF_MINUTES)) {
            return;
        }
        // START and STOP are posted sticky, so subscribers registering later still receive the
        // latest one; the history-changed event is posted between them, after all refreshes.
        EventBus.getDefault().postSticky(new SyncEvent("", SyncEvent.START_SYNCHRONISE));
        checkTransactionResults();
        EventBus.getDefault().post(new PaymentHistoryChangedEvent());
        EventBus.getDefault().postSticky(new SyncEvent("", SyncEvent.STOP__SYNCHRONISE));
    }

    /**
     * Each stored record with missing data is matched on the server by recipient, amount,
     * currency, control and channel. A hit fills in token, number and creation time, flips the two
     * flags and saves the record. A network or server failure skips only that record; a database
     * error while loading skips them all.
     */
    private void checkTransactionWithMissingData() {
        List<PaymentResult> paymentResultWithMissingData = null;
        try {
            paymentResultWithMissingData = AppSDK.getInstance().getDBHelper().getPaymentResultWithMissingData();
            for (PaymentResult pr : paymentResultWithMissingData) {
                try {
                    OperationTokenResult result = PaymentManager.getInstance().checkOperationTokenResult(pr.getRecipientId(), pr.getStringAmount(), pr.getCurrency(), pr.getControl(), pr.getChannel_id());
                    pr.setToken(result.getToken());
                    pr.setNumber(result.getNumber());
                    pr.setCreation_datetime(result.getCreation_datetime());
                    pr.setIsTransactionInterrupted(false);
                    pr.setHasTransactionInfo(true);
                    addRefreshedPaymentResult(pr);
                } catch (PaymentOperationException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the transactions from loadTransactionList that DateHelper finds no older than
     * NUMBER_OF_DAYS and whose state is neither COMPLETED nor REJECTED, then refreshes each one
     * from the server. Example: an unfinished transaction from three days ago is refreshed, while
     * a COMPLETED one, or any older than the limit, is skipped.
     */
    private void checkTransactionResults() {
        PaymentManager paymentManager = PaymentManager.getInstance();
        List<PaymentResult> paymentResultList = new ArrayList<PaymentResult>();
        List<PaymentResult> paymentResultListWithoutStatusNew = new ArrayList<PaymentResult>();

        paymentResultList = paymentManager.loadTransactionList();

        for (PaymentResult result : paymentResultList) {
            if (!DateHelper.isOlderThanData(result, NUMBER_OF_DAYS)) {
                if (verifyTransactionStatus(result)) {
                    paymentResultListWithoutStatusNew.add(result);
                }
            }
        }
        for (PaymentResult pr : paymentResultListWithoutStatusNew) {
            // Must happen before addMissingData, which reads the data manager's current result to
            // fill in the refreshed copy.
            AppSDK.getInstance().getDataManager().setPaymentResult(pr);
            try {
                PaymentResult refreshedResult = paymentManager.getTransactionStatus(pr);
                addMissingData(refreshedResult);
                addRefreshedPaymentResult(refreshedResult);
            } catch (NoConnectionException e) {
                // Each failure posts a sticky error event and the loop moves on; network errors
                // carry the exception message, server errors carry its details.
                EventBus.getDefault().postSticky(new SyncEvent(e.getMessage(), SyncEvent.ERROR_NETWORK));
                L.d(TAG + e.toString());
            } catch (PaymentOperationException e) {
                EventBus.getDefault().postSticky(new SyncEvent(e.getDetails(), SyncEvent.ERROR_SERVER));
                L.d(TAG + e.toString());
            }
        }
        // Update the time of last update
        AppSDK.getInstance().getPreferencesManager().setLastTimeUpdate(new Date().getTime());
    }



    /**
     * Uses a fixed amount of "1.00", no customer and empty additional data. The channels are
     * scanned for ONE_CLICK_CHANNEL_ID, stopping at the first hit, and both the flag and the full
     * list are posted. Server failures post a sticky ERROR_SERVER event with the exception
     * message; connection failures post ERROR_NETWORK.
     */
    private void getChannelList(String merchantId, String currency, String lang) {
        PaymentManager paymentManager = PaymentManager.getInstance();
        MerchantInformation merchantInformation;
        try {
            merchantInformation = paymentManager.getChannels(merchantId, "1.00", currency, lang, null, new LinkedHashMap<String, String>());
            List<Channel> channelList = merchantInformation.getChannels();
            boolean hasOneClickChannel = false;
            for (Channel c : channelList) {
                if (c.getId() == ONE_CLICK_CHANNEL_ID) {
                    hasOneClickChannel = true;
                    break;
                }
            }
            EventBus.getDefault().post(new AvailableChannelEvent(hasOneClickChannel, channelList));
        } catch (PaymentOperationException e) {
            e.printStackTrace();
            Log.d(TAG, "PaymentOperationException: errorCode" + e.getErrorCode());
            Log.d(TAG, "PaymentOperationException: details" + e.getDetails());
            Log.d(TAG, "PaymentOperationException: Message" + e.getMessage());
            EventBus.getDefault().postSticky(new SyncEvent(e.getMessage(), SyncEvent.ERROR_SERVER));
        } catch (NoConnectionException e) {
            EventBus.getDefault().postSticky(new SyncEvent(e.getMessage(), SyncEvent.ERROR_NETWORK));
            e.printStackTrace();
            Log.d(TAG, "NoConnectionException: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }


    /**
     * Filled by validateCard; both flags start false. The outer class can read the private fields
     * because this class is nested.
     */
    public class PaymentCardValidationResponse{
        private boolean hasCreditCardNumber = false;
        private boolean hasCreditCardStore = false;
    }

}
