/*
 * Builds a row background that shows the given colour resource while pressed or focused and stays
 * transparent otherwise.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public class DrawableHelper {

    /**
     * Pressed and focused rows take the given colour; otherwise the background is transparent.
     */
    public static Drawable getStateChannelDrawable(Context context, int pressedColorRes) {
        ColorDrawable pressed = new ColorDrawable(ContextCompat.getColor(context, pressedColorRes));
        StateListDrawable drawable = new StateListDrawable();
        // Pressed and focused share one ColorDrawable, resolved once from the resource.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressed);
        // StateListDrawable takes the first entry whose states match, and an empty set matches any
        // state, so this fallback must be added last.
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }
}
