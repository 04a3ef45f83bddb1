/*
 * Turns the error body of a failed Retrofit response into an APIError. It uses the response-body
 * converter registered on DotPayInvoker's Retrofit instance, with no annotations. If conversion
 * throws IOException, an empty APIError is returned, so an unreadable body never reaches the
 * caller as an exception.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import retrofit2.Converter;
import retrofit2.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;

import pl.syvelia.paymentsmobile.dotpay.communication.DotPayInvoker;
import pl.syvelia.paymentsmobile.dotpay.model.APIError;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        Converter converter =
                DotPayInvoker.getInstance().getRetrofit().responseBodyConverter(APIError.class, new Annotation[0]);


        APIError error;
        try {
            error = (APIError) converter.convert(response.errorBody());
        } catch (IOException e) {
            return new APIError();
        }
        return error;
    }
}
