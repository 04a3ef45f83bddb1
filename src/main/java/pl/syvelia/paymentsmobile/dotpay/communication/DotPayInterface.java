/*
 * Retrofit declarations of the payment API calls: channel lookup, currency and language lists,
 * card registration and unregistration, operation token checks and transaction result checks.
 * Relative paths resolve against the base URL of the Retrofit instance that creates the service.
 * Methods that return Call can either be executed on the calling thread or enqueued with a
 * callback.
 */
package pl.syvelia.paymentsmobile.dotpay.communication;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.List;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Currency;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Language;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;

public interface DotPayInterface {


    @GET("payment_api/channels/")
    Call<MerchantInformation> getChannels(@Query("id") String id, @Query("amount") String amount, @Query("currency") String currency, @Query("lang") String lang, @Query("credit_card_customer_id") String dotpayCustomersId, @Query("credit_card_id") String creditCardId, @QueryMap Map<String, String> url);

    @GET("payment_api/channels/")
    void getChannels(@Query("id") String id,
                     @Query("amount") String amount,
                     @Query("currency") String currency,
                     @Query("lang") String lang,
                     @Query("credit_card_customer_id") String dotpayCustomersId,
                     @Query("credit_card_id") String creditCardId,
                     @QueryMap Map<String, String> url, Callback<MerchantInformation> callback);


    /**
     * The same channel lookup without the credit_card_id parameter;
     * DotPayInvoker.getInternalChannels and its synchronous getChannels use this form.
     */
    @GET("payment_api/channels/")
    Call<MerchantInformation> getChannels(@Query("id") String id, @Query("amount") String amount, @Query("currency") String currency, @Query("lang") String lang, @Query("credit_card_customer_id") String dotpayCustomersId, @QueryMap Map<String, String> url);

    @GET("payment_api/channels/")
    void getChannels(@Query("id") String id,
                     @Query("amount") String amount,
                     @Query("currency") String currency,
                     @Query("lang") String lang,
                     @Query("credit_card_customer_id") String dotpayCustomersId,
                     @QueryMap Map<String, String> url, Callback<MerchantInformation> callback);



    /**
     * Lists the currencies, parsed from a JSON array by the Gson converter.
     */
    @GET("payment_api/currencies/")
    Call<List<Currency>> getCurrencies();


    /**
     * Lists the languages, parsed from a JSON array by the Gson converter.
     */
    @GET("payment_api/langs/")
    Call<List<Language>> getLanguages();


    /**
     * Posted to the base URL itself, which "." names. All card fields go as query parameters,
     * and body is sent as the request body.
     */
    @POST(".")
    Call<PaymentResult> registerCard(@Query("amount") String amount,
                      @Query("id") String id,
                      @Query("currency") String currency,
                      @Query("lang") String lang,
                      @Query("brandName") String brand,
                      @Query("channel") String channel,
                      @Query("type") String guestType,
                      @Query("application") String application,
                      @Query("application_version") String applicationVersion,
                      @Query("control") String overrideControl,
                      @Query("firstname") String firstName,
                      @Query("lastname") String lastName,
                      @Query("email") String email,
                      @Query("credit_card_customer_id") String dClientId,
                      @Query("credit_card_store") String isStored,
                      @Query("credit_card_registration") String isRegistration,
                      @Query("credit_card_number") String creditCardNumber,
                      @Query("credit_card_security_code") String csc,
                      @Query("credit_card_expiration_date_month") String month,
                      @Query("credit_card_expiration_date_year") String year,
                      @Query("bylaw") String byLaw,
                      @Query("personal_data") String personalData,
                      @Body String body);


    /**
     * The leading slash makes the path absolute from the host root, so any path segment in the
     * base URL is dropped. The body is serialised to JSON by the converter.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/payment_api/")
    Call<Void> unregisterCard(
            @Body UnregisterData unregisterData);


    /**
     * Asks for an operation token for a payment identified by the id, amount, currency, control
     * and channel values.
     */
    @GET("payment_api/payment_operation_token/")
    Call<OperationTokenResult> checkOperationToken(
            @Query("id") String id,
            @Query("amount") String amount,
            @Query("currency") String currency,
            @Query("control") String control,
            @Query("channel") String channel);

    /**
     * Fetches the result of one payment operation, chosen by merchant id, token and operation
     * number, with texts in the given language.
     */
    @GET("payment_api/payment_operation/")
    Call<PaymentResult> checkTransactionResult(
            @Query("id") String id,
            @Query("token") String token,
            @Query("number") String number,
            @Query("lang") String lang);
}
