package pl.syvelia.paymentsmobile.dotpay.utils;

public class StringHelper {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
