/*
 * Hides or requests the soft keyboard: two methods hide it through the InputMethodManager using a
 * view's window token, and one sets a dialog window's soft input mode.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, getCurrentFocus returns null and there is no token, so the
        // keyboard is left as it is.
        if (view != null) {
            inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        inputMethodManager(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboardOnDialog(Activity activity, Dialog dialog) {
        // Does not show the keyboard at once; the visible state applies when the dialog window
        // takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
