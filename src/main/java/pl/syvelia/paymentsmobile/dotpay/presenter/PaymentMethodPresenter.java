package pl.syvelia.paymentsmobile.dotpay.presenter;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.communication.DotPayInvoker;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.APIError;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.utils.CreditCardInfoDataMapper;
import pl.syvelia.paymentsmobile.dotpay.utils.ErrorUtils;
import pl.syvelia.paymentsmobile.dotpay.utils.NetworkUtil;

/**
 * Payment Method Presenter implementation in  MVP model
 */

public class PaymentMethodPresenter extends BasePresenter<PaymentMethodPresenter.View> {

    /**
     * Id of the one click channel; filterFavoriteCard keeps saved cards only if this channel is
     * present.
     */
    private static final int ONE_CLICK_CHANNEL_ID = 248;
    /**
     * Taken once when the presenter is created; if the data manager later swaps the model, this
     * field still points to the old one.
     */
    PaymentModel mPaymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();

    private void addCreditCardId(PaymentModel paymentModel, String methodId) {
        // Throws if the additional information map is null; overwrites any previous card id in it.
        paymentModel.getAdditionalInformation().put("credit_card_id", methodId);
    }

    /**
     * Call dotPay API to check is selected payment card (channel) requires additional registration
     * and if yes display info, otherwise show payment form
     *
     * @param merchantCode
     * @param amount
     * @param currency
     * @param lang
     * @param paymentMethod
     */

    private void checkChannel(String merchantCode, String amount, String currency, String lang, final PaymentMethod paymentMethod) {
        addCreditCardId(mPaymentModel, paymentMethod.getMethodId());

        if (NetworkUtil.isNetworkConnected(AppSDK.getInstance().getContext())) {
            // The request carries the additional information, including the card id just added.
            Call<MerchantInformation> dotPayCall = DotPayInvoker.getInstance().getInternalChannels(merchantCode,
                    amount, currency, lang, mPaymentModel.getCredit_card_customer_id(), mPaymentModel.getAdditionalInformation());

            dotPayCall.enqueue(new Callback<MerchantInformation>() {
                @Override
                public void onResponse(Call<MerchantInformation> call, Response<MerchantInformation> response) {
                    if (response.isSuccessful()) {
                        // request successful
                        MerchantInformation result = response.body();
                        handleSuccessResult(result, paymentMethod);
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        if (error != null) {
                            // Falls back to null detail when the error body cannot be parsed.
                            view.showNetworkError(error.getDetail());
                        } else {
                            view.showNetworkError(null);
                        }
                    }
                }

                // Transport failures show the same error as an unparsable error answer.
                @Override
                public void onFailure(Call<MerchantInformation> call, Throwable t) {
                    view.showNetworkError(null);
                }
            });
        } else {
            view.showNetworkError(null);
        }
    }

    private void checkIfDefaultCardHasToBeRemoved(List<CreditCardInfo> deletedCardsList) {
        for (CreditCardInfo info : deletedCardsList) {
            String creditCardId = info.getCreditCardId();
            String defaultPaymentCardId = AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard();
            // Reference equality covers both ids being null, which is treated as a match.
            if (creditCardId == defaultPaymentCardId
                    || (creditCardId != null && creditCardId.equalsIgnoreCase(defaultPaymentCardId))) {
                AppSDK.getInstance().getPreferencesManager().removeDefaultPaymentCard();
            }
            initPaymentModelWithDefaultChannel(CreditCardInfoDataMapper.transform(info));
        }
    }

    private void checkPaymentCardAvailability(PaymentMethod method, String merchantID, String amount, String currency, String lang) {
        checkChannel(merchantID, amount, currency, lang, method);
    }

    /**
     * Filtering card favourites form transfer channels
     *
     * @param channelList
     * @param favoritePaymentList
     * @param channel
     */

    private void filterFavoriteCard(List<Channel> channelList, List<PaymentMethod> favoritePaymentList, PaymentMethod channel) {
        for (Channel paymentChannel : channelList) {
            // Adds the card once per channel list entry with id 248, so duplicates in the channel
            // list add the card again.
            if (paymentChannel.getId() == ONE_CLICK_CHANNEL_ID) {
                favoritePaymentList.add(channel);
            }
        }
    }

    /**
     * Filter selected list of payment method whose names equal names from transfer channels list
     *
     * @param channelList         list of transfer channels
     * @param favoritePaymentList list of favourites methods of payment
     * @param channel             selected favorite channel
     */

