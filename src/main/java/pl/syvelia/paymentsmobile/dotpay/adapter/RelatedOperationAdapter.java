/*
 * A GenericCustomListAdapter for RelatedOperation rows. It starts empty, and the given
 * RelatedOperationInflater draws each row.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.RelatedOperationInflater;
import pl.syvelia.paymentsmobile.dotpay.model.Json.RelatedOperation;

public class RelatedOperationAdapter extends GenericCustomListAdapter<RelatedOperation> {
    public RelatedOperationAdapter(RelatedOperationInflater inflater, Context context) {
        super(inflater, context);
    }
}
