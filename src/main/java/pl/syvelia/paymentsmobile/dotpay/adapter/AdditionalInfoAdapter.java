/*
 * A GenericCustomListAdapter for AdditionalInfoParam rows. It starts empty, and the given
 * AdditionalInfoInflater draws each row.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;

import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.AdditionalInfoInflater;
import pl.syvelia.paymentsmobile.dotpay.model.Json.AdditionalInfoParam;

public class AdditionalInfoAdapter extends GenericCustomListAdapter<AdditionalInfoParam> {
    public AdditionalInfoAdapter(AdditionalInfoInflater inflater, Context context) {
        super(inflater, context);
    }
}
