/*
 * Fills the shared channel grid with only the channel whose id is the card channel id taken from
 * the payment library's card info.
 */
package com.talvezo.Activities.Payment;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;

public class ChannelsCardActivity extends BaseChannelsActivity {

  @Override
  BaseChannelsActivity getActivity() {
    return this;
  }

  @Override
  List<Channel> loadChannels() {
    return paymentManager.getChannels(new int[] {PaymentCardInfo.CARD_CHANNEL_ID});
  }
}
