package pl.syvelia.paymentsmobile.dotpay.loader;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;

/**
 * Fetches the current status of a payment.
 */
public class TransactionStatusLoader extends GenericAsyncTaskLoader<PaymentResult, Exception> {
    private final String recipientId;
    private final String token;
    private final String number;
    private final String language;

    public TransactionStatusLoader(Context context, String recipientId, String token, String number, String language) {
        super(context);
        this.recipientId = recipientId;
        this.token = token;
        this.number = number;
        this.language = language;
    }

    @Override
    public AsyncResult<PaymentResult, Exception> loadInBackground() {
        AsyncResult<PaymentResult, Exception> result = new AsyncResult<>();
        try {
            result.setData(PaymentManager.getInstance().getTransactionStatus(recipientId, token, number, language));
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }
}
