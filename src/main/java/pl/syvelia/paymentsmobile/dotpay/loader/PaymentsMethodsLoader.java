/*
 * Builds one list of payment methods on a background thread: the favorite channels followed by the
 * saved payment cards, both taken from the PaymentManager singleton. The list is wrapped in an
 * AsyncResult with no error set.
 */
package pl.syvelia.paymentsmobile.dotpay.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;

public class PaymentsMethodsLoader extends GenericAsyncTaskLoader<List<PaymentMethod>, Exception> {

    public PaymentsMethodsLoader(Context context) {
        super(context);
    }

    private List<PaymentCardInfo> loadCreditCards() {
        return PaymentManager.getInstance().getPaymentCardList();
    }

    private List<Channel> loadFavoriteChannels() {
        return PaymentManager.getInstance().getListOfFavoriteChannels();
    }

    public List<PaymentMethod> loadFavoriteMethodsType() {
        // Favorites come first and the cards are appended after them, so two favorites and one
        // card give the two channels, then the card.
        List<PaymentMethod> list = new ArrayList<>(loadFavoriteChannels());
        list.addAll(loadCreditCards());
        return list;
    }

    @Override
    public AsyncResult<List<PaymentMethod>, Exception> loadInBackground() {
        AsyncResult<List<PaymentMethod>, Exception> result = new AsyncResult<>();
        result.setData(loadFavoriteMethodsType());
        return  result;
    }
}
