/*
 * Holds twelve string values describing a payment, an optional currency exchange and its receiver,
 * each with a getter and setter and all printed by toString in declaration order. Nothing is
 * parsed, converted or checked, so every amount, rate and flag stays text until a caller reads it.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class PaymentDetails {

    /**
     * amount, currency and money are three separate strings, and nothing here keeps them
     * consistent with each other.
     */
    private String amount;
    private String currency;
    private String money;
    /**
     * The original_ fields sit beside amount, currency and money and are set independently of
     * them, and no value is copied or derived between the two groups.
     */
    private String original_amount;
    private String original_currency;
    private String original_money;
    /**
     * A string, not a boolean, so any truth test depends on how the caller reads its text.
     */
    private String is_exchanged;
    private String exchange;
    private String exchange_reverse;
    /**
     * Rates are kept as text with whatever decimal digits the set string carries, and no
     * arithmetic is done on them here.
     */
    private String exchange_rate;
    private String receiver;
    /**
     * Stored as given, with no format check on the address.
     */
    private String receiver_email;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExchange() {
        return exchange;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public String getExchange_reverse() {
        return exchange_reverse;
    }

    public String getIs_exchanged() {
        return is_exchanged;
    }

    public String getMoney() {
        return money;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getOriginal_currency() {
        return original_currency;
    }

    public String getOriginal_money() {
        return original_money;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiver_email() {
        return receiver_email;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public void setExchange_reverse(String exchange_reverse) {
        this.exchange_reverse = exchange_reverse;
    }

    public void setIs_exchanged(String is_exchanged) {
        this.is_exchanged = is_exchanged;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setOriginal_currency(String original_currency) {
        this.original_currency = original_currency;
    }

    public void setOriginal_money(String original_money) {
        this.original_money = original_money;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiver_email(String receiver_email) {
        this.receiver_email = receiver_email;
    }

    @Override
    public String toString() {
        // Field labels are written as literals, so renaming a field does not change what toString
        // prints for it.
        return "PaymentDetails{" +
                "amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", money='" + money + '\'' +
                ", original_amount='" + original_amount + '\'' +
                ", original_currency='" + original_currency + '\'' +
                ", original_money='" + original_money + '\'' +
                ", is_exchanged='" + is_exchanged + '\'' +
                ", exchange='" + exchange + '\'' +
                ", exchange_reverse='" + exchange_reverse + '\'' +
                ", exchange_rate='" + exchange_rate + '\'' +
                ", receiver='" + receiver + '\'' +
                ", receiver_email='" + receiver_email + '\'' +
                '}';
    }
}
