package pl.syvelia.paymentsmobile.dotpay.exeptions;

public class NotFoundPaymentCardException extends Exception {
    public NotFoundPaymentCardException(String message) {
        super(message);
    }
}
