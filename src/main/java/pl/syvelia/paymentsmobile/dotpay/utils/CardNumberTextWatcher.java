/*
 * Reformats a card-number EditText while the user types, keeping only digits and putting a space
 * after every fourth one. beforeTextChanged records whether the edit removes a single space.
 * afterTextChanged then rewrites the text, shifts the cursor by the change in length, and moves it
 * one place further left in that case. The watcher detaches itself during the rewrite so setText
 * does not trigger it again.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberTextWatcher implements TextWatcher {

    private EditText etCardNumber;
    private boolean spaceDeleted;

    public CardNumberTextWatcher(EditText cardNumber) {
        etCardNumber = cardNumber;
    }

    /**
     * Non-digits, including spaces already in the field, are dropped before regrouping, so "12
     * 34-567" becomes "1234 567".
     */
    private String formatText(CharSequence text) {
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                if ((count % 4) == 0 && count > 0)
                    formatted.append(" ");
                formatted.append(text.charAt(i));
                ++count;
            }
        }
        return formatted.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removed before setText so the rewrite does not call afterTextChanged recursively; it is
        // re-added as the last step.
        etCardNumber.removeTextChangedListener(this);

        int cursorPos = etCardNumber.getSelectionStart();
        String formatedString = formatText(s.toString());
        etCardNumber.setText(formatedString);
        // Example: typing "12345" with the cursor at 5 gives "1234 5", which is one character
        // longer, so the cursor moves to 6.
        cursorPos = cursorPos + (formatedString.length() - s.length());
        if (cursorPos < 20 && cursorPos >= 0)
            etCardNumber.setSelection(cursorPos);

        // Deleting the space in "1234 5" with the cursor at 5 leaves "12345", which is regrouped
        // to "1234 5". The shift above puts the cursor at 5, and this step moves it to 4, before
        // the space, so the next backspace removes the "4".
        if (spaceDeleted) {
            int cursorSafePos = etCardNumber.getSelectionStart() - 1;
            if (cursorSafePos < 0 || cursorSafePos > 20)
                cursorSafePos = 0;
            etCardNumber.setSelection(cursorSafePos);
            spaceDeleted = false;
        }
        etCardNumber.addTextChangedListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count is the number of characters about to be replaced from start, so the flag is set
        // only when exactly one space is being removed or replaced.
        String cs = s.subSequence(start, start + count).toString();
        spaceDeleted = " ".equals(cs);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
