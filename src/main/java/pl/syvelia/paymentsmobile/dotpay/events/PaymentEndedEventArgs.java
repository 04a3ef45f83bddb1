/*
 * Result event reporting the end of a payment, holding the payment result and a separate process
 * result for errors. Both fields are public and also reachable through the getters and setters, so
 * either route reads and changes the same values.
 */
package pl.syvelia.paymentsmobile.dotpay.events;

import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;

public class PaymentEndedEventArgs extends ResultEvent {
    public ProcessResult errorResult;
    public PaymentResult mPaymentResult;

    public PaymentEndedEventArgs(PaymentResult state,
                                 ProcessResult errorResult) {
        this.mPaymentResult = state;
        this.errorResult = errorResult;
    }

    public ProcessResult getErrorResult() {
        return errorResult;
    }

    public PaymentResult getPaymentResult() {
        return mPaymentResult;
    }

    public void setErrorResult(ProcessResult errorResult) {
        this.errorResult = errorResult;
    }

    public void setPaymentResult(PaymentResult mPaymentResult) {
        this.mPaymentResult = mPaymentResult;
    }
}
