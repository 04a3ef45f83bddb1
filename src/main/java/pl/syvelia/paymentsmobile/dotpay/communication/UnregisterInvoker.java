/*
 * Sends card unregistration requests to a base URL chosen by the caller. Each getInstance call
 * builds a new Retrofit client for that URL. Every request passes through an interceptor that adds
 * application and SDK version headers, and the call runs synchronously on the calling thread.
 */
package pl.syvelia.paymentsmobile.dotpay.communication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;
import pl.syvelia.paymentsmobile.dotpay.utils.Settings;

public class UnregisterInvoker {

    /**
     * Overwritten by each construction, since every getInstance call builds a new instance.
     */
    private static Retrofit retrofit;
    private static UnregisterInvoker instance;
    private UnregisterInterface unregisterInterface;

    private UnregisterInvoker(String url) {
        retrofit = getRetrofitClient(url);
        unregisterInterface = retrofit.create(UnregisterInterface.class);
    }

    private OkHttpClient createClient(HttpLoggingInterceptor.Level loggerLevel) {

        return new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(createInterceptor())
                .build();
    }

    /**
     * Rebuilds each outgoing request with the extra headers and passes it on down the chain.
     */
    private Interceptor createInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request userRequest = chain.request();

                // The SDK version from Settings is sent as the application_version header.
                Request req = initRequestWithHeader(userRequest, Settings.getSDKVersion());
                Response response = chain.proceed(req);
                response.cacheResponse();

                return response;
            }
        };

    }

    private Gson getGson() {
        return new GsonBuilder()
                .setLenient()
                .create();
    }

    /**
     * Nothing is cached, so every call builds a new client and interface for the given URL.
     */
    public static UnregisterInvoker getInstance(String url) {
        instance = new UnregisterInvoker(url);
        return instance;
    }

    /**
     * Retrofit requires the base URL to end with "/", and throws IllegalArgumentException
     * otherwise.
     */
    private Retrofit getRetrofitClient(String url) {
        Retrofit.Builder builder = null;

        HttpLoggingInterceptor.Level loggerLevel = HttpLoggingInterceptor.Level.NONE;
        builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(getGson()));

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
     * addHeader appends, so a header of the same name already on the request is kept beside the
     * new one.
     */
    private Request initRequestWithHeader(Request userRequest, String version) {

        return userRequest.newBuilder()
                .addHeader("application", "android")
                .addHeader("application_version", version)
                .build();
    }

    /**
     * Blocks the calling thread. It returns null only on an IOException, and a server error comes
     * back as a Response with isSuccessful() false.
     */
    public retrofit2.Response<Void> unregisterCard(UnregisterData unregisterData) {
        try {
            return unregisterInterface.unregisterCard(unregisterData).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
