package pl.syvelia.paymentsmobile.dotpay.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentActivity;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentMethodsActivity;
import pl.syvelia.paymentsmobile.dotpay.activity.WebViewProxyActivity;
import pl.syvelia.paymentsmobile.dotpay.communication.DotPayInvoker;
import pl.syvelia.paymentsmobile.dotpay.communication.UnregisterInvoker;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper;
import pl.syvelia.paymentsmobile.dotpay.enums.PaymentType;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegisteredCallback;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegistrationEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardAvailabilityEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentManagerCallback;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.exeptions.ConnectionAnAvailableException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NoConnectionException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NotFoundDefaultPaymentCardException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NotFoundPaymentCardException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.OneClickUnableException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.PaymentOperationException;
import pl.syvelia.paymentsmobile.dotpay.listener.OnReadCvvValue;
import pl.syvelia.paymentsmobile.dotpay.model.APIError;
import pl.syvelia.paymentsmobile.dotpay.model.Country;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Currency;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Language;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ConnectivityHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.CreditCardInfoDataMapper;
import pl.syvelia.paymentsmobile.dotpay.utils.DateHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.ErrorUtils;
import pl.syvelia.paymentsmobile.dotpay.utils.KeyboardHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.NetworkUtil;
import pl.syvelia.paymentsmobile.dotpay.utils.PaymentCardValidator;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.UUIDHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ValidatorHelper;

/**
 * PaymentManager Fasade class for making and processing payment
 */
public class PaymentManager {

    public static final String CHANNEL = "channel";

    /**
     * static PaymentManager object
     */
    private static PaymentManager instance;
    /**
     * TAG - debug tag
     */
    private final String TAG = this.getClass().getName();
    /**
     * UNREGISTER_TYPE - parameter, which inform that request send unregister card request
     */
    private static final String UNREGISTER_TYPE = "unregister_for_seller_accout";
    /**
     * paymentManagerCallback - interface, which handle payment result event. It is updated through setPaymentManagerCallback method call
     */
    private PaymentManagerCallback paymentManagerCallback;
    /**
     * cardRegisteredCallback - interface, which handle payment card registration result event. It is updated through registerPaymentCard method call
     */
    private CardRegisteredCallback cardRegisteredCallback;

    private Activity context;

