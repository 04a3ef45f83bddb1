/*
 * Builds and reads Bundles that carry PaymentActivity.CARD_REGISTRATION_EVENT_FLAG under the
 * "PAYMENT_EVENT_KEY" key. Both factory methods write the same key and value, so a Bundle from
 * either one passes hasCreditCardRegistrationFlag.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.os.Bundle;

import pl.syvelia.paymentsmobile.dotpay.activity.PaymentActivity;

public class BundleHelper {

    public static Bundle createCreditCardFlagBundle() {
        Bundle args = new Bundle();
        args.putInt("PAYMENT_EVENT_KEY", PaymentActivity.CARD_REGISTRATION_EVENT_FLAG);
        return args;
    }

    public static Bundle createCreditCardRegistrationFlagBundle() {
        Bundle args = new Bundle();
        args.putInt("PAYMENT_EVENT_KEY", PaymentActivity.CARD_REGISTRATION_EVENT_FLAG);
        return args;
    }

    public static boolean hasCreditCardRegistrationFlag(Bundle data) {
        // A null Bundle gives false. A Bundle without the key reads as 0 from getInt, so it
        // matches only if the flag constant is 0.
        return data != null && data.getInt("PAYMENT_EVENT_KEY") == PaymentActivity.CARD_REGISTRATION_EVENT_FLAG;
    }
}
