/*
 * A GenericListAdapter over a list of Channel objects, with ChannelInflater drawing each row. A
 * null list becomes an empty one.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.ChannelInflater;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;

public class ChannelAdapter extends GenericListAdapter<Channel> {
    public ChannelAdapter(ChannelInflater inflater, Context context, List<Channel> channels) {
        super(inflater, context, channels);
    }
}
