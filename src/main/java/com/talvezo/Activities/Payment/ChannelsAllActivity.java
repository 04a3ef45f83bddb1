/*
 * Fills the shared channel grid with all channels of the transfer, fast-transfer and cash payment
 * types, selected by type rather than by id.
 */
package com.talvezo.Activities.Payment;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.enums.PaymentType;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;

public class ChannelsAllActivity extends BaseChannelsActivity {


  @Override
  BaseChannelsActivity getActivity() {
    return this;
  }

  @Override
  List<Channel> loadChannels() {
    return paymentManager.getChannels(new PaymentType[]{PaymentType.Transfers, PaymentType.FastTransfers, PaymentType.Cash});
  }
}
