/*
 * Fills the shared channel grid with the single channel whose id is 73, selected by id rather than
 * by payment type.
 */
package com.talvezo.Activities.Payment;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;

public class ChannelsBlikActivity extends BaseChannelsActivity {

  @Override
  BaseChannelsActivity getActivity() {
    return this;
  }

  @Override
  List<Channel> loadChannels() {
    return paymentManager.getChannels(new int[] {73});
  }
}
