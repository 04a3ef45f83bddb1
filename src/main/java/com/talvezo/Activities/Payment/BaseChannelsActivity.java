/*
 * Shows a grid of payment channels and, when one is picked, confirms it in a dialog before
 * starting the payment form. Subclasses choose which channels appear through loadChannels and hand
 * themselves back through getActivity. onCreate finds the progress bar before building the grid
 * because the item factory receives it. The adapter is filled once, at creation. paymentManager is
 * assigned inside initChannelGrid, so loadChannels can rely on it only from that point on.
 */
package com.talvezo.Activities.Payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.talvezo.R;
import com.talvezo.helpers.payment.ChannelViewFactory;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.adapter.ChannelAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.ChannelInflater;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;

public abstract class BaseChannelsActivity extends AppCompatActivity {

  protected PaymentManager paymentManager;
  private ProgressBar progressBar;

  /**
   * Called once while the grid is built, after paymentManager has been assigned.
   */
  abstract List<Channel> loadChannels();

  abstract BaseChannelsActivity getActivity();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_channels);
    progressBar = (ProgressBar) findViewById(R.id.progress);
    initChannelGrid();
  }

  private void initChannelGrid() {
    paymentManager = PaymentManager.getInstance();
    ChannelViewFactory item_creator = new ChannelViewFactory(this.getActivity(), progressBar);
    ChannelInflater item_inflater = new ChannelInflater(LayoutInflater.from(getBaseContext()), item_creator, getBaseContext());
    ChannelAdapter channel_adapter = new ChannelAdapter(item_inflater, getBaseContext(), loadChannels());
    ((GridView) findViewById(R.id.payment_channels_grid)).setAdapter(channel_adapter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Hides the progress bar when the activity leaves the screen, so it is not still showing when
    // the user returns.
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Shows the channel's own offline message followed by a shared alert text. Only the OK button
   * marks the channel as a channel-type payment and opens the payment form for it.
   */
  public void onChannelSelected(final Channel channel) {
    DialogFactory.createSimpleOkNoErrorDialog(this,
        channel.getNot_online_message() + " " + getString(R.string.dpsdk_offline_channel_alert),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
            PaymentManager.getInstance().initialPaymentForm(getActivity(), channel);
          }
        }).show();
  }
}
