/*
 * Copies a string to the system clipboard through the text ClipboardManager, replacing whatever it
 * held.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.text.ClipboardManager;

public class Clipboard {
    private final ClipboardManager clipboardManager;

    public Clipboard(ClipboardManager clipboardManager) {
        this.clipboardManager = clipboardManager;
    }

    public void save(String text) {
        clipboardManager.setText(text);
    }
}
