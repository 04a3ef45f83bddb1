/*
 * Carries two flags, both false until a setter changes them, that record whether a credit card
 * number and a credit card store are present; each flag has a plain getter and setter.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

public class PaymentCardValidationResponse {
    private boolean hasCreditCardNumber = false;
    private boolean hasCreditCardStore = false;

    public boolean hasCreditCardNumber() {
        return hasCreditCardNumber;
    }

    public boolean hasCreditCardStore() {
        return hasCreditCardStore;
    }

    public void setHasCreditCardNumber(boolean hasCreditCardNumber) {
        this.hasCreditCardNumber = hasCreditCardNumber;
    }

    public void setHasCreditCardStore(boolean hasCreditCardStore) {
        this.hasCreditCardStore = hasCreditCardStore;
    }
}
