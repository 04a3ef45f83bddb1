/*
 * Singleton that builds one Retrofit client for DotPayInterface and exposes its calls. At
 * construction the stored application version picks the target. "Test version" selects the test
 * base URL and full body logging; any other version selects the release URL with no logging.
 * Synchronous wrappers block the calling thread and return null when the call fails with an
 * IOException, while one getChannels overload rethrows it instead. Asynchronous wrappers enqueue
 * the caller's callback. reset() drops the instance, so the next getInstance reads the version
 * again.
 */
package pl.syvelia.paymentsmobile.dotpay.communication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Constants;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Currency;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Language;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;

public class DotPayInvoker {

    /**
     * Static, and assigned again each time an instance is built; getRetrofit returns the client of
     * the latest instance.
     */
    private static Retrofit retrofit;
    private static DotPayInvoker instance;
    private DotPayInterface dotPayInterface;

    private DotPayInvoker() {
        retrofit = getRetrofitClient();
        dotPayInterface = retrofit.create(DotPayInterface.class);
    }


    /**
     * Connect, read and write each time out after 60 seconds. The logging interceptor is added as
     * an application interceptor, so it logs each call once.
     */
    private OkHttpClient createClient(HttpLoggingInterceptor.Level loggerLevel) {

        return new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(getTestInterceptor(loggerLevel))
                .build();
    }


    /**
     * Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names or
     * single-quoted strings.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .setLenient()
                .create();
    }

    /**
     * Built on the first call and reused until reset() clears it.
     */
    public static DotPayInvoker getInstance() {
        if (instance == null)
            instance = new DotPayInvoker();
        return instance;
    }

    private Retrofit getRetrofitClient() {
        Retrofit.Builder builder = null;

        HttpLoggingInterceptor.Level loggerLevel;

        // The comparison ignores case, and getApplicationVersion must not return null.
        if (AppSDK.getInstance().getPreferencesManager().getApplicationVersion().equalsIgnoreCase("Test version")) {
            builder = new Retrofit.Builder()
                    .baseUrl(Constants.DOT_PAY_WEB_PAYMENT_URL_TEST)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));

            // BODY logs request and response headers and bodies in full.
            loggerLevel = HttpLoggingInterceptor.Level.BODY;

        } else {
            builder = new Retrofit.Builder()
                    .baseUrl(Constants.DOT_PAY_WEB_PAYMENT_URL_RELEASE)
                    .addConverterFactory(GsonConverterFactory.create(getGson()));


            // NONE turns logging off, though the interceptor stays in the chain.
            loggerLevel = HttpLoggingInterceptor.Level.NONE;
        }

        return builder
                .client(createClient(loggerLevel))
                .build();
    }

    private HttpLoggingInterceptor getTestInterceptor(HttpLoggingInterceptor.Level loggerLevel) {
        HttpLoggingInterceptor interceptorLog = new HttpLoggingInterceptor();
        interceptorLog.setLevel(loggerLevel);
        return interceptorLog;
    }

    /**
     * After this, the next getInstance builds a new client, which picks up a changed application
     * version.
     */
    public static void reset() {
        instance = null;
    }


    /**
     * execute() blocks, so this must run off the Android main thread. A server error still returns
     * a Response, with isSuccessful() false; only an IOException gives null.
     */
    public Response<OperationTokenResult> checkOperationToken(String id, String amount, String currency, String control, String channel) {
        try {
            return dotPayInterface.checkOperationToken(id, amount, currency, control, channel).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response<PaymentResult> checkTransactionResult(String id, String token, String number, String lang) {
        try {
            return dotPayInterface.checkTransactionResult(id, token, number, lang).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other synchronous wrappers, this one wraps an IOException in a RuntimeException
     * instead of returning null.
     */
    public Response<MerchantInformation> getChannels(String id,
                                              String amount,
                                              String currency,
                                              String lang,
                                              String dotpayCustomersId,
                                              Map<String, String> url) {
        try {
            return dotPayInterface.getChannels(id, amount, currency, lang, dotpayCustomersId, url).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs asynchronously; on Android, Retrofit delivers the callback on the main thread by
     * default.
     */
    public void getChannels(String id,
                            String amount,
                            String currency,
                            String lang,
                            String dotpayCustomersId,
                            String creditCardId,
                            Map<String, String> url,
                            Callback<MerchantInformation> callback) {
        dotPayInterface.getChannels(id, amount, currency, lang, dotpayCustomersId, creditCardId, url).enqueue(callback);
    }


    public Response<List<Currency>> getCurrencies() {
        try {
            return dotPayInterface.getCurrencies().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the Call without running it, so the caller can execute or enqueue it, and a Call can
     * run only once.
     */
    public Call<MerchantInformation> getInternalChannels(String id,
                                                        String amount,
                                                        String currency,
                                                        String lang,
                                                        String dotpayCustomersId,
                                                        Map<String, String> url) {
        return dotPayInterface.getChannels(id, amount, currency, lang, dotpayCustomersId, url);
    }


    public Response<List<Language>> getLanguages() {
        try {
            return dotPayInterface.getLanguages().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Passes every argument straight through in the interface's order and enqueues the call. The
     * result or failure reaches only the callback.
     */
    public void registerCard(String amount,
                             String id,
                             String currency,
                             String lang,
                             String brand,
                             String channel,
                             String guestType,
                             String application,
                             String applicationVersion,
                             String control,
                             String firstName,
                             String lastName,
                             String email,
                             String dclientId,
                             String isStored,
                             String isRegistration,
                             String creditCardNumber,
                             String csc,
                             String month,
                             String year,
                             String byLaw,
                             String personalData,
                             String body,
                             Callback<PaymentResult> callback) {

        dotPayInterface.registerCard(
                amount,
                id,
                currency,
                lang,
                brand,
                channel,
                guestType,
                application,
                applicationVersion,
                control,
                firstName,
                lastName,
                email,
                dclientId,
                isStored,
                isRegistration,
                creditCardNumber,
                csc,
                month,
                year,
                byLaw,
                personalData,
                body
        ).enqueue(callback);
    }


}
