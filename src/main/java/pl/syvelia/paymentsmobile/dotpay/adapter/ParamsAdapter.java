/*
 * A GenericCustomListAdapter for Param rows. It starts empty, and ParamsInflater draws each row.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.ParamsInflater;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Param;

public class ParamsAdapter extends GenericCustomListAdapter<Param> {
    public ParamsAdapter(ParamsInflater inflater, Context context) {
        super(inflater, context);
    }
}
