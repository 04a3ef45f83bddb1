package pl.syvelia.paymentsmobile.dotpay.presenter;

import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.utils.CreditCardInfoDataMapper;

/**
 * Presenter in MVP model responsible for credit card list
 * It take care about removing credit card from list as well as
 * adding and selecting card for payment
 */

public class CreditCardListPresenter extends BasePresenter<CreditCardListPresenter.View> {

    private String TAG = this.getClass().getName();
    List<PaymentCardInfo> creditCardsInfoList = new ArrayList<>();

    public void addNewCard() {
        // Public actions dereference view without hasView, so they must only be called between
        // takeView and dropView.
        view.showAddCreditCard();
    }

    /**
     * Change status of card to show if hidden or visible on card list
     *
     * @param info
     */

    public void changeCreditCardRemoveStatus(PaymentCardInfo info) {
        try {
            // Passing false clears the deleted mark, returning the card to the list; the list is
            // then reloaded from PaymentManager rather than re-adding info locally.
            AppSDK.getInstance().getDBHelper().updateCardInfoWithDeleteValue(false, info.getPaymentCardId());
            creditCardsInfoList = PaymentManager.getInstance().getPaymentCardList();
            view.showCreditCard(creditCardsInfoList);

        } catch (SQLException e) {
            // On a database error the list and view are left unchanged.
            e.printStackTrace();
        }

    }

    /**
     * Launch async service to remove all
     * cards that are marked as deleted in database
     */

    public void checkDeletedCards() {
        List<CreditCardInfo> deletedCardList = new ArrayList<>();
        // If the query fails, the empty list created above is returned, so nothing is started.
        deletedCardList = getListOfDeletedCards(deletedCardList);
        if (!deletedCardList.isEmpty()) {
            // The service is started before the default-card and last-selected checks run for each
            // deleted card.
            view.startService(deletedCardList);
            checkIfDefaultCardHasToBeRemoved(deletedCardList);
        }
    }

    /**
     * Check if default credit card was removed from list
     * and remove it from default card memory
     *
     * @param deletedCardsList list of deleted cards
     */

    private void checkIfDefaultCardHasToBeRemoved(List<CreditCardInfo> deletedCardsList) {
        for (CreditCardInfo info : deletedCardsList) {
            // Read on every pass because an earlier pass may have removed the default card.
            String defaultPaymentCardId = AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard();

            // Throws if a deleted card has a null id; a null default id simply never matches.
            if (info.getCreditCardId().equalsIgnoreCase(defaultPaymentCardId)) {
                AppSDK.getInstance().getPreferencesManager().removeDefaultPaymentCard();
            }
            // Runs for every deleted card, matching the default or not, so the payment model falls
            // back to the one click channel if the deleted card was the last selected method.
            initPaymentModelWithDefaultChannel(CreditCardInfoDataMapper.transform(info));
        }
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

    @Override
    public void dropView() {
        super.dropView();
    }

    /**
     * Launch service that load channel list
     */

    public void getChannelList() {
        view.startServiceForChannelList();
    }

    @Override
    protected boolean hasView() {
        return super.hasView();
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
        // Throws if the method id is null; a null last-selected id never matches.
        if (methodId.equalsIgnoreCase(defaultPaymentMethodId)) {
            Log.d(TAG, "initPaymentModelWithDefaultChannel:  ");
            initWithChannel();
            // Stored type becomes CHANNEL so the removed card is no longer restored as the last
            // selection.
            AppSDK.getInstance().getPreferencesManager().setLastSelectedMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
        }
    }

    /**
     * Load saved credit cards and show them on the list
     */

    public void loadCreditCards() {
        view.setProgressIndicator(true);
        creditCardsInfoList = PaymentManager.getInstance().getPaymentCardList();
        view.showCreditCard(creditCardsInfoList);
        view.setProgressIndicator(false);
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    /**
     * Mark credit card to be removed on
     * second group of credit card list that is hidden from use
     *
     * @param info selected credit card
     */

    public void removeFavoriteCreditCard(PaymentCardInfo info) {
        // Removed from the local list before the database write; if the write fails the card
        // disappears only from this screen until the next reload.
        creditCardsInfoList.remove(info);
        view.showCreditCard(creditCardsInfoList);
        // The list is shown even when empty, with the empty message added after it.
        if (creditCardsInfoList.isEmpty()) {
            view.showMessageForEmptyList();
        }
        try {
            AppSDK.getInstance().getDBHelper().updateCardInfoWithDeleteValue(true, info.getPaymentCardId());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Shown whether or not the database update succeeded, letting the user undo through
        // changeCreditCardRemoveStatus.
        view.showRemoveCreditCartCancellationMessage(info);

    }

    /**
     * Set default method of payment or single click payment
     *
     * @param method selected payment credit card
     */

    public void setDefaultPaymentMethod(PaymentMethod method) {
        PaymentManager.getInstance().setDefaultPaymentCard(method.getMethodId());
        view.refreshList();
    }

    @Override
    public void takeView(View view) {
        super.takeView(view);
    }

    /**
     * Init payment model with the default one click channel
     */


    private void initWithChannel() {
        // 248 is channel id of DotPay One click
        int[] channelId = {PaymentCardInfo.CARD_CHANNEL_ID};
        // get(0) throws if PaymentManager has no channel with this id loaded.
        Channel channel = PaymentManager.getInstance().getChannels(channelId).get(0);
        AppSDK.getInstance().getDataManager().getPaymentModel().setLast_selected_channel(channel);
    }

    public interface View {
        void showCardRegistrationButton(boolean show);

        void startService(List<CreditCardInfo> deletedCardList);

        void showRemoveCreditCartCancellationMessage(PaymentCardInfo info);

        void showAddCreditCard();

        void refreshList();

        void showMessageForEmptyList();

        void startServiceForChannelList();

        void showCreditCard(List<PaymentCardInfo> cardList);

        void setProgressIndicator(boolean active);
    }


}
