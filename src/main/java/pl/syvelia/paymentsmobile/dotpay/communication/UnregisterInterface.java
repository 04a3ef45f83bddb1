/*
 * Retrofit declaration of one JSON POST that sends UnregisterData to the root of the base URL
 * given to UnregisterInvoker, with no response body.
 */
package pl.syvelia.paymentsmobile.dotpay.communication;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.Call;

import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;

public interface UnregisterInterface {

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/")
    Call<Void> unregisterCard(@Body UnregisterData unregisterData);
}