    private void filterFavoritesChannels(List<Channel> channelList, List<PaymentMethod> favoritePaymentList, Channel channel) {
        for (Channel paymentChannel : channelList) {
            // Names match ignoring case; each matching entry adds the favourite once more.
            if (paymentChannel.getName().equalsIgnoreCase(channel.getName())) {
                favoritePaymentList.add(channel);
            }
        }
    }

    private Form findForm(List<Form> forms) {
        Form result = null;
        for (Form f : forms) {
            // Keeps the last form named credit_card; returns null if none, which
            // handleSuccessResult reports as an error.
            if (f.getForm_name().equalsIgnoreCase("credit_card")) {
                result = f;
            }
        }
        return result;
    }

    /**
     * Check in SQLite database for credit card that are marked as deleted
     *
     * @param deletedCardsList list of cards deleted
     * @return list of deleted cards
     */
    private List<CreditCardInfo> getListOfDeletedCards(List<CreditCardInfo> deletedCardsList) {
        try {
            deletedCardsList = AppSDK.getInstance().getDBHelper().getCreditCardInfoList(DBHelper.CardState.DELETED);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deletedCardsList;
    }

    /**
     * This method check is channel register or unregister
     * and show appropriate message.
     *
     * @param info          MerchantInformation object
     * @param paymentMethod selected PaymentMethod object
     */
    private void handleSuccessResult(MerchantInformation info, PaymentMethod paymentMethod) {
        Form creditCardInfo = findForm(info.getForms());
        if (creditCardInfo == null) {
            view.showNetworkError(null);
            return;
        }
        PaymentCardValidationResponse response = validateCard(creditCardInfo.getFields());
        // A response asking for both card number and store means the card is not registered yet;
        // otherwise it is set as default and the payment form opens.
        if (response.hasCreditCardNumber && response.hasCreditCardStore) {
            view.showUnregisteredCardMessage(paymentMethod);
        } else {
            initPaymentMethodData(paymentMethod);
            view.showPaymentForm(paymentMethod);
        }
    }

    /**
     * Init payment model with selected payment method
     *
     * @param paymentMethod selected method of payment
     */
    private void initPaymentMethodData(PaymentMethod paymentMethod) {
        // Saved as the default card before the method goes into the payment model.
        setDefaultPaymentCard(paymentMethod.getMethodId());
        AppSDK.getInstance().getDataManager().getPaymentModel().setPaymentMethod(paymentMethod);
    }

    private void initWithChannel() {
        // 248 is channel id of DotPay One click
        int[] channelId = {ONE_CLICK_CHANNEL_ID};
        // get(0) throws if the one click channel is not loaded.
        Channel channel = PaymentManager.getInstance().getChannels(channelId).get(0);
        AppSDK.getInstance().getDataManager().getPaymentModel().setLast_selected_channel(channel);

    }

    private void removeChannel(Channel paymentMethod) {
        try {
            AppSDK.getInstance().getDBHelper().removeFavoriteChannel(paymentMethod);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private PaymentCardValidationResponse validateCard(Collection<Field> fields) {
        PaymentCardValidationResponse response = new PaymentCardValidationResponse();
        for (Field f : fields) {
            if (f.getName().equalsIgnoreCase("credit_card_number")) {
                response.hasCreditCardNumber = true;
            }
            if (f.getName().equalsIgnoreCase("credit_card_store")) {
                response.hasCreditCardStore = true;
            }
        }
        return response;
    }

    public void addFavoriteChannel(Channel paymentMethod) {
        try {
            AppSDK.getInstance().getDBHelper().addChannel(paymentMethod);
            // The views refresh only after the insert succeeds; on a database error nothing
            // changes on screen.
            view.showFavoritePaymentMethods();
            view.showChannels();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addNewCard() {
        view.showAddCreditCard();
    }

    /**
     * Change status of credit card visibility in app
     *
     * @param paymentCardInfo
     */

    public void changeCreditCardRemoveStatus(PaymentCardInfo paymentCardInfo) {
        try {
            AppSDK.getInstance().getDBHelper().updateCardInfoWithDeleteValue(false, paymentCardInfo.getPaymentCardId());
            List<PaymentCardInfo> list = PaymentManager.getInstance().getPaymentCardList();
            // Throws if the card list is null.
            Log.d("PaymentMethods ", "initPaymentCardInfoRemoveAction: " + list.size());
            view.showCreditCard(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Launch async service to remove all
     * cards that are marked as deleted in database
     */

    public void checkDeletedCards() {
        List<CreditCardInfo> deletedCardList = new ArrayList<>();
        deletedCardList = getListOfDeletedCards(deletedCardList);
        if (!deletedCardList.isEmpty()) {
            // Service starts first, then each deleted card is checked against the stored default
            // and the last selection.
            view.startServiceForCardRemove(deletedCardList);
            checkIfDefaultCardHasToBeRemoved(deletedCardList);
        }
    }

    /**
     * Checking availability of selected channel  and if
     * it requires registration.
     *
     * @param paymentMethod selected channel
     */
    public void checkPaymentCardAvailability(PaymentMethod paymentMethod) {
        checkPaymentCardAvailability(paymentMethod,
                AppSDK.getInstance().getPreferencesManager().getMerchant_Id(),
                mPaymentModel.getStringAmount(),
                AppSDK.getInstance().getPreferencesManager().getCurrency(),
                AppSDK.getInstance().getPreferencesManager().getApplicationLanguage());
    }

    /**
     * Filter favorite method of payment (one click or channel)
     *
     * @param favoritePaymentList list of custom user channels (already saved on phone)
     */

    public void filterFavoritePaymentMethods(List<PaymentMethod> favoritePaymentList) {
        // Favourites not matched by the current channel list are dropped from what is shown.
        List<Channel> channelList = PaymentManager.getInstance().getChannels();
        List<PaymentMethod> favoritePaymentMethodsList = new ArrayList<>();
        for (PaymentMethod channel : favoritePaymentList) {
            if (channel instanceof Channel) {
                filterFavoritesChannels(channelList, favoritePaymentMethodsList, (Channel) channel);
            } else if (channel instanceof PaymentCardInfo) {
                // Saved cards appear only while the one click channel is available.
                filterFavoriteCard(channelList, favoritePaymentMethodsList, channel);

            }
        }
        view.showFavoritePaymentMethods(favoritePaymentMethodsList);
    }

    /**
     * If the given method is the last selected one, init payment model
     * with the default one click channel
     *
     * @param method
     */

    public void initPaymentModelWithDefaultChannel(PaymentMethod method) {
        String methodId = method.getMethodId();
        String defaultPaymentMethodId = AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId();
        if (methodId.equalsIgnoreCase(defaultPaymentMethodId)) {
            initWithChannel();
            AppSDK.getInstance().getPreferencesManager().setLastSelectedMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
        }
    }

    public void loadCreditCards(boolean active) {
        // Whatever is passed, the indicator is always turned off at the end.
        view.setProgressIndicator(active);
        List<PaymentCardInfo> list = PaymentManager.getInstance().getPaymentCardList();
        view.showCreditCard(list);
        view.setProgressIndicator(false);
    }

    public void removeFavoriteChannel(Channel paymentMethod) {
        // Views are refreshed even if the database removal failed.
        removeChannel(paymentMethod);
        view.showChannels();
        view.showFavoritePaymentMethods();
        view.showRemoveChannelCancellationMessage(paymentMethod);
    }

    /**
     * Move credit card to hidden layer of credit card (deleted items)
     *
     * @param paymentCardInfo selected card
     */

    public void removeFavoriteCreditCard(PaymentCardInfo paymentCardInfo) {
        try {
            AppSDK.getInstance().getDBHelper().updateCardInfoWithDeleteValue(true, paymentCardInfo.getPaymentCardId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The undo message is shown even if the database update failed.
        view.showRemoveCreditCardCancellationMessage(paymentCardInfo);
    }

    public void removePaymentCard(String methodId) {
        PaymentManager.getInstance().removeCreditCard(methodId);
    }

    public void setDefaultPaymentCard(String methodId) {
        PaymentManager.getInstance().setDefaultPaymentCard(methodId);

    }

    public interface View {
        void showChannels();

        void showFavoritePaymentMethods(List<PaymentMethod> filteredChannels);

        void showFavoritePaymentMethods();

        void showAddCreditCard();

        void showCreditCard(List<PaymentCardInfo> creditCardInfo);

        void showPaymentForm(PaymentMethod paymentMethod);

        void startServiceForCardValidation();

        void showUnregisteredCardMessage(PaymentMethod paymentMethod);

        void showRemoveChannelCancellationMessage(Channel paymentMethod);

        void showRemoveCreditCardCancellationMessage(PaymentCardInfo paymentCardInfo);

        void setProgressIndicator(boolean active);

        void startServiceForCardRemove(List<CreditCardInfo> deletedCardList);

        void showNetworkError(String errorMessage);
    }

    /**
     * Both flags start false and only validateCard sets them.
     */
    public class PaymentCardValidationResponse {
        private boolean hasCreditCardNumber = false;
        private boolean hasCreditCardStore = false;
    }
}
