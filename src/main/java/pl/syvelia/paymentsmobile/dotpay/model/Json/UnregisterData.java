/*
 * Holds four independent string fields, each behind a plain getter and setter; nothing is checked,
 * so a field stays null until set and setters store null or empty values as given.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class UnregisterData {
    /**
     * Accessor names repeat these underscored field names exactly, so renaming a field means
     * renaming its getter and setter to match.
     */
    private String credit_card_customer_id;
    private String credit_card_id;
    private String id;
    private String unregister_type;

    public String getCredit_card_customer_id() {
        return credit_card_customer_id;
    }

    public String getCredit_card_id() {
        return credit_card_id;
    }

    public String getId() {
        return id;
    }

    public String getUnregister_type() {
        return unregister_type;
    }

    public void setCredit_card_customer_id(String credit_card_customer_id) {
        this.credit_card_customer_id = credit_card_customer_id;
    }

    public void setCredit_card_id(String credit_card_id) {
        this.credit_card_id = credit_card_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnregister_type(String unregister_type) {
        this.unregister_type = unregister_type;
    }
}
