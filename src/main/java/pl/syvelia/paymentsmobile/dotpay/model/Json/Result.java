package pl.syvelia.paymentsmobile.dotpay.model.Json;

/**
 * What the payment page reports: a payment result or a payment instruction.
 */
public abstract class Result {
}
