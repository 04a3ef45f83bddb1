package pl.syvelia.paymentsmobile.dotpay.events;

public interface PaymentManagerCallback {
    void onPaymentSuccess(PaymentEndedEventArgs paymentEndedEventArgs);

    void onPaymentFailure(PaymentEndedEventArgs paymentEndedEventArgs);
}
