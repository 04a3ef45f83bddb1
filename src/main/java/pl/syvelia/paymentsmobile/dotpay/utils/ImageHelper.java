/*
 * Shows the SDK's default card drawable in the given ImageView, replacing any image it had.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;
import android.widget.ImageView;

import pl.syvelia.paymentsmobile.dotpay.R;

public class ImageHelper {

    public static void setDefaultPaymentCardIcon(Context context, ImageView imageView) {
        imageView.setImageResource(R.drawable.dpsdk_ic_card);
    }
}
