/*
 * Turns NetworkUtil's connection check into an exception: isConnected returns true or throws
 * ConnectionAnAvailableException, never false, so callers handle the offline case by catching.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.exeptions.ConnectionAnAvailableException;

public class ConnectivityHelper {

    /**
     * Returns true when a network is connected, otherwise throws.
     */
    public static boolean isConnected(Context context) throws ConnectionAnAvailableException {
        if (!NetworkUtil.isNetworkConnected(context)) {
            throw new ConnectionAnAvailableException("No network connection");
        }
        return true;
    }
}
