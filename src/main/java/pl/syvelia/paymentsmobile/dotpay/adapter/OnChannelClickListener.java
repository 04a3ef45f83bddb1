/*
 * Receives the Channel the user tapped; ChannelViewFactory implements it.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;

public interface OnChannelClickListener {
    void showUserView(Channel channel);
}
