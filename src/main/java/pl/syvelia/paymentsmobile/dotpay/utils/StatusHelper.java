/*
 * Colours a TextView with the colour resource its StateType gives, resolved through the view's own
 * context.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.enums.StateType;

public class StatusHelper {

    public static void initStatusColor(StateType stateType, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), stateType.getColorRes()));
    }
}
