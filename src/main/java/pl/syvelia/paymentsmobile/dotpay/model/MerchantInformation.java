package pl.syvelia.paymentsmobile.dotpay.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentDetails;

/**
 * The channel list answer: the merchant's channels, the payment's details, the forms and the countries.
 */
public class MerchantInformation {
    private List<Channel> channels = new ArrayList<>();
    @SerializedName("payment_details")
    private PaymentDetails paymentDetails;
    private List<Form> forms = new ArrayList<>();
    private List<Country> countries = new ArrayList<>();

    public List<Channel> getChannels() {
        return channels;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public List<Form> getForms() {
        return forms;
    }

    public List<Country> getCountries() {
        return countries;
    }
}
