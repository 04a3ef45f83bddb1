package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class Currency {
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
