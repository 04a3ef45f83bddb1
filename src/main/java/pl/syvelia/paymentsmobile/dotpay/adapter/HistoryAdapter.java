/*
 * A GenericListAdapter over a list of PaymentResult objects, with HistoryInflater drawing each
 * row. A null list becomes an empty one.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.HistoryInflater;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;

public class HistoryAdapter extends GenericListAdapter<PaymentResult> {
    public HistoryAdapter(HistoryInflater inflater, Context context, List<PaymentResult> list) {
        super(inflater, context, list);
    }
}
