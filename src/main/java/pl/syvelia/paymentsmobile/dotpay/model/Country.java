package pl.syvelia.paymentsmobile.dotpay.model;

/**
 * A country of the channel list answer.
 */
public class Country {
}
