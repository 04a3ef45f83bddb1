/*
 * Logs how a payment ended, at info level under the tag PaymentCallback. Success and failure each
 * log the process result type taken from the event's error result, and nothing else is done.
 */
package com.talvezo.utils.payment;

import android.util.Log;

import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentManagerCallback;

public class PaymentCallback implements PaymentManagerCallback {

  private static final String TAG = "PaymentCallback";

  @Override
  public void onPaymentSuccess(PaymentEndedEventArgs paymentEndedEventArgs) {
    Log.i(TAG, "onPaymentSuccess: " + paymentEndedEventArgs.getErrorResult().getProcessResultType());
  }

  @Override
  public void onPaymentFailure(PaymentEndedEventArgs paymentEndedEventArgs) {
    Log.i(TAG, "onPaymentFailure: " + paymentEndedEventArgs.getErrorResult().getProcessResultType());
  }
}
