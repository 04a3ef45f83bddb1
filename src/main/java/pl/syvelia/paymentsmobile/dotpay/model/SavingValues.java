/*
 * ORMLite table mapping that stores one payment's recipient, address and language data with a
 * generated id. It also links to a PaymentResult and a Channel as foreign rows. The implicit
 * no-argument constructor is what ORMLite uses to build instances when reading rows.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

import com.j256.ormlite.field.DatabaseField;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SavingValues {
    // ORMLite generates the id on create. allowGeneratedIdInsert lets a row whose dbId has already
    // been set be inserted with that value instead.
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long dbId;

    @DatabaseField
    public String recipientId;
    // The annotation covers every variable in this declaration, so each of the four names gets its
    // own column.
    @DatabaseField
    public String recipientName, recipientLatName, recipientEmail, recipientPhone;
    // As above, one annotation gives each of the four address fields its own column.
    @DatabaseField
    public String street, buildingNo, flatNo, postCode;
    @DatabaseField
    public String city, country;
    @DatabaseField
    public String language;

    // Stored as a foreign id column. foreignAutoCreate inserts an unsaved PaymentResult when this
    // row is created, and foreignAutoRefresh loads its fields when this row is read.
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private PaymentResult paymentResult;


    // Same foreign handling as paymentResult, applied to the last selected Channel.
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Channel lastSelectedChannel;

    /* Getters */
    public String getBuildingNo() {
        return buildingNo;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public long getDbId() {
        return dbId;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public String getLanguage() {
        return language;
    }

    public Channel getLastSelectedChannel() {
        return lastSelectedChannel;
    }

    public PaymentResult getPaymentResult() {
        return paymentResult;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getRecipientLatName() {
        return recipientLatName;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getStreet() {
        return street;
    }

    /* Setters */
    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    // Overrides the generated id; because of allowGeneratedIdInsert, a value set before create is
    // the one inserted.
    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastSelectedChannel(Channel lastSelectedChannel) {
        this.lastSelectedChannel = lastSelectedChannel;
    }

    public void setPaymentResult(PaymentResult paymentResult) {
        this.paymentResult = paymentResult;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setRecipientEmail(String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientLatName(String recipientLatName) {
        this.recipientLatName = recipientLatName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String toString() {
        // Embeds the toString of the linked PaymentResult and Channel, so it shows whatever those
        // objects hold after auto-refresh.
        return "SavingValues{" +
                "dbId=" + dbId +
                ", recipientId='" + recipientId + '\'' +
                ", recipientName='" + recipientName + '\'' +
                ", recipientLatName='" + recipientLatName + '\'' +
                ", recipientEmail='" + recipientEmail + '\'' +
                ", recipientPhone='" + recipientPhone + '\'' +
                ", street='" + street + '\'' +
                ", buildingNo='" + buildingNo + '\'' +
                ", flatNo='" + flatNo + '\'' +
                ", postCode='" + postCode + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", paymentResult=" + paymentResult +
                ", lastSelectedChannel=" + lastSelectedChannel +
                '}';
    }
}
