package pl.syvelia.paymentsmobile.dotpay.communication;

import f.b.a_2;
import f.b.f_2;
import f.b.j;
import f.b.n;
import f.b.s;
import f.b.t;
import f.b_2;
import f.d_2;
import f.l;

import java.util.List;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Currency;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Language;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;

/**
 * Endpoint declarations for the payment API. Each GET method has a blocking form that returns a
 * call object and a form that takes a callback, and paths are resolved against the base URL chosen
 * in DotPayInvoker.
 */
public interface DotPayInterface {


    /**
     * This overload also sends credit_card_id; the overload without it sends the same query
     * otherwise.
     */
    @f_2(a = "payment_api/channels/")
    b_2<MerchantInformation> getChannels(@s(a = "id") String id, @s(a = "amount") String amount, @s(a = "currency") String currency, @s(a = "lang") String lang, @s(a = "credit_card_customer_id") String dotpayCustomersId, @s(a = "credit_card_id") String creditCardId, @t Map<String, String> url);

    /**
     * Same request as the overload above, but the result is delivered through the callback instead
     * of a returned call.
     */
    @f_2(a = "payment_api/channels/")
    void getChannels(@s(a = "id") String id,
                     @s(a = "amount") String amount,
                     @s(a = "currency") String currency,
                     @s(a = "lang") String lang,
                     @s(a = "credit_card_customer_id") String dotpayCustomersId,
                     @s(a = "credit_card_id") String creditCardId,
                     @t Map<String, String> url, d_2<MerchantInformation> callback);


    /**
     * Has no credit_card_id parameter; DotPayInvoker uses it for the blocking and internal channel
     * lookups.
     */
    @f_2(a = "payment_api/channels/")
    b_2<MerchantInformation> getChannels(@s(a = "id") String id, @s(a = "amount") String amount, @s(a = "currency") String currency, @s(a = "lang") String lang, @s(a = "credit_card_customer_id") String dotpayCustomersId, @t Map<String, String> url);

    @f_2(a = "payment_api/channels/")
    void getChannels(@s(a = "id") String id,
                     @s(a = "amount") String amount,
                     @s(a = "currency") String currency,
                     @s(a = "lang") String lang,
                     @s(a = "credit_card_customer_id") String dotpayCustomersId,
                     @t Map<String, String> url, d_2<MerchantInformation> callback);



    @f_2(a = "payment_api/currencies/")
    b_2<List<Currency>> getCurrencies();


    @f_2(a = "payment_api/langs/")
    b_2<List<Language>> getLanguages();


    /**
     * Posted to the base URL itself with an empty path. All card fields go as query parameters,
     * and body is sent as the request body.
     */
    @n(a = "")
    void registerCard(@s(a = "amount") String amount,
                      @s(a = "id") String id,
                      @s(a = "currency") String currency,
                      @s(a = "lang") String lang,
                      @s(a = "brandName") String brand,
                      @s(a = "channel") String channel,
                      @s(a = "type") String guestType,
                      @s(a = "application") String application,
                      @s(a = "application_version") String applicationVersion,
                      @s(a = "control") String overrideControl,
                      @s(a = "firstname") String firstName,
                      @s(a = "lastname") String lastName,
                      @s(a = "email") String email,
                      @s(a = "credit_card_customer_id") String dClientId,
                      @s(a = "credit_card_store") String isStored,
                      @s(a = "credit_card_registration") String isRegistration,
                      @s(a = "credit_card_number") String creditCardNumber,
                      @s(a = "credit_card_security_code") String csc,
                      @s(a = "credit_card_expiration_date_month") String month,
                      @s(a = "credit_card_expiration_date_year") String year,
                      @s(a = "bylaw") String byLaw,
                      @s(a = "personal_data") String personalData,
                      @a_2 String body, d_2<PaymentResult> callback);


    /**
     * The leading slash makes this path absolute, so any path segment in the base URL is dropped.
     */
    @j(a = {"Accept: application/json", "Content-Type: application/json"})
    @n(a = "/payment_api/")
    void unregisterCard(
            @a_2 UnregisterData unregisterData,
            d_2<l> callback);


    @f_2(a = "payment_api/payment_operation_token/")
    b_2<OperationTokenResult> checkOperationToken(
            @s(a = "id") String id,
            @s(a = "amount") String amount,
            @s(a = "currency") String currency,
            @s(a = "control") String control,
            @s(a = "channel") String channel);

    @f_2(a = "payment_api/payment_operation/")
    b_2<PaymentResult> checkTransactionResult(
            @s(a = "id") String id,
            @s(a = "token") String token,
            @s(a = "number") String number,
            @s(a = "lang") String lang);
}
