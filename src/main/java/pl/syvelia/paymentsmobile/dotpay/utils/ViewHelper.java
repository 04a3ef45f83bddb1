/*
 * Shows a view, or hides it with GONE so it takes no layout space.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.view.View;

public class ViewHelper {

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
