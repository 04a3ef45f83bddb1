/*
 * Checks under Robolectric that CardNumberTextWatcher, attached to an EditText, rewrites text as
 * it is set: the "-" and "x" are removed, and the sixteen digits come out in groups of four
 * separated by spaces.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardNumberTextWatcherTest {

    @Test
    public void typedDigitsAreGroupedByFourAndOtherCharactersDropped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new CardNumberTextWatcher(field));

        field.setText("4111-1111x11111111");

        assertEquals("4111 1111 1111 1111", field.getText().toString());
    }
}
