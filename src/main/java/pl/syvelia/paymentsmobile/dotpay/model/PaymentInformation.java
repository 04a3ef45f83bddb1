/*
 * Describes one payment. The constructor fixes the merchant id, amount, description and currency,
 * while sender and additional information live in maps and control can be set later.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment the host asks for.
 */
public class PaymentInformation {
    private String merchantId;
    private double amount;
    private String description;
    private String currency;
    /**
     * Both maps start empty rather than null, and their getters hand out the map objects
     * themselves, so callers fill them in place; setSenderInformation swaps in another map, which
     * may be null.
     */
    private Map<String, String> senderInformation = new HashMap<>();
    /**
     * With no setter, this map changes only through the object that getAdditionalInformation
     * returns.
     */
    private Map<String, String> additionalInformation = new HashMap<>();
    private String urlc;
    private String control;

    public PaymentInformation(String merchantId, double amount, String description, String currency) {
        this.merchantId = merchantId;
        this.amount = amount;
        this.description = description;
        this.currency = currency;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public Map<String, String> getSenderInformation() {
        return senderInformation;
    }

    public void setSenderInformation(Map<String, String> senderInformation) {
        this.senderInformation = senderInformation;
    }

    public Map<String, String> getAdditionalInformation() {
        return additionalInformation;
    }

    public String getUrlc() {
        return urlc;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }
}
