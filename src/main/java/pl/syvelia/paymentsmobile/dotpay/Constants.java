package pl.syvelia.paymentsmobile.dotpay;

/**
 * Addresses of the payment API (Retrofit base URLs, ending with "/") and of its web payment form.
 * Here they point at the payment API's stand-in on this machine.
 */
public final class Constants {
    /**
     * All four URLs derive from this host, so it must keep its trailing slash for the suffixes to
     * join.
     */
    private static final String PAYMENT_HOST = "http://localhost:18765/";

    public static final String DOT_PAY_WEB_PAYMENT_URL_TEST = PAYMENT_HOST + "test_payment/";
    public static final String DOT_PAY_WEB_PAYMENT_URL_RELEASE = PAYMENT_HOST;
    public static final String DOT_PAY_REDIRECT_WEB_PAYMENT_URL_TEST = PAYMENT_HOST + "test_payment/";
    public static final String DOT_PAY_REDIRECT_WEB_PAYMENT_URL_RELEASE = PAYMENT_HOST + "payment/";

    private Constants() {
    }
}
