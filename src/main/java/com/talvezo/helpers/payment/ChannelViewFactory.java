/*
 * Decides what tapping a payment channel does. A disabled channel only shows its disable message.
 * A channel marked not online goes to the activity's onChannelSelected. Any other channel shows
 * the progress bar and starts the SDK's payment form as a CHANNEL payment.
 */
package com.talvezo.helpers.payment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvezo.Activities.Payment.BaseChannelsActivity;

import pl.syvelia.paymentsmobile.dotpay.adapter.OnChannelClickListener;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;

public class ChannelViewFactory implements OnChannelClickListener {

  private final BaseChannelsActivity activity;
  private final ProgressBar progress;

  public ChannelViewFactory(BaseChannelsActivity activity, ProgressBar progress) {
    this.activity = activity;
    this.progress = progress;
  }

  @Override
  public void showUserView(Channel channel) {
    // The disabled check comes first, so a disabled channel reaches neither payment path, even if
    // it is also not online.
    if (channel.isDisable()) {
      Toast.makeText(activity, channel.getDisable_message(), Toast.LENGTH_SHORT).show();
    } else if (channel.is_not_online()) {
      activity.onChannelSelected(channel);
    } else {
      progress.setVisibility(View.VISIBLE);
      channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
      PaymentManager.getInstance().initialPaymentForm(activity, channel);
    }
  }
}
