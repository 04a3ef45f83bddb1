package pl.syvelia.paymentsmobile.dotpay.exeptions;

public class OneClickUnableException extends Exception {
    public OneClickUnableException(String message) {
        super(message);
    }
}
