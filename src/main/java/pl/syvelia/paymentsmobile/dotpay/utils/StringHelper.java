/*
 * Checks strings for null or empty, and builds the merchant policy and recurring charges texts by
 * filling string resources with the merchant name, and the policy URL, read from Configuration.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;

public class StringHelper {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String generateMerchantPolicyText(Context context) {
        return context.getString(R.string.dpsdk_merchant_policy, Configuration.getMerchantName(), Configuration.getMerchantPolicyUrl());
    }

    public static String generateRecurringChargesPolicyText(Context context) {
        return context.getString(R.string.dpsdk_recurring_charges_policy, Configuration.getMerchantName());
    }
}