    /**
     * Private constructor.
     */
    private PaymentManager() {
        // The instance registers itself to receive result events, which are handled by
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Empty class with no members.
     */
    private class PaymentProcessState {

    }


    /**
     * getInstance method - gain PaymentManager instance
     *
     * @return instance of PaymentManager
     */
    public static PaymentManager getInstance() {

        // This is lazy creation without synchronization. It relies on being called from one
        // thread, otherwise two instances could be created and registered.
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * getChannels method - return all available channels from Payment Model
     *
     * @return List with all available channels
     */
    public List<Channel> getChannels() {

        return AppSDK.getInstance().getDataManager().getPaymentModel().getChannels();
    }

    /**
     * getListOfFavoriteChannels method - return all loaded favorites channels from database
     *
     * @return List of favorite channels
     */
    public List<Channel> getListOfFavoriteChannels() {

        List<Channel> favoriteChannel = new ArrayList<>();

        try {
            // On SQLException the empty list created above is returned.
            favoriteChannel = AppSDK.getInstance().getDBHelper().getFavoriteChannels();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return favoriteChannel;
    }

    /**
     * getPaymentCardList method - return all stored payment cards from database
     *
     * @return List of PaymentCardInfo
     */
    public List<PaymentCardInfo> getPaymentCardList() {

        List<PaymentCardInfo> convertedPaymentCardList = new ArrayList<>();
        try {
            // An SQLException is logged and a partial or empty list is returned, so callers cannot
            // tell failure apart from having no cards.
            getConvertedCreditCardList(convertedPaymentCardList);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return convertedPaymentCardList;
    }

    /**
     * loadCreditCards method - return all available credit cards from database
     *
     * @return List of PaymentCardInfo
     */
    private List<PaymentCardInfo> loadCreditCards() {

        return getInstance().getPaymentCardList();
    }

    /**
     * loadFavoriteChannels method - return all available favorites channels from database
     *
     * @return list of favorite channel
     */
    private List<Channel> loadFavoriteChannels() {

        return getInstance().getListOfFavoriteChannels();
    }


    /**
     * loadFavoriteMethodsType method - build list of all  payment methods (Channel and CreditCardInfos) from database
     *
     * @return list of available payment methods
     */
    private List<PaymentMethod> loadFavoriteMethodsType() {

        // Channels come first and cards after them. sortList reorders the list by date.
        List<PaymentMethod> favoriteMethods = new ArrayList<>(loadFavoriteChannels());
        favoriteMethods.addAll(loadCreditCards());

        return favoriteMethods;
    }

    /**
     * getChannels method - get all channels with pointed ids
     *
     * @param ids pointed  id of channels, which are need
     * @return List of channels with pointed ids
     */
    public List<Channel> getChannels(int[] ids) {

        List<Channel> channels = new ArrayList<>();

        for (Channel channel : AppSDK.getInstance().getDataManager().getPaymentModel().getChannels()) {
            // The result follows the server channel order, not the order of ids. A duplicated id
            // adds the same channel twice.
            for (int i = 0; i < ids.length; i++) {
                if (channel.getId() == ids[i]) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    /**
     * getChannels method - get all channels of pointed payment types
     *
     * @param paymentType type of payment ,which are need
     * @return List of channels with pointed payment types
     */
    public List<Channel> getChannels(PaymentType[] paymentType) {

        List<Channel> channels = new ArrayList<>();

        for (Channel channel : AppSDK.getInstance().getDataManager().getPaymentModel().getChannels()) {
            // A duplicated payment type adds its channels twice.
            for (int i = 0; i < paymentType.length; i++) {
                if (channel.getPaymentType() == paymentType[i]) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    /**
     * getChannels method - get channels filtered by offline flag
     *
     * @param offline if true return offline channels, otherwise online channels
     * @return List of filtered channels
     */
    public List<Channel> getChannels(boolean offline) {

        List<Channel> channels = new ArrayList<>();

        for (Channel channel : AppSDK.getInstance().getDataManager().getPaymentModel().getChannels()) {
            // This compares the flag directly, so true returns offline channels only.
            if (channel.is_offline == offline) {
                channels.add(channel);
            }
        }

        return channels;
    }

    /**
     * @return application language code - format e.g. en, pl
     */
    public String getApplicationLanguage() {

        return AppSDK.getInstance().getPreferencesManager().getApplicationLanguage();
    }

    /**
     * getLanguages method - return list of supported languages (Polish and English)
     *
     * @return list of supported languages
     */
    public List<Language> getLanguages()
            throws NoConnectionException, PaymentOperationException {

        List<Language> languageList = new ArrayList<>();

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<List<Language>> getLanguageListResponse = getLanguageListResponse();

        if (getLanguageListResponse.isSuccessful()) {
            initLanguageList(getLanguageListResponse.body(), languageList);
        } else {
            handleErrorCode(getLanguageListResponse);
        }
        return languageList;
    }


    /**
     * getCurrencies method - return all currencies which  is supported by service
     *
     * @return list of full currencies informations which application support
     */
    public List<Currency> getCurrencies() throws NoConnectionException, PaymentOperationException {
        List<Currency> currencies = new ArrayList<>();
        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<List<Currency>> getCurrenciesResponse = DotPayInvoker.getInstance().getCurrencies();
        if (getCurrenciesResponse.isSuccessful()) {
            Currency plnCurrency = null;
            for (Currency currency : getCurrenciesResponse.body()) {
                if (currency.getCurrency().equalsIgnoreCase("PLN")) {
                    plnCurrency = new Currency();
                    plnCurrency.setCurrency("PLN");
                } else {
                    currencies.add(currency);
                }
            }
            // The local PLN entry is moved to index 0, so the returned list always has PLN first
            // and the server's other currencies after it in their server order. Only the code
            // "PLN" is set on that entry; the other fields the server sent for PLN are dropped.
            currencies.add(0, plnCurrency);
        } else {
            handleErrorCode(getCurrenciesResponse);
        }
        return currencies;

    }

    /**
     * setApplicationLanguage method - set current Application language
     *
     * @param language pointed language code to set
     */
    public void setApplicationLanguage(String language) {

        AppSDK.getInstance().getPreferencesManager().setApplicationLanguage(language);
    }

    /**
     * @return application version name
     */
    public String getApplicationVersion() {

        return AppSDK.getInstance().getPreferencesManager().getApplicationVersion();
    }

    /**
     * setApplicationVersion method - set current application version name
     *
     * @param applicationVersionName parameter, which is current application version name
     */
    public void setApplicationVersion(String applicationVersionName) {

        AppSDK.getInstance().getPreferencesManager().setApplicationVersion(applicationVersionName);
    }

    /**
     * Set state of possibilities to use one click payment
     *
     * @param enable State of auto pay option
     */
    public void setOneClickEnabled(boolean enable) {
        AppSDK.getInstance().getPreferencesManager().setOneClickEnabled(enable);
    }

    /**
     * Get auto payment option state
     *
     * @return Auto payment option state
     */
    public boolean isOneClickEnabled() {
        return AppSDK.getInstance().getPreferencesManager().getOneClickEnabled();
    }

    /**
     * @return true if one click data is available, otherwise - return false
     */
    public boolean isOneClickDataAvailable() {
        return AppSDK.getInstance().getPreferencesManager().isOneClickDataAvailable();
    }

    /**
     * setDefaultPaymentCard method - set default payment card
     *
     * @param cardId String id of card which  is valid
     */
    public void setDefaultPaymentCard(String cardId) {

        AppSDK.getInstance().getPreferencesManager().setDefaultPaymentCard(cardId);
    }

    /**
     * getDefaultPaymentCard method - get default payment card
     *
     * @return default payment card information
     */
    public PaymentCardInfo getDefaultPaymentCard() throws NotFoundDefaultPaymentCardException {

        String paymentCardId = AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard();

        // An empty or null id throws. A non-empty id that is not in the database gives whatever
        // the mapper returns for null.
        if (StringHelper.isNullOrEmpty(paymentCardId)) {
            throw new NotFoundDefaultPaymentCardException();
        }
        return CreditCardInfoDataMapper.transform(getCreditCardInfo(paymentCardId));
    }


    /**
     * onEventMainThread method - callback method, which take result from PaymentProcess and set proper action
     *
     * @param resultEvent result event from payment process
     */
    public void onEventMainThread(ResultEvent resultEvent) {

        // Events of any other ResultEvent type are ignored.
        if (resultEvent instanceof PaymentEndedEventArgs) {
            onPaymentResultEvent((PaymentEndedEventArgs) resultEvent);
        } else if (resultEvent instanceof CardRegistrationEvent) {
            onCardRegistrationEvent((CardRegistrationEvent) resultEvent);
        } else if (resultEvent instanceof PaymentCardAvailabilityEvent) {
            onPaymentCardValidationEvent((PaymentCardAvailabilityEvent) resultEvent);
        }

    }

    /**
     * getConvertedCreditCardList method - get credit card list and  converted to PaymentCardInfo collection wit the same elements
     *
     * @param creditCardInfoList collection of PaymentCardInfo
     * @throws SQLException
     */
    private void getConvertedCreditCardList(List<PaymentCardInfo> creditCardInfoList)
            throws SQLException {

        List<CreditCardInfo> creditCardInfos = AppSDK.getInstance().
                getDBHelper().getCreditCardInfoList(DBHelper.CardState.ACTIVE);

        // Only cards in ACTIVE state are returned.
        if (!creditCardInfos.isEmpty())
            for (CreditCardInfo creditCardInfo : creditCardInfos)
                creditCardInfoList.add(convertToCreditCard(creditCardInfo));
    }

    /**
     * getCreditCardInfo method - get CreditCardInfo by pointed id
     *
     * @param cardId String Id card
     * @return found creditCardInfo
     */
    private CreditCardInfo getCreditCardInfo(String cardId) {

        CreditCardInfo creditCardInfo = null;
        try {
            creditCardInfo = AppSDK.getInstance().getDBHelper().getCreditCardInfo(cardId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return creditCardInfo;
    }

    /**
     * convertToCreditCard method - convert CreditCardInfo object to PaymentCardInfo
     *
     * @param creditCardInfo CreditCard object which is need to converte
     * @return converted object from CreditCardInfo to PaymentCardInfo
     */
    private PaymentCardInfo convertToCreditCard(CreditCardInfo creditCardInfo) {

        return CreditCardInfoDataMapper.transform(creditCardInfo);
    }

    /**
     * onPaymentCardValidationEvent method - method checks validations payment card and launches proper view
     *
     * @param paymentCardAvailabilityEvent event object with information about payment card availability
     */
    private void onPaymentCardValidationEvent(PaymentCardAvailabilityEvent paymentCardAvailabilityEvent) {

        // When the remembered card is still available, the payment form opens directly. Otherwise
        // the user picks a channel.
        if (paymentCardAvailabilityEvent.isCreditCardAvailable()) {
            setPaymentProcessView();
        } else {
            setChannelView();
        }
    }

    /**
     * setPaymentProcessView  method take care about setting right payment view for Payment process
     */
    private void setPaymentProcessView() {

        Intent intent = new Intent(this.context, PaymentActivity.class);
        context.startActivity(intent);
        AnimationHelper.startAnimatedActivity(this.context, AnimationHelper.AnimationDirection.RIGHT_LEFT);
    }


    /**
     * setChannelView  method take care about setting right view for Payment process and launch it
     */
    private void setChannelView() {

        // A class registered through registerCustomChannelComponent replaces the built-in channel
        // list.
        Class<?> customPaymentMethodsView = AppSDK.getInstance().getDataManager().getPaymentModel().getChannelClass();

        if (customPaymentMethodsView == null) {
            Intent intent = new Intent(this.context, PaymentMethodsActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(this.context, customPaymentMethodsView);
            context.startActivity(intent);
        }
    }


    /**
     * onCardRegistrationEvent method - take result of process card registration and inform  about it implement external class
     *
     * @param cardRegistrationEvent event object with result of process card registration
     */
    private void onCardRegistrationEvent(CardRegistrationEvent cardRegistrationEvent) {

        // cardRegisteredCallback must have been set by registerPaymentCard before a registration
        // event arrives, otherwise this throws NullPointerException.
        switch (cardRegistrationEvent.getCardRegistrationResultType()) {
            case OK:
                /*
                 * send positive registration callback for user which save credit card info for sender
                 */
                Log.d(TAG, "onCardRegistrationEvent: ok");
                cardRegisteredCallback.onSuccess(cardRegistrationEvent.getPaymentCardInfo());
                break;
            case ERROR:
                /*
                 * send negative registration callback for user which save error code for sender
                 */
                Log.d(TAG, "onCardRegistrationEvent: ERROR");
                cardRegisteredCallback.onFailure(cardRegistrationEvent.getErrorCode());
                break;

            default:
                break;
        }
    }

    /**
     * onPaymentResultEvent method - onPaymentResultEvent method take result of process operations and send  information about it external class
     *
     * @param paymentEndedEventArgs event object with result payment process
     */
    private void onPaymentResultEvent(PaymentEndedEventArgs paymentEndedEventArgs) {

        Log.d(TAG, "onPaymentResultEvent: ");

        String messageResult = "";

        // OK returns right after the success callback. Every other listed type falls through to
        // onPaymentFailure. An unlisted type returns without calling either callback. Both
        // callbacks require setPaymentManagerCallback to have been called.
        switch (paymentEndedEventArgs.getErrorResult().getProcessResultType()) {
            case OK:
                // messageResult only builds the log text. It has no effect on the callbacks.
                L.i(messageResult += " OK");
                paymentManagerCallback.onPaymentSuccess(paymentEndedEventArgs);
                return;
            case UNKNOWN_ERROR:
                L.i(messageResult += "UNKNOWN_ERROR payment manager");
                break;
            case CONNECTION_ERROR:
                messageResult += "CONNECTION_ERROR";
                L.i(messageResult);
                break;
            case APPLICATION_ERROR:
                messageResult += "APPLICATION_ERROR";
                L.i(messageResult);
                break;
            case AUTHENTICATION_ERROR:
                messageResult += "AUTHENTICATION_ERROR";
                L.i(messageResult);
                break;
            case UNKNOWN_ACCOUNT:
                messageResult += "UNKNOWN_ACCOUNT";
                L.i(messageResult);
                break;
            case UNKNOWN_CURRENCY:
                messageResult += "UNKNOWN_CURRENCY";
                L.i(messageResult);
                break;
            case OPERATION_NOT_FOUND:
                messageResult += "OPERATION_NOT_FOUND";
                L.i(messageResult);
                break;
            case REQUIRED_PARAMETERS_NOT_PRESENT:
                messageResult += "REQUIRED_PARAMETERS_NOT_PRESENT";
                L.i(messageResult);
                break;
            case PAYMENT_API_EXPIRED:
                messageResult += "PAYMENT_API_EXPIRED";
                L.i(messageResult);
                break;
            case CANCELED:
                messageResult += "CANCELED";
                L.i(messageResult);
                break;
            default:
                return;
        }
        paymentManagerCallback.onPaymentFailure(paymentEndedEventArgs);
    }

    /**
     * initialize method - initialize PaymentManager and set out payment process on proper view
     *
     * @param context            Activity, which run this method
     * @param paymentInformation model with initial payment informations
     */
    public void initialize(final Activity context, PaymentInformation paymentInformation) {

        // The activity is kept in a field because the event handlers and view launchers started
        // later use it. It stays set until the next initialize or one-click call.
        this.context = context;
        //initialize payment model for process operations
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        paymentModel.setLanguage(AppSDK.getInstance().getPreferencesManager().getApplicationLanguage());
        paymentModel.setRecipientId(paymentInformation.getMerchantId());
        AppSDK.getInstance().getPreferencesManager().setMerchant_Id(paymentInformation.getMerchantId());
        paymentModel.setAmount(paymentInformation.getAmount());
        paymentModel.setCurrency(paymentInformation.getCurrency());
        paymentModel.setDescription(paymentInformation.getDescription());

        Map<String, String> senderInformations = paymentInformation.getSenderInformation();
        paymentModel.setSenderInformation(senderInformations);

        // Recipient name and email fields are set only when sender information has entries. With
        // an empty map they keep whatever the shared model held from earlier. A null map throws
        // NullPointerException at size().
        if (senderInformations.size() != 0) {
            paymentModel.setRecipientName(senderInformations.get("firstname"));
            paymentModel.setRecipientLatName(senderInformations.get("lastname"));
            paymentModel.setRecipientEmail(senderInformations.get("email"));
        }

        paymentModel.setAdditionalInformation(paymentInformation.getAdditionalInformation());
        paymentModel.setUrlc(paymentInformation.getUrlc());

        // setInitialStep must run before initializeChannels, because launchAppropriateView reads
        // the step it sets.
        setInitialStep(paymentInformation.getCurrency());

        // The customer id is created once and kept in preferences, so every later payment reuses
        // the same value that the server uses to link stored cards.
        if (AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id().isEmpty()) {
            AppSDK.getInstance().getPreferencesManager().add_credit_card_customer_id(UUIDHelper.generateCreditCardCustomerId());
        }

        //get from shared preferences credit card customer id
        paymentModel.setCredit_card_customer_id(AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id());

        AppSDK.getInstance().getDataManager().setPaymentModel(paymentModel);
        // A null control gets a generated number. A caller-supplied control, including an empty
        // one, is used as given.
        setControl(paymentInformation.getControl(), paymentModel);
        // Channels are fetched last so that the request uses the language, amount, currency,
        // customer id and additional information stored above.
        initializeChannels();

    }


    /**
     * initPaymentModel method - initialize PaymentManager and set out payment process on proper view
     *
     * @param context            Activity, which run this method
     * @param paymentInformation model with initial payment information
     */
    private void initPaymentModel(final Activity context, PaymentInformation paymentInformation) {

        this.context = context;
        //initialize payment model for process operations
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        paymentModel.setLanguage(AppSDK.getInstance().getPreferencesManager().getApplicationLanguage());
        paymentModel.setRecipientId(paymentInformation.getMerchantId());
        AppSDK.getInstance().getPreferencesManager().setMerchant_Id(paymentInformation.getMerchantId());
        paymentModel.setAmount(paymentInformation.getAmount());
        paymentModel.setCurrency(paymentInformation.getCurrency());
        paymentModel.setDescription(paymentInformation.getDescription());

        Map<String, String> senderInformations = paymentInformation.getSenderInformation();
        paymentModel.setSenderInformation(senderInformations);

        if (senderInformations.size() != 0) {
            paymentModel.setRecipientName(senderInformations.get("firstname"));
            paymentModel.setRecipientLatName(senderInformations.get("lastname"));
            paymentModel.setRecipientEmail(senderInformations.get("email"));
        }

        paymentModel.setAdditionalInformation(paymentInformation.getAdditionalInformation());
        paymentModel.setUrlc(paymentInformation.getUrlc());

        setInitialStep(paymentInformation.getCurrency());

        if (AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id().isEmpty()) {
            AppSDK.getInstance().getPreferencesManager().add_credit_card_customer_id(UUIDHelper.generateCreditCardCustomerId());
        }

        // Unlike initialize, this version fetches no channels and opens no view. oneClickPayment
        // drives the rest itself.
        setControl(paymentInformation.getControl(), paymentModel);
        //get from shared preferences credit card customer id
        paymentModel.setCredit_card_customer_id(AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id());

        AppSDK.getInstance().getDataManager().setPaymentModel(paymentModel);
    }

    /**
     * setControl method - set transactions control number,  which represent each payment transaction process.
     * Control number is generated for whole transaction life time
     *
     * @param control       control number incoming from integrator during initialization
     * @param paymentModel  model with loaded and setted data, which are later use
     */
    private void setControl(String control, PaymentModel paymentModel) {

        // The generated control number is kept on the shared model for the rest of the
        // transaction.
        paymentModel.setControl(control == null ? UUIDHelper.generateControlNumber() : control);
        AppSDK.getInstance().getDataManager().setPaymentModel(paymentModel);
    }

    /**
     * setInitialStep method - check future transaction process step  from actual  selected  channels
     *
     * @param currency String represent currency for transaction
     */
    private void setInitialStep(String currency) {

        String lastMethodId = AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId();
        String lastLanguage = AppSDK.getInstance().getPreferencesManager().getLastSelectedChannelLanguage();
        String currentLanguage = AppSDK.getInstance().getPreferencesManager().getApplicationLanguage();
        String previousCurrency = AppSDK.getInstance().getPreferencesManager().getCurrency();
        boolean isMerchantNew = AppSDK.getInstance().getPreferencesManager().isNewMerchant();
        String currentVersionName = AppSDK.getInstance().getPreferencesManager().getApplicationVersion();
        String previousVersionName = AppSDK.getInstance().getPreferencesManager().getVersion();

        // An empty id means no method has been remembered, so the flow always starts at the
        // channel list. This method reads the previous language, version and currency before it
        // writes the current ones at the end. Reversing that order would make every comparison
        // match.
        if (!lastMethodId.equalsIgnoreCase("")) {
            if (lastLanguage.equalsIgnoreCase(currentLanguage)
                    && currentVersionName.equalsIgnoreCase(previousVersionName)
                    && currency.equalsIgnoreCase(previousCurrency)&!isMerchantNew) {
                AppSDK.getInstance().setCurrentDotPayStep(AppSDK.DotPayStep.PAYMENT_FORM_VIEW);
            } else {

                // When the context has changed, the remembered method type and id are cleared so
                // that setLastSelectedPaymentMethod and getLastSelectedChannel cannot restore a
                // method chosen under the old language, version, currency or merchant.
                AppSDK.getInstance().getPreferencesManager().removeMethodType();
                AppSDK.getInstance().getPreferencesManager().setLastSelectedPaymentMethodId("");
                AppSDK.getInstance().setCurrentDotPayStep(AppSDK.DotPayStep.CHANNEL_VIEW);
                AppSDK.getInstance().getPreferencesManager().setNewMerchant(false);
            }
        } else {
            AppSDK.getInstance().setCurrentDotPayStep(AppSDK.DotPayStep.CHANNEL_VIEW);
            AppSDK.getInstance().getPreferencesManager().setNewMerchant(false);
        }
        // These three values are stored on every initialization, whatever branch ran above, so the
        // next call compares against this call's language, version and currency.
        AppSDK.getInstance().getPreferencesManager().setVersion(currentVersionName);
        AppSDK.getInstance().getPreferencesManager().setLastSelectedChannelLanguage(currentLanguage);
        AppSDK.getInstance().getPreferencesManager().setCurrency(currency);
    }

    /**
     * getPaymentMethodWithLatestDate method - choose from available payment methods that which of them has the newest registration date
     *
     * @return payment method which has the newest registration data
     */
    private PaymentMethod getPaymentMethodWithLatestDate() {

        List<PaymentMethod> paymentMethods = loadFavoriteMethodsType();
        sortList(paymentMethods);

        // The list is sorted in ascending order, so the last element is the newest. An empty list
        // gives null.
        if (!paymentMethods.isEmpty()) return paymentMethods.get(paymentMethods.size() - 1);
        else return null;
    }


    /**
     * sortList method - sort paymentMethods in ascending order by registration date
     *
     * @param paymentMethods list,which is need to sort
     */
    private void sortList(List<PaymentMethod> paymentMethods) {

        Collections.sort(paymentMethods, DateHelper.METHOD_PAYMENTS_COMPARATOR);
    }


    /**
     * getAplicationLanguage method
     *
     * @return language which  value is from the user in the moment of using application
     */
    private String getAplicationLanguage() {

        String selectedLanguage = AppSDK.getInstance().getPreferencesManager().getApplicationLanguage();
        // This has a side effect: the current language is recorded as the last channel language.
        AppSDK.getInstance().getPreferencesManager().setLastSelectedChannelLanguage(selectedLanguage);
        return AppSDK.getInstance().getPreferencesManager().getApplicationLanguage();
    }

    /**
     * initRegistrationCardData method - initialize model with registration card and store informations from sender,
     * this method is called during card registration
     *
     * @param merchantId      sender id
     * @param currency        currency used during payment
     * @param languageCode    language code
     * @param paymentCardData card data (pan, cvv) from user
     */
    private void initRegistrationCardData(Activity activity, String merchantId, String email, String currency, String languageCode, PaymentCardData paymentCardData) {

        Intent intent = new Intent(activity, WebViewProxyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("paymentCardData", paymentCardData);
        bundle.putString("merchant_id", merchantId);
        bundle.putString("currency", currency);
        bundle.putString("language", languageCode);
        bundle.putString("email", email);
        // The receiving activity tells registration apart from one-click payment by process_type
        // 2.
        bundle.putInt("process_type", WebViewProxyActivity.REGISTRATION_TYPE);
        intent.putExtra("paymentData", bundle);
        activity.startActivity(intent);
    }

    /**
     * initWebProxyActivity method - start animated transition for the web proxy activity
     */
    private void initWebProxyActivity(Activity activity) {

        AnimationHelper.startAnimatedActivity(activity, AnimationHelper.AnimationDirection.LEFT_RIGHT);
    }

    /**
     * validateAndPay method - start SyncService, which validates last selected payment card and pays with it
     */
    private void validateAndPay() {
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();

        Intent intent = new Intent(context, SyncService.class);
        // The method id of the current payment method is the card id, and SYNC_TYPE 4 asks the
        // service to validate and then pay.
        intent.putExtra("credit_card_id", paymentModel.getPaymentMethod().getMethodId());
        intent.putExtra("amount", paymentModel.getStringAmount());
        intent.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.CHECK_CREDIT_CARD_AVAILABILITY);
        context.startService(intent);
    }

    /**
     * payWithCard method - start payment with stored payment card
     *
     * @param activity current active activity
     */
    private void payWithCard(Activity activity) {
        // The one-click flag is set before the proxy activity starts, so that activity can tell
        // this flow apart from card registration.
        AppSDK.getInstance().getPreferencesManager().setOneClickProcess(true);
        Intent intent = new Intent(activity, WebViewProxyActivity.class);
        Bundle bundle = new Bundle();
        // process_type 1 is the stored-card payment. Card registration uses 2 with the same
        // "paymentData" bundle key.
        bundle.putInt("process_type", WebViewProxyActivity.ONE_CLICK_TYPE);
        intent.putExtra("paymentData", bundle);
        activity.startActivity(intent);
    }

    /**
     * removeLastSelectedPaymentMethodID method - remove last selected payment method when credit card is removed and
     * last selected informations are refer to this removed credit card
     *
     * @param cardId id of removed card
     */
    private void removeLastSelectedPaymentMethodID(String cardId) {

        // This check ignores case. Only the remembered id that matches the removed card is
        // replaced.
        if (AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId().equalsIgnoreCase(cardId)) {
            AppSDK.getInstance().getPreferencesManager().removePaymentMethodId();
            AppSDK.getInstance().getPreferencesManager().setLastSelectedMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
            // The removed card was the remembered method, so the remembered method becomes the
            // channel with id 248. This is the same id used in initPaymentModelWithChannel and
            // initialPaymentForm.
            AppSDK.getInstance().getPreferencesManager().setLastSelectedPaymentMethodId(Integer.toString(PaymentCardInfo.CARD_CHANNEL_ID));
        }
    }


    /**
     * removeDefaultCard method - remove deafult card
     *
     * @param cardId id card to remove
     */
    private void removeDefaultCard(String cardId) {

        // Compared ignoring case, and cardId must not be null.
        if (cardId.equalsIgnoreCase(AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard())) {
            AppSDK.getInstance().getPreferencesManager().removeDefaultPaymentCard();
        }
    }

    /**
     * updateLastSelectedChannel method - update last date selected channel
     *
     * @param paymentMethod selected payment method
     */
    private void updateLastSelectedChannel(PaymentMethod paymentMethod) {
        try {
            // The selection time is stored as the registration date, which moves this channel to
            // the newest position in getPaymentMethodWithLatestDate.
            paymentMethod.setRegistrationDate(DateHelper.generateDate());
            AppSDK.getInstance().getDBHelper().updateChannel((Channel) paymentMethod);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * updateLastSelectedCreditCardInfo method - update data about selected credit card
     *
     * @param paymentMethod selected payment method
     */
    private void updateLastSelectedCreditCardInfo(PaymentMethod paymentMethod) {
        PaymentCardInfo paymentCardInfo;
        try {
            // The cast requires the method to be a PaymentCardInfo. The stored date and the
            // in-memory date come from two separate generateDate calls.
            paymentCardInfo = (PaymentCardInfo) paymentMethod;
            paymentMethod.setRegistrationDate(DateHelper.generateDate());
            AppSDK.getInstance().getDBHelper().updateCreditCardInfo(paymentCardInfo.getPaymentCardId(), DateHelper.generateDate());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * storeLastSelectedMethodIdAndType method - update property method type and id
     *
     * @param paymentMethod selected payment method
     */
    private void storeLastSelectedMethodIdAndType(PaymentMethod paymentMethod) {

        AppSDK.getInstance().getPreferencesManager().setLastSelectedMethodType(paymentMethod.getPaymentMethodType());
        AppSDK.getInstance().getPreferencesManager().setLastSelectedPaymentMethodId(paymentMethod.getMethodId());
    }

    /**
     * handleErrorCode method - check if response includes error and throw it as PaymentOperationException
     *
     * @param response
     */
    private void handleErrorCode(Response<?> response) throws PaymentOperationException {

        // If the error cannot be parsed, nothing is thrown, so callers return their default value:
        // an empty list or null.
        APIError apiError = ErrorUtils.parseError(response);

        if (apiError != null) {
            throw new PaymentOperationException(apiError.getDetail(), String.valueOf(apiError.getErrorCode()));
        }
    }

    /**
     * setLastSelectedChannel method - update data last selected payment method
     *
     * @param paymentModel data model with loaded and setted data, which are later use
     */
    private void setLastSelectedChannel(PaymentModel paymentModel) {

        if (Configuration.isRememberLastSelectedChannel()) {
            setLastSelectedPaymentMethod(paymentModel);
        }
    }

    /**
     * setLastSelectedPaymentMethod method - update data about last selected payment method type: Credit Card Info or Bank transfer
     *
     * @param paymentModel data model with loaded and setted data, which are later use
     */
    private void setLastSelectedPaymentMethod(PaymentModel paymentModel) {
        PaymentMethod.PaymentMethodType paymentMethodType = AppSDK.getInstance().getPreferencesManager().getLastSelectedMethodType();
        if (paymentMethodType != null) {
            switch (paymentMethodType) {
                case CHANNEL:
                    // The stored id is parsed as an int for channels and passed as a string for
                    // cards, so a CHANNEL type with a non-numeric id throws NumberFormatException
                    // here.
                    paymentModel.setChannel(Integer.parseInt(AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId()));
                    break;
                case CARD:
                    setLastSelectedCreditCardInfo(AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId(), paymentModel);
                    break;
            }
        }
    }

    /**
     * deleteRelatedOperation method - delete operation from OperationRelatedInfo table
     *
     * @param paymentResult transaction result model
     */
    public void deleteRelatedOperation(PaymentResult paymentResult) {

        try {
            AppSDK.getInstance().getDBHelper().deletePaymentResult(paymentResult);
        } catch (SQLException e) {
            L.d("Sql error - >: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * getTransactionStatus method - check transaction status
     *
     * @return transaction operation result
     */
    public PaymentResult getTransactionStatus(PaymentResult paymentResult)
            throws NoConnectionException, PaymentOperationException {

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<PaymentResult> paymentResultResponse = DotPayInvoker.getInstance()
                .checkTransactionResult(paymentResult.getRecipientId(),
                        paymentResult.getToken(),
                        paymentResult.getNumber(),
                        paymentResult.getPaymentLanguage());

        // A request that could not reach the server gives no response.
        if (paymentResultResponse == null) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        PaymentResult paymentResultLoaded = null;

        // On failure without a parsable error the method returns null instead of throwing.
        if (paymentResultResponse.isSuccessful()) {
            paymentResultLoaded = paymentResultResponse.body();
        } else {
            handleErrorCode(paymentResultResponse);
        }

        return paymentResultLoaded;
    }

    /**
     * getChannels method - get merchant information with payment channels and store it in the payment model
     *
     * @param recipientId
     * @param amount
     * @param currency
     * @return MerchantInformation with payment card and channel informations
     */
    public MerchantInformation getChannels(String recipientId, String amount, String currency)
            throws NoConnectionException, PaymentOperationException {

        // The application language from preferences is sent, not the language stored in the model.
        String applicationLanguage = getInstance().getApplicationLanguage();

        MerchantInformation merchantInformation = null;
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<MerchantInformation> getPaymentChannelResponse = DotPayInvoker.getInstance()
                .getChannels(recipientId, amount, currency, applicationLanguage,
                        paymentModel.getCredit_card_customer_id(), paymentModel.getAdditionalInformation());

        if (getPaymentChannelResponse.isSuccessful()) {

            merchantInformation = getPaymentChannelResponse.body();
            if (merchantInformation != null) {
                paymentModel.setChannels(merchantInformation.getChannels());
                paymentModel.setPaymentDetails(merchantInformation.getPaymentDetails());
                paymentModel.setForms(merchantInformation.getForms());

                // Unlike initializeChannels, this remembers the channel by id even when
                // Configuration does not remember the last channel.
                getLastSelectedChannel(paymentModel);
                AppSDK.getInstance().getDataManager().setPaymentModel(paymentModel);
            }
        } else {
            handleErrorCode(getPaymentChannelResponse);
        }

        return merchantInformation;
    }

    /**
     * getChannels method - get incoming internal payment channels
     *
     * @param recipientId            recipientId
     * @param amount                 amount
     * @param currency               currency
     * @param language               language
     * @param creditCardCustomerId   special label for creditCard
     * @param additionalInformations additional parameters
     * @return MerchantInformation with internal payment channels list
     * @throws NoConnectionException
     * @throws PaymentOperationException
     */
    public MerchantInformation getChannels(String recipientId, String amount, String currency,
                                           String language, String creditCardCustomerId, Map<String, String> additionalInformations)
            throws NoConnectionException, PaymentOperationException {

        MerchantInformation merchantInformation = null;

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<MerchantInformation> getPaymentChannelResponse = DotPayInvoker.getInstance()
                .getChannels(recipientId, amount, currency, language, creditCardCustomerId, additionalInformations);

        if (getPaymentChannelResponse.isSuccessful()) {
            merchantInformation = getPaymentChannelResponse.body();
        } else {
            // The value returned here is not used. The error itself is handled by handleErrorCode.
            getPaymentChannelResponse.errorBody();
            handleErrorCode(getPaymentChannelResponse);
        }

        return merchantInformation;
    }

    /**
     * initializeChannels method - get and load channel list for model
     */
    private void initializeChannels() {

        String applicationLanguage = getInstance().getApplicationLanguage();
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        // The amount is sent as Double.toString text, for example 12.5 becomes "12.5" and 10
        // becomes "10.0".
        String amount = Double.toString(paymentModel.getAmount());

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            // When there is no network, failure is reported as a posted result event instead of an
            // exception, because initialize returns before the asynchronous request would run. The
            // event reaches onPaymentFailure through onEventMainThread.
            EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                    new ProcessResult(ProcessResult.CONNECTION_ERROR,
                            context.getString(R.string.dpsdk_error_connection_message))));
            return;
        }

        Call<MerchantInformation> call = DotPayInvoker.getInstance().getInternalChannels(paymentModel.getRecipientId(), amount,
                paymentModel.getCurrency(), applicationLanguage, paymentModel.getCredit_card_customer_id(),
                paymentModel.getAdditionalInformation());

        // The request is asynchronous. The view is launched only from onResponse, and only when
        // the body is not null, so initialize returns before any activity starts. With a null
        // body, or an error that cannot be parsed, no view is opened and no event is posted. A
        // transport failure is posted as a connection error, as when there is no network.
        call.enqueue(new Callback<MerchantInformation>() {

            @Override
            public void onResponse(Call<MerchantInformation> call, Response<MerchantInformation> response) {
                if (response.isSuccessful()) {

                    MerchantInformation merchantInformation = response.body();
                    if (merchantInformation != null) {
                        paymentModel.setChannels(merchantInformation.getChannels());
                        paymentModel.setPaymentDetails(merchantInformation.getPaymentDetails());
                        paymentModel.setForms(merchantInformation.getForms());

                        setLastSelectedChannel(paymentModel);

                        AppSDK.getInstance().getDataManager().setPaymentModel(paymentModel);

                        // Countries are appended to the list held by the model after it has been
                        // stored. Repeated initialization on the same model can therefore add the
                        // same countries again.
                        for (Country country : merchantInformation.getCountries()) {
                            paymentModel.getCountries().add(country);
                        }
                        launchAppropriateView();
                    }
                } else {
                    APIError apiError = ErrorUtils.parseError(response);
                    if (apiError != null) {
                        EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                                new ProcessResult(String.valueOf(apiError.getErrorCode()), apiError.getDetail())));
                    }
                }
            }

            @Override
            public void onFailure(Call<MerchantInformation> call, Throwable t) {
                EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                        new ProcessResult(ProcessResult.CONNECTION_ERROR,
                                context.getString(R.string.dpsdk_error_connection_message))));
            }
        });
    }

    /**
     * launchAppropriateView method - launch payment form for remembered payment method or channel view otherwise
     */
    private void launchAppropriateView() {
        if (Configuration.isRememberLastSelectedChannel()) {
            // Only PAYMENT_FORM_VIEW with a known method type skips the channel list.
            // CHANNEL_VIEW, and PAYMENT_FORM_VIEW without a usable method, both fall through to
            // setChannelView. Any other step returns without opening any view.
            switch (AppSDK.getInstance().getCurrentDotPayStep()) {
                case CHANNEL_VIEW:
                    break;
                case PAYMENT_FORM_VIEW: {
                    PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
                    // The payment method is set by setLastSelectedPaymentMethod only for
                    // remembered cards. A remembered channel needs the model to supply a method
                    // that carries the CHANNEL type.
                    if (paymentModel.getPaymentMethod() != null
                            && paymentModel.getPaymentMethod().getPaymentMethodType() != null) {
                        PaymentMethod.PaymentMethodType paymentMethodType = paymentModel.getPaymentMethod().getPaymentMethodType();
                        switch (paymentMethodType) {
                            case CARD:
                                // A remembered card is not shown directly. It is first checked by
                                // SyncService, and that check decides the next view through a
                                // PaymentCardAvailabilityEvent.
                                validateAndPay();
                                return;
                            case CHANNEL:
                                setPaymentProcessView();
                                return;
                            default:
                                return;
                        }
                    }
                    break;
                }
                default:
                    return;
            }
        }
        setChannelView();
    }

    /**
     * showCvvDialog method - show dialog, which reads CVV of the default payment card
     *
     * @param activity current active activity
     */
    private void showCvvDialog(final Activity activity) {

        CreditCardInfo creditCardInfo = getCreditCardInfo(AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard());

        // getCreditCardInfo returns null when the database lookup fails. That would throw
        // NullPointerException at getMaskedNumber.
        DialogFactory.createCustomCVVDialog(activity, creditCardInfo.getMaskedNumber(), mOnReadCvvValue);
    }

    /**
     * Listener implementation for read cvv value from EditText during oneClick payemt process
     */
    OnReadCvvValue mOnReadCvvValue = new OnReadCvvValue() {
        @Override
        public void getCvv(Activity activity, EditText cvvEditText, Dialog dialog) {
            // Only three or four digits pass this check, for example "123" or "1234" but not
            // "12a". If the check fails, the dialog stays open and nothing is paid.
            if (ValidatorHelper.isInputValidate(activity, cvvEditText, "^\\d{3,4}$")) {
                // The CVV is stored in the additional information map before payWithCard, so it is
                // sent with the one-click request.
                addCVV(AppSDK.getInstance().getDataManager().getPaymentModel(),
                        cvvEditText.getText().toString());
                KeyboardHelper.hideSoftKeyboard(activity, cvvEditText);
                payWithCard(activity);
                dialog.dismiss();
            }
        }
    };

    /**
     * checkOperationTokenResult method - check if payment operation token  is available
     *
     * @param recipientID transaction id
     * @param amount      transaction amount
     * @param currency    transaction currency
     * @param control     transaction control number
     * @param channel     payment channel id
     * @return OperationTokenResult
     * @throws NoConnectionException
     * @throws PaymentOperationException
     */
    public OperationTokenResult checkOperationTokenResult(String recipientID,
                                                          String amount,
                                                          String currency,
                                                          String control,
                                                          String channel
    )
            throws NoConnectionException, PaymentOperationException {

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<OperationTokenResult> response = DotPayInvoker.getInstance()
                .checkOperationToken(recipientID, amount, currency, control, channel);

        OperationTokenResult operationTokenResult = null;

        if (response.isSuccessful()) {
            operationTokenResult = response.body();
        } else {
            handleErrorCode(response);
        }
        return operationTokenResult;
    }

    /**
     * loadTransactionList method - load transaction history from database which is previously stored
     *
     * @return last stored transactions
     */
    public List<PaymentResult> loadTransactionList() {
        List<PaymentResult> paymentResults = new ArrayList<>();

        // Stored results are read only when Configuration enables it. Otherwise the list is always
        // empty.
        if (Configuration.isLoadTransactionResultsMethod()) {
            try {
                paymentResults = AppSDK.getInstance().getDBHelper().getPaymentResult();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return paymentResults;
    }

    /**
     * getTransactionStatus method - check the transaction  event from backend and return result
     *
     * @param recipientId recipient id
     * @param token       transaction token
     * @param number      transaction operation number
     * @param language    language
     * @return PaymentResult with last operations informations
     * @throws NoConnectionException
     * @throws PaymentOperationException
     */
    public PaymentResult getTransactionStatus(String recipientId, String token, String number, String language) throws NoConnectionException, PaymentOperationException {

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        Response<PaymentResult> paymentResultResponse = DotPayInvoker.getInstance()
                .checkTransactionResult(recipientId, token, number, language);

        // A request that could not reach the server gives no response.
        if (paymentResultResponse == null) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        PaymentResult paymentResultLoaded = null;

        if (paymentResultResponse.isSuccessful()) {
            paymentResultLoaded = paymentResultResponse.body();
        } else {
            handleErrorCode(paymentResultResponse);
        }

        return paymentResultLoaded;
    }

    /**
     * setLastSelectedCreditCardInfo method - setLastSelectedCreditCardInfo store credit card info as selected
     *
     * @param creditCardId id card
     * @param paymentModel data model with loaded and setted data, which are later use
     */
    private void setLastSelectedCreditCardInfo(String creditCardId, PaymentModel paymentModel) {
        CreditCardInfo creditCardInfo;

        try {
            creditCardInfo = AppSDK.getInstance().getDBHelper().getCreditCardInfo(creditCardId);
            PaymentCardInfo paymentCardInfo = CreditCardInfoDataMapper.transform(creditCardInfo);
            paymentCardInfo.setPaymentMethodType(PaymentMethod.PaymentMethodType.CARD);
            paymentModel.setPaymentMethod(paymentCardInfo);
        } catch (SQLException e) {
            Log.d(TAG, "setLastSelectedCreditCardInfo: " + e.toString());
            e.printStackTrace();
        }
    }
    private void addCVV(PaymentModel paymentModel, String cvv) {

        paymentModel.getAdditionalInformation().put("credit_card_security_code", cvv);
    }


    /**
     * addCreditCardId method - AddCreditCardId store stored credit card id to send it  next during payment process
     *
     * @param paymentModel data model with loaded and setted data, which are later use
     * @param creditCardId
     */
    private void addCreditCardId(PaymentModel paymentModel, String creditCardId) {

        paymentModel.getAdditionalInformation().put("credit_card_id", creditCardId);
    }

    /**
     * addCreditCardCustomerId method - addCreditCardCustomerId add credit card customer id to  the current payment model
     *
     * @param paymentModel         data model with loaded and setted data, which are later use
     * @param creditCardCustomerId user credit card id which we use to assign cards to unique id
     */
    private void addCreditCardCustomerId(PaymentModel paymentModel, String creditCardCustomerId) {

        paymentModel.getAdditionalInformation().put("credit_card_customer_id", creditCardCustomerId);
    }

    /**
     * unregisterPaymentCard method - unregister credit card and remove it from the database
     *
     * @param creditCardId credit card id which  is to remove
     * @throws NoConnectionException
     * @throws PaymentOperationException
     */
    public void unregisterPaymentCard(final String creditCardId) throws NoConnectionException, PaymentOperationException {

        UnregisterData unregisterData = initUnregisterData(creditCardId);

        // An empty string is returned when the unregister URL cannot be read from the database.
        String unregisterUrl = getUnregisterUrl(creditCardId, "");

        if (!NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            throw new NoConnectionException(
                    AppSDK.getInstance().getContext().getString(R.string.dpsdk_error_connection_message)
            );
        }

        // The card is removed locally only after the server accepts the request. On failure it
        // stays stored and the error is thrown.
        Response<Void> response = UnregisterInvoker.getInstance(unregisterUrl).unregisterCard(unregisterData);

        if (response.isSuccessful()) {
            response.body();
            PaymentManager.getInstance().removeCreditCard(creditCardId);
            // After removal the model's last selected channel is reset to channel 248 when it is
            // loaded.
            updatePaymentModel();
        } else {
            handleErrorCode(response);
        }


    }

    /**
     * updatePaymentModel method - update the current payment model
     */
    private void updatePaymentModel() {

            PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
            initPaymentModelWithChannel(paymentModel);
    }

    /**
     * initPaymentModelWithChannel method - initialise payment model with payment channel which is later use by payment process
     *
     * @param paymentModel data model with loaded and setted data, which are later use
     */
    private void initPaymentModelWithChannel(PaymentModel paymentModel) {
        int bankId = PaymentCardInfo.CARD_CHANNEL_ID;
        List<Channel> channels = getInstance().getChannels(new int[]{bankId});
        // The model is left as it is when the loaded channel list has no channel with this id,
        // for example before the channels have been fetched.
        if (channels.isEmpty()) {
            return;
        }
        Channel channel = channels.get(0);
        paymentModel.setLast_selected_channel(channel);
    }

    /**
     * registerPaymentCard
     *
     * @param activity
     * @param merchantIdentity
     * @param currency
     * @param languageCode
     * @param paymentCardData
     * @param cardRegisteredCallback
     */

    public void registerPaymentCard(final Activity activity,
                                    String merchantIdentity, String customersEmail, String currency, String languageCode,
                                    PaymentCardData paymentCardData, CardRegisteredCallback cardRegisteredCallback ) {


        // Only the latest callback is kept. A registration result event is delivered to whichever
        // callback was set last.
        this.cardRegisteredCallback = cardRegisteredCallback;

        initRegistrationCardData(activity, merchantIdentity, customersEmail, currency, languageCode, paymentCardData);

        // This only plays the transition. The activity was already started by
        // initRegistrationCardData.
        initWebProxyActivity(activity);


    }

    /**
     * getUnregisterUrl method - get unregister url from unregister card informations
     *
     * @param creditCardId id card which is to remove
     * @param unregisterUrl value returned when the url can not be read
     * @return unregister url
     */
    private String getUnregisterUrl(String creditCardId, String unregisterUrl) {
        try {
            unregisterUrl = AppSDK.getInstance().getDBHelper().getUnregisterUrl(creditCardId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return unregisterUrl;
    }

    /**
     * Remove given credit card information
     *
     * @param creditCardId Credit card ID, which data will be removed
     */
    public void removeCreditCard(String creditCardId) {
        try {
            // The database row is removed first. The remembered method and default card are
            // cleared only when that succeeds. An SQLException leaves all three unchanged.
            AppSDK.getInstance().getDBHelper().removeCreditCardInfo(creditCardId);
            removeLastSelectedPaymentMethodID(creditCardId);
            removeDefaultCard(creditCardId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * setPaymentManagerCallback method - register interface for handle payment result event by sender
     *
     * @param paymentManagerCallback Interface for handle payment result event by sender
     */
    public void setPaymentManagerCallback(PaymentManagerCallback paymentManagerCallback) {

        this.paymentManagerCallback = paymentManagerCallback;
    }


    /**
     * oneClickPayment method - this method activate one click payment process, which calculate user available payment methods
     * choose default payment method (payment card) and perform payment processes
     *
     * @param activity
     * @param paymentInformation
     * @throws NotFoundDefaultPaymentCardException
     * @throws NotFoundPaymentCardException
     */
    public void oneClickPayment(Activity activity, PaymentInformation paymentInformation) throws NotFoundDefaultPaymentCardException,
            NotFoundPaymentCardException, OneClickUnableException {

        try {

            //Check if service is available
            if (!PaymentManager.getInstance().isOneClickEnabled()) {
                throw new OneClickUnableException(activity.getString(R.string.dpsdk_one_click_unable_message));
            }
            /*
             * Check if all connection parameters are available
             */
            if (ConnectivityHelper.isConnected(activity)) {
                // The payment model is fully set up before the default card check, so it is
                // already changed even when an exception about missing cards is thrown.
                initPaymentModel(activity, paymentInformation);

                String defaultCreditCard = AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard();

                // A missing default card is reported in two ways. With no active stored cards the
                // caller gets NotFoundPaymentCardException, otherwise
                // NotFoundDefaultPaymentCardException, which tells it to ask the user to choose a
                // default card.
                if (StringHelper.isNullOrEmpty(defaultCreditCard)) {
                    List<PaymentCardInfo> cards = getPaymentCardList();
                    if (cards.isEmpty()) {
                        throw new NotFoundPaymentCardException(activity.getString(R.string.dpsdk_lack_of_payment_cards_message));
                    } else {
                        throw new NotFoundDefaultPaymentCardException(activity.getString(R.string.dpsdk_lack_of_default_payment_card));
                    }
                }
                //Checks if creditCard is valid and CVV is required
                PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
                // The card id goes into the additional information map that is sent with the
                // channel request below. This lets the server report whether that card is still
                // registered.
                addCreditCardId(paymentModel, defaultCreditCard);

                validateAndPay(activity, AppSDK.getInstance().getPreferencesManager().getMerchant_Id(), paymentModel.getStringAmount(), paymentModel.getCurrency(),
                        paymentModel.getLanguage(), paymentModel.getCredit_card_customer_id(), defaultCreditCard, paymentModel.getAdditionalInformation());

            }
        } catch (ConnectionAnAvailableException e) {
            // A missing connection becomes a posted CONNECTION_ERROR result instead of an
            // exception, which matches the asynchronous failures in validateAndPay.
            EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                    new ProcessResult(ProcessResult.CONNECTION_ERROR,
                            activity.getString(R.string.dpsdk_error_connection_message))));
        }
    }

    /**
     * Register own custom view for handle use of payment history by sender
     *
     * @param context Context from which custom payment history view was called
     * @param cls     Sender's custom view class
     */
    public void registerCustomHistoryComponent(Context context, Class<?> cls) {
    }

    /**
     * Register own custom sender view for handle use of available payment methods, which is included: payment card, bank transfer and others
     *
     * @param context Context from which custom view was called
     * @param cls     Sender's custom view class
     */
    public void registerCustomChannelComponent(Context context, Class<?> cls) {
        AppSDK.getInstance().getDataManager().getPaymentModel().setChannelClass(cls);
        // The custom class is set on the current model only. A later setPaymentModel with a
        // different model would lose it.
        Configuration.setCustomChannelViewMethod(true);
    }

    /**
     * Validates one click payment validity
     *
     * @param recipientID transaction sender id
     * @param amount      amount value
     * @param currency    selected currency
     */
    private void validateAndPay(final Activity context, String recipientID, String amount, String currency, String lang, String cardCustomerId, String creditCardId, Map<String, String> additionals) {
        Call<MerchantInformation> call = DotPayInvoker.getInstance().getInternalChannels(recipientID, amount, currency, lang, cardCustomerId, additionals);
        call.enqueue(new Callback<MerchantInformation>() {
            @Override
            public void onResponse(Call<MerchantInformation> call, Response<MerchantInformation> response) {
                if (response.isSuccessful()) {
                    handleValidationResult(response.body(), creditCardId, context);
                } else {
                    // Any unsuccessful response is reported as a connection error, whatever error
                    // body the server sent.
                    EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                            new ProcessResult(ProcessResult.CONNECTION_ERROR,
                                    context.getString(R.string.dpsdk_error_connection_message))));
                }
            }

            @Override
            public void onFailure(Call<MerchantInformation> call, Throwable t) {
                EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                        new ProcessResult(ProcessResult.CONNECTION_ERROR,
                                context.getString(R.string.dpsdk_error_connection_message))));
            }
        });
    }

    private void handleValidationResult(MerchantInformation merchantInformation, String crediCardId, Activity activity) {
        // There are three outcomes: a registered card that needs a CVV opens the CVV dialog, a
        // registered card that needs none pays at once, and an unregistered card is removed
        // locally and reported as UNREGISTERED_PAYMENT_CARD.
        if (PaymentCardValidator.isCardRegistered(merchantInformation)) {
            if (PaymentCardValidator.isCVVRequired(merchantInformation)) {
                showCvvDialog(activity);
            } else {
                payWithCard(activity);
            }
        } else {
            /*
             It is called if the payment card stored on device is no longer registered
             */
            PaymentManager.getInstance().removeCreditCard(crediCardId);
            EventBus.getDefault().post(new PaymentEndedEventArgs(null,
                    new ProcessResult(ProcessResult.UNREGISTERED_PAYMENT_CARD, activity.getString(R.string.dpsdk_lack_of_payment_card_message))));
        }
    }

    /**
     * Initializes unregistration data
     */
    private UnregisterData initUnregisterData(String cardId) {
        UnregisterData unregisterData = new UnregisterData();
        unregisterData.setCredit_card_id(cardId);
        unregisterData.setCredit_card_customer_id(AppSDK.getInstance().getPreferencesManager().get_credit_card_customer_id());
        unregisterData.setId(AppSDK.getInstance().getPreferencesManager().getMerchant_Id());
        unregisterData.setUnregister_type(UNREGISTER_TYPE);
        return unregisterData;
    }

    /**
     * initLanguageList method - loads only Polish and English languages
     *
     * @param getLanguageListResponse
     * @param languageList            list filled with Polish and English languages
     */
    private void initLanguageList(final List<Language> getLanguageListResponse, List<Language> languageList) {
        for (Language language : getLanguageListResponse) {
            // Only "pl" and "en" entries are kept, ignoring case. Other server languages are
            // dropped.
            if (language.getLang().equalsIgnoreCase("pl") || language.getLang().equalsIgnoreCase("en")) {
                languageList.add(language);
            }
        }
    }

    /**
     * getLanguageListResponse method
     *
     * @return language list from server
     */
    private Response<List<Language>> getLanguageListResponse() {

        return DotPayInvoker.getInstance().getLanguages();
    }

    private void initPaymentForm(final Activity activity) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivity(intent);
        activity.finish();
        AnimationHelper.startAnimatedActivity(activity, AnimationHelper.AnimationDirection.LEFT_RIGHT);
    }

    /**
     * Initialize Payment Activity for selected payment method
     */
    public void initialPaymentForm(final Activity activity, PaymentMethod paymentMethod) {
        storeLastSelectedMethodIdAndType(paymentMethod);
        String applicationLanguage = getAplicationLanguage();
        // The remembered id and type are stored before this switch, so setLastSelectedChannel
        // below reads the method just chosen. A type other than CARD or CHANNEL updates nothing
        // here but still opens the form.
        switch (paymentMethod.getPaymentMethodType()) {
            case CARD:
                updateLastSelectedCreditCardInfo(paymentMethod);
                // For a card payment the model's channel is set to the fixed id 248 together with
                // the language. The card itself is identified through the stored method id.
                AppSDK.getInstance().getDataManager().getPaymentModel().setChannel(applicationLanguage, PaymentCardInfo.CARD_CHANNEL_ID);
                break;
            case CHANNEL:
                updateLastSelectedChannel(paymentMethod);
                AppSDK.getInstance().getDataManager().getPaymentModel().setChannel(applicationLanguage, paymentMethod.getId());
                break;
        }
        // This only has an effect when Configuration remembers the last channel. In that case the
        // CARD branch of setLastSelectedPaymentMethod also reloads the card from the database into
        // the model.
        setLastSelectedChannel(AppSDK.getInstance().getDataManager().getPaymentModel());
        initPaymentForm(activity);
    }

    /**
     * Method responsible for select last selected channel. Last selected Channel is update as well
     *
     * @param paymentModel Current holder of payment data and making payment parameters
     */
    private void getLastSelectedChannel(PaymentModel paymentModel) {
        // The stored id is compared as text, so an empty id (none remembered, as set by
        // setInitialStep) or a card id matches no channel. If several channels share the id, the
        // last match wins.
        String paymentMethodId = AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId();
        for (Channel paymentChannel : paymentModel.getChannels()) {
            if (Integer.toString(paymentChannel.getId()).equals(paymentMethodId)) {
                paymentModel.setChannel(paymentChannel);
            }
        }
    }
}
