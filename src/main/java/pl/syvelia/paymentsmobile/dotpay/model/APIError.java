package pl.syvelia.paymentsmobile.dotpay.model;

import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;

/**
 * The error body of the payment API ({"error_code", "detail"}).
 */
public class APIError extends ErrorCode {
}
