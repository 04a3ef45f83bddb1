/*
 * Makes random UUID strings: dashed for customer ids, and with the dashes stripped for control
 * numbers.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import java.util.UUID;

public class UUIDHelper {

    public static String generateCreditCardCustomerId() {
        return UUID.randomUUID().toString();
    }

    public static String generateControlNumber() {
        // Stripping the dashes turns the 36 characters into 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
