/*
 * Two actions that take a PaymentResult: showing it in a dialog, or showing it as a preview.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;

public interface HistoryListener {
    void showDialog(PaymentResult item);

    void showPreview(PaymentResult item);
}
