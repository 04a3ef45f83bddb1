/*
 * Describes a stored credit card as sent in JSON and kept by ORMLite. Gson maps three snake_case
 * keys onto camelCase fields. Every field except cvv is a column. The brand is a foreign row that
 * is created and loaded together with the card. isRemoved marks a card as removed while its row
 * stays in the table. equals and hashCode use the same nine fields, so equal cards give equal
 * hashes.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class CreditCardInfo {
    /**
     * The database assigns this on insert; allowGeneratedIdInsert keeps a preset non-zero id
     * instead.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * The JSON key masked_number is read into maskedNumber; the column uses the Java field name.
     */
    @SerializedName("masked_number")
    @DatabaseField
    private String maskedNumber;

    @SerializedName("credit_card_id")
    @DatabaseField
    private String creditCardId;

    @SerializedName("unregister_url")
    @DatabaseField
    private String unregisterUrl;

    /**
     * Not a column, so it is lost when the card is saved and loaded again, and reloaded cards have
     * it null.
     */
    private String cvv;

    @DatabaseField
    private String date;

    @DatabaseField
    private int channelId;

    /**
     * Stored in the column named by FIELD_NAME_BRAND. foreignAutoCreate inserts a Brand whose id
     * is still unset when the card is created, and foreignAutoRefresh loads the full Brand
     * whenever the card is queried.
     */
    @DatabaseField(foreign = true, columnName = FIELD_NAME_BRAND, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Brand brand;

    @DatabaseField
    private boolean isRemoved = false;

    /**
     * It is a compile-time constant, which lets the brand annotation above use it before this
     * declaration.
     */
    public static final String FIELD_NAME_BRAND = "brand";

    /**
     * Never returns null: a missing brand yields a fresh empty Brand that is not kept. Each such
     * call returns a new object, and edits to it are lost unless passed to setBrand.
     */
    public Brand getBrand() {
        return brand == null ? new Brand() : brand;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getCreditCardId() {
        return creditCardId;
    }

    public String getCvv() {
        return cvv;
    }

    public String getDate() {
        return date;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getUnregisterUrl() {
        return unregisterUrl;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    /* ...................... setters ......................... */
    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMaskedNumber(String maskedNumber) {
        this.maskedNumber = maskedNumber;
    }

    public void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public void setUnregisterUrl(String unregisterUrl) {
        this.unregisterUrl = unregisterUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardInfo that = (CreditCardInfo) o;

        if (id != that.id) return false;
        if (channelId != that.channelId) return false;
        if (isRemoved != that.isRemoved) return false;
        if (maskedNumber != null ? !maskedNumber.equals(that.maskedNumber) : that.maskedNumber != null)
            return false;
        if (creditCardId != null ? !creditCardId.equals(that.creditCardId) : that.creditCardId != null)
            return false;
        if (unregisterUrl != null ? !unregisterUrl.equals(that.unregisterUrl) : that.unregisterUrl != null)
            return false;
        if (cvv != null ? !cvv.equals(that.cvv) : that.cvv != null) return false;
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        return !(brand != null ? !brand.equals(that.brand) : that.brand != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves; id 5 gives 5.
        int result = (int) (id ^ (id >>> 32));
        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0.
        result = 31 * result + (maskedNumber != null ? maskedNumber.hashCode() : 0);
        result = 31 * result + (creditCardId != null ? creditCardId.hashCode() : 0);
        result = 31 * result + (unregisterUrl != null ? unregisterUrl.hashCode() : 0);
        result = 31 * result + (cvv != null ? cvv.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + channelId;
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (isRemoved ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CreditCardInfo{" +
                "id=" + id +
                ", maskedNumber='" + maskedNumber + '\'' +
                ", creditCardId='" + creditCardId + '\'' +
                ", unregisterUrl='" + unregisterUrl + '\'' +
                ", cvv='" + cvv + '\'' +
                ", date='" + date + '\'' +
                ", channelId=" + channelId +
                ", brand=" + brand +
                ", isRemoved=" + isRemoved +
                '}';
    }
}
