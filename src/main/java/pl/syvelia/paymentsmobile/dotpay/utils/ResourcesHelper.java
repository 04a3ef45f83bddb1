/*
 * Wraps support-library calls for colours, text appearances and button backgrounds, so callers get
 * the same behaviour on older API levels.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Applies the colours, styles and button backgrounds that Configuration names; a style of 0 keeps
 * the view's own.
 */
public class ResourcesHelper {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static void setTextStyle(TextView textView, Context context, int styleRes) {
        if (styleRes != 0) TextViewCompat.setTextAppearance(textView, styleRes);
    }

    public static void setEditTextStyle(EditText editText, Context context, int styleRes) {
        // An EditText is a TextView, so its style goes through the same path, including the zero
        // rule.
        setTextStyle(editText, context, styleRes);
    }

    public static void setButtonStyle(Button button, int drawableRes) {
        // Replaces the button's whole background with the drawable resource.
        button.setBackgroundResource(drawableRes);
    }
}
