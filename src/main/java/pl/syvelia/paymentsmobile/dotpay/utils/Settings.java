/*
 * Reports the SDK version string, fixed as a constant.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

public class Settings {
    private static final String SDK_VERSION = "1.2.1-8";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
