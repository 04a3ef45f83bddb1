/*
 * Static wrappers that parse raw JSON into ErrorCode or PaymentResult, creating a new default Gson
 * for each call, so no state is kept between calls.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import com.google.gson.Gson;

import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;

public class JsonSerializer {

    public static ErrorCode deserializeErrorCode(String rawBody) {
        return new Gson().fromJson(rawBody, ErrorCode.class);
    }

    public static PaymentResult deserializePaymentResult(String any){
        return new Gson().fromJson(any, PaymentResult.class);
    }
}
