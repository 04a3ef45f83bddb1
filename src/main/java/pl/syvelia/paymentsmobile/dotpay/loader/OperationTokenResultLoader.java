package pl.syvelia.paymentsmobile.dotpay.loader;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;

/**
 * Fetches the operation token of a payment.
 */
public class OperationTokenResultLoader extends GenericAsyncTaskLoader<OperationTokenResult, Exception> {
    private final String recipientId;
    private final String amount;
    private final String currency;
    private final String control;
    private final String channelId;

    public OperationTokenResultLoader(Context context, String recipientId, String amount, String currency, String control, String channelId) {
        super(context);
        this.recipientId = recipientId;
        this.amount = amount;
        this.currency = currency;
        this.control = control;
        this.channelId = channelId;
    }

    @Override
    public AsyncResult<OperationTokenResult, Exception> loadInBackground() {
        AsyncResult<OperationTokenResult, Exception> result = new AsyncResult<>();
        try {
            result.setData(PaymentManager.getInstance().checkOperationTokenResult(recipientId, amount, currency, control, channelId));
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }
}
