package pl.syvelia.paymentsmobile.dotpay.exeptions;

/**
 * Thrown by the blocking calls when there is no network connection.
 */
public class NoConnectionException extends Exception {
    private String url;

    public NoConnectionException(String message) {
        super(message);
    }

    public String getUrl() {
        return url;
    }
}
