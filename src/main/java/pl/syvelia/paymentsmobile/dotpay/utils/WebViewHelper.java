/*
 * Builds the URL-encoded parameter string for a payment request from a PaymentModel, and offers
 * two small web helpers: Base64 decoding to a String and creating a WebView with JavaScript
 * enabled. getQueryString seeds a QueryString with the amount. It then appends model-derived and
 * fixed pairs in a set order, and finally the sender and additional-information maps, joining each
 * name=value with '&'. QueryString builds its text in one mutable field, so its constructor
 * supplies the first pair and every later add call prefixes '&'.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import android.util.Base64;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

public class WebViewHelper {

    private static final String AMOUNT = "amount";
    public static final String ANDROID = "Android";
    private static final String API_VERSION = "api_version";
    private static final String APPLICATION = "application";
    private static final String APPLICATION_VERSION = "application_version";
    public static final String BASE_64 = "base64";
    private static final String CHANNEL = "channel";
    private static final String CONTROL = "control";
    private static final String CURRENCY = "currency";
    private static final String DESCRIPTION = "description";
    private static final String LANGUAGE = "lang";
    private static final String MERCHANT_ID = "id";
    private static final String TYPE = "type";
    public static final String URLC = "urlc";
    private static final String WARRANTY = "warranty";


    private String lang;

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Decodes with the default Base64 flags and builds the String from the decoded bytes with the
     * platform default charset. The decoded text is also written to the error log. A null argument
     * throws at getBytes.
     */
    public static String decodeBase(String toDecode){

        byte[] decodedData = Base64.decode(toDecode.getBytes(), Base64.DEFAULT);
        String postData = new String(decodedData);
        Log.e("decode ", "decodeBase: " + postData);

        return postData;

    }


    /**
     * The order of the result follows the add calls. Amount comes first, then id, the optional
     * currency and lang, description, channel, the sender pairs, the fixed
     * type/application/version/control/api_version pairs, the optional customer id and urlc, and
     * finally the additional information. Currency, lang, credit_card_customer_id and urlc are
     * skipped when null or empty. Every other value goes straight to URLEncoder, which throws on
     * null. Names are not deduplicated, so a map key equal to an existing name adds a second pair.
     */
    public static String getQueryString(PaymentModel paymentModel) {

        QueryString queryString = new QueryString(AMOUNT, parseDoubleToString(paymentModel));

        queryString.add(MERCHANT_ID, paymentModel.getRecipientId());

        if (!StringHelper.isNullOrEmpty(paymentModel.getCurrency()))
            queryString.add(CURRENCY, paymentModel.getCurrency());

        if (!StringHelper.isNullOrEmpty(paymentModel.getLanguage()))
            queryString.add(LANGUAGE, paymentModel.getLanguage());

        queryString.add(DESCRIPTION, paymentModel.getDescription());


        queryString.add(CHANNEL, parseIntegerToString(paymentModel));

        // Sender pairs sit between channel and type, in the map's own iteration order.
        initialPersonalData(paymentModel, queryString);

        queryString.add(TYPE, "5");
        queryString.add(APPLICATION, "android");
        queryString.add(APPLICATION_VERSION, "1.2.1-8");
        queryString.add(CONTROL, paymentModel.getControl());
        queryString.add(API_VERSION, "dev");

        if (!StringHelper.isNullOrEmpty(paymentModel.getCredit_card_customer_id()))
            queryString.add("credit_card_customer_id", paymentModel.getCredit_card_customer_id());

        if (!StringHelper.isNullOrEmpty(paymentModel.getUrlc())) {
            queryString.add(URLC, paymentModel.getUrlc());
        }

        initAditionalInfo(paymentModel, queryString);

        return queryString.toString();
    }

    /**
     * Unlike initialPersonalData, this loop has no null check, so a null additional-information
     * map throws here.
     */
    private static void initAditionalInfo(PaymentModel paymentModel, QueryString queryString) {
        for (Map.Entry<String, String> entry : paymentModel.getAdditionalInformation().entrySet()) {
            queryString.add(entry.getKey(), entry.getValue());
        }
    }


    /**
     * JavaScript is switched on and a default WebChromeClient is attached before the view is
     * returned; the caller decides where to add it and what to load.
     */
    public static WebView initWebProxy(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        return webView;
    }

    private static void initialPersonalData(PaymentModel paymentModel, QueryString queryString) {
        Map<String,String> senderMap = paymentModel.getSenderInformation();
        if(senderMap!=null){
            for (Map.Entry<String, String> entry : senderMap.entrySet()) {
                queryString.add(entry.getKey(),entry.getValue());
            }
        }
    }




    /**
     * Double.toString gives "12.5" for 12.5 and "100.0" for 100. It switches to exponent form such
     * as "1.0E7" for values of ten million or more.
     */
    private static String parseDoubleToString(PaymentModel paymentModel) {
        return Double.toString(paymentModel.getAmount());
    }



    // In the one-click process the fixed channel 248 is used instead of the selected one
    private static String parseIntegerToString(PaymentModel paymentModel) {
        // The one-click flag is read from the shared AppSDK preferences at call time. When it is
        // false, getLastSelectedChannel must be non-null.
        return Integer.toString(AppSDK.getInstance().getPreferencesManager().getOneClickProcess() ?
                PaymentCardInfo.CARD_CHANNEL_ID : paymentModel.getLastSelectedChannel().getId());
    }

    /**
     * Example: new QueryString("amount", "12.5") followed by add("id", "123") gives
     * "amount=12.5&id=123". URLEncoder turns a space into '+' and '&' into "%26", so values cannot
     * break the separators.
     */
    static class QueryString {
        private String query = "";

        public QueryString(String name, String value) {
            encode(name, value);
        }

        private void encode(String name, String value) {
            try {
                query += URLEncoder.encode(name, "UTF-8");
                query += "=";
                query += URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                // Rethrowing unchecked spares callers a checked exception.
                throw new RuntimeException("Broken VM does not support UTF-8");
            }
        }

        public void add(String name, String value) {
            query += "&";
            encode(name, value);
        }

        public String getQuery() {
            return query;
        }

        @Override
        public String toString() {

            return getQuery();
        }
    }

}
