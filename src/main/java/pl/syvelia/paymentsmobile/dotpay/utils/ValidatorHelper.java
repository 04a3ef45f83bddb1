package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;
import android.widget.EditText;

import java.util.Calendar;

import pl.syvelia.paymentsmobile.dotpay.R;

public class ValidatorHelper {

    /**
     * True when the text matches the regex; otherwise the field shows the validation error.
     */
    public static boolean isInputValidate(Context context, EditText editText, String regex) {
        // matches needs the whole text to fit the regex, not just part of it.
        if (editText.getText().toString().matches(regex)) {
            return true;
        }
        setErrorState(context, editText, context.getString(R.string.dpsdk_validation_general));
        return false;
    }

    /**
     * True for a month (1-12) of a year that has not passed yet.
     */
    public static boolean isDateValid(int month, int year) {
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar months count from 0, hence +1, and a card expiring this month is still valid:
        // with Calendar.MONTH at 2, month 3 of this year passes and month 2 fails.
        return month >= 1 && month <= 12
                && (year > currentYear || (year == currentYear && month >= now.get(Calendar.MONTH) + 1));
    }

    public static void setErrorState(Context context, EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
    }
}
