/*
 * Mutable holder for the state of a single payment: the amount and recipient, the channel and
 * country lists, the sender's address fields, voucher data, card details and pairs of Android
 * context and activity class. Channel selection is the one flow with logic. Callers fill Channels,
 * then pass an id to setChannel. It finds the matching channel, records it as the last selected
 * channel and makes it the current payment method with type CHANNEL. SenderInformation stays null
 * until setSenderInformation is called, and while it is null addSenderInformation does nothing. No
 * method is synchronized.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentDetails;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentInstructionResult;
import pl.syvelia.paymentsmobile.dotpay.view.CreditCardView;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PaymentModel {

    // A boxed Boolean, so it can stay null until set; unboxing it to boolean in that state throws
    // NullPointerException.
    public Boolean IsValid;
    // The list that both int-taking setChannel overloads search; setChannels swaps in the caller's
    // own list rather than copying into this one.
    public List<Channel> Channels = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    // setSenderInformation never stores null here, because it swaps a null argument for an empty
    // HashMap.
    public Map<String, String> SenderInformation; // can be null
    // Keeps keys in insertion order; setAdditionalInformation refills this same instance, so a map
    // returned earlier by the getter sees the new entries.
    public Map<String, String> additionalInformation = new LinkedHashMap<>();
    private Collection<Form> forms = new ArrayList<>();
    private PaymentInstructionResult paymentInstructionResult;
    public String Description;
    public double Amount;
    public String Currency;
    // Only this field's own setter writes it; setChannel does not update it when it selects a
    // channel.
    public int selected_channel_id;
    public String RecipientName;
    public String RecipientLatName;
    public String RecipientEmail;
    public String RecipientId;
    public String Control;
    public String Urlc;

    // DBSavingValues
    private long dbId;

    private String phone;
    private String street;
    private String buildingNum;
    private String flatNum;
    private String city;
    private String postalCode;
    private String country;
    private String voucherNumb;
    private String voucherValue;
    private PaymentDetails paymentDetails;
    private String language;
    // Set by every setChannel overload on a match. It becomes the payment method only through the
    // int-taking overloads.
    private Channel last_selected_channel;
    private String credit_card_customer_id;
    private boolean this_same_card_payment;
    // card info
    private CreditCardView.OneClickState oneClickState;

    // Context and activity class stored as a pair for the channel screen; setChannelActivity and
    // setChannelClass both write channelActivity.
    private Context channelContext;
    private Class<?> channelActivity;

    // The matching context and class pair for the history screen, written by setHistoryContext and
    // setHistoryClass.
    private Context historyContext;
    private Class<?> historyActivity;

    private boolean isNextPaymentDone;
    // The chosen payment method; both int-taking setChannel overloads set it to the matched
    // Channel and mark it CHANNEL.
    private PaymentMethod mPaymentMethod;

    private PaymentCardInfo mPaymentCardInfo;
    private CreditCardInfo mCredit_cardInfo;

    // Entries are silently dropped while the map is null, so setSenderInformation must run first
    // for a put to land.
    public void addSenderInformation(String name, String value) {
        if (SenderInformation != null) {
            SenderInformation.put(name, value);
        }
    }

    /* Getters */
    public Map<String, String> getAdditionalInformation() {
        return additionalInformation;
    }

    public double getAmount() {
        return Amount;
    }

    public String getBuildingNum() {
        return buildingNum;
    }

    public Class<?> getChannelActivity() {
        return channelActivity;
    }

    // Alias of getChannelActivity; both read the same channelActivity field.
    public Class<?> getChannelClass() {
        return channelActivity;
    }

    public Context getChannelContext() {
        return channelContext;
    }

    public List<Channel> getChannels() {
        return Channels;
    }

    public String getCity() {
        return city;
    }

    public String getControl() {
        return Control;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public String getCountry() {
        return country;
    }

    public CreditCardInfo getCredit_cardInfo() {
        return mCredit_cardInfo;
    }

    public String getCredit_card_customer_id() {
        return credit_card_customer_id;
    }

    public String getCurrency() {
        return Currency;
    }

    public long getDbId() {
        return dbId;
    }

    public String getDescription() {
        return Description;
    }

    public String getFlatNum() {
        return flatNum;
    }

    public Collection<Form> getForms() {
        return forms;
    }

    // Reads historyActivity, the field that setHistoryClass writes.
    public Class<?> getHistoryClass() {
        return historyActivity;
    }

    public Context getHistoryContext() {
        return historyContext;
    }

    public Boolean getIsValid() {
        return IsValid;
    }

    public String getLanguage() {
        return language;
    }

    public Channel getLastSelectedChannel() {
        return last_selected_channel;
    }

    // Same field as getLastSelectedChannel.
    public Channel getLast_selected_channel() {
        return last_selected_channel;
    }

    public CreditCardView.OneClickState getOneClickState() {
        return oneClickState;
    }

    public PaymentCardInfo getPaymentCardInfo() {
        return mPaymentCardInfo;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public PaymentInstructionResult getPaymentInstructionResult() {
        return paymentInstructionResult;
    }

    public PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getRecipientEmail() {
        return RecipientEmail;
    }

    public String getRecipientId() {
        return RecipientId;
    }

    public String getRecipientLatName() {
        return RecipientLatName;
    }

    public String getRecipientName() {
        return RecipientName;
    }

    public int getSelected_channel_id() {
        return selected_channel_id;
    }

    public Map<String, String> getSenderInformation() {
        return SenderInformation;
    }

    public String getStreet() {
        return street;
    }

    // Uses Double.toString, so 10 becomes "10.0", 12.5 becomes "12.5", and amounts of 10,000,000
    // or more switch to scientific form such as "1.0E7".
    public String getStringAmount() {
        return Double.toString(getAmount());
    }

    public String getUrlc() {
        return Urlc;
    }

    public String getVoucherNumb() {
        return voucherNumb;
    }

    public String getVoucherValue() {
        return voucherValue;
    }

    public boolean isNextPaymentDone() {
        return isNextPaymentDone;
    }

    public boolean isThis_same_card_payment() {
        return this_same_card_payment;
    }

    /* Setters */
    public void setAdditionalInformation(Map<String, String> additionalInformation) {
        // Clears the existing map and then copies every entry in the argument's iteration order; a
        // null argument makes putAll throw after the clear has already emptied the map.
        this.additionalInformation.clear();
        this.additionalInformation.putAll(additionalInformation);
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setBuildingNum(String buildingNum) {
        this.buildingNum = buildingNum;
    }

    // Scans Channels for an id match; with no match, or an empty list, every field is left
    // untouched, and a null list throws NullPointerException.
    public void setChannel(int selectedChannelId) {
        Log.d("PaymentModel", "setChannel: ");
        // The loop has no break, so if two channels share the id, the last one in the list wins.
        for (Channel channel : Channels) {
            if (channel.getId() == selectedChannelId) {
                last_selected_channel = channel;

                // A Channel is passed as the PaymentMethod, so the method object and
                // last_selected_channel are the same instance.
                setPaymentMethod(channel);
                // The type is set on that shared instance, so the channel in Channels is marked
                // CHANNEL as well.
                mPaymentMethod.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);

            }
        }
    }

    // Works like setChannel(int), but also stamps the language on the matched channel, which
    // mutates the object inside Channels.
    public void setChannel(String language, int selectedChannelId) {
        for (Channel channel : Channels) {
            if (channel.getId() == selectedChannelId) {
                last_selected_channel = channel;
                // Runs only on a match; the model's own language field is not changed here.
                last_selected_channel.setChannelLanguage(language);
                mPaymentMethod = last_selected_channel;
                mPaymentMethod.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
            }
        }
    }

    // Ignores null and, unlike the id-based overloads, leaves mPaymentMethod and its type
    // unchanged.
    public void setChannel(Channel channel) {
        if(channel != null) {
            last_selected_channel = channel;
        }
    }

    public void setChannelActivity(Class<?> channelActivity) {
        this.channelActivity = channelActivity;
    }

    // Writes channelActivity, the same field as setChannelActivity.
    public void setChannelClass(Class<?> channelClass) {
        this.channelActivity = channelClass;
    }

    public void setChannelContext(Context channelContext) {
        this.channelContext = channelContext;
    }

    // Stores the given list itself, so later changes by the caller show up in setChannel lookups.
    public void setChannels(List<Channel> channels) {
        this.Channels = channels;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setControl(String control) {
        this.Control = control;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCredit_cardInfo(CreditCardInfo credit_cardInfo) {
        this.mCredit_cardInfo = credit_cardInfo;
    }

    public void setCredit_card_customer_id(String credit_card_customer_id) {
        this.credit_card_customer_id = credit_card_customer_id;
    }

    public void setCurrency(String currency) {
        this.Currency = currency;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setFlatNum(String flatNum) {
        this.flatNum = flatNum;
    }

    // Replaces the collection reference; a null argument is stored as null.
    public void setForms(Collection<Form> forms) {
        this.forms = forms;
    }

    public void setHistoryClass(Class<?> historyClass) {
        this.historyActivity = historyClass;
    }

    public void setHistoryContext(Context historyContext) {
        this.historyContext = historyContext;
    }

    public void setIsNextPaymentDone(boolean isNextPaymentDone) {
        this.isNextPaymentDone = isNextPaymentDone;
    }

    public void setIsValid(Boolean isValid) {
        this.IsValid = isValid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    // Unlike setChannel(Channel), this accepts null and clears the last selected channel.
    public void setLast_selected_channel(Channel last_selected_channel) {
        this.last_selected_channel = last_selected_channel;
    }

    public void setOneClickState(CreditCardView.OneClickState oneClickState) {
        this.oneClickState = oneClickState;
    }

    public void setPaymentCardInfo(PaymentCardInfo paymentCardInfo) {
        this.mPaymentCardInfo = paymentCardInfo;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setPaymentInstructionResult(PaymentInstructionResult paymentInstructionResult) {
        this.paymentInstructionResult = paymentInstructionResult;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.mPaymentMethod = paymentMethod;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRecipientEmail(String recipientEmail) {
        this.RecipientEmail = recipientEmail;
    }

    public void setRecipientId(String recipientId) {
        this.RecipientId = recipientId;
    }

    public void setRecipientLatName(String recipientLatName) {
        this.RecipientLatName = recipientLatName;
    }

    public void setRecipientName(String recipientName) {
        this.RecipientName = recipientName;
    }

    public void setSelected_channel_id(int selected_channel_id) {
        this.selected_channel_id = selected_channel_id;
    }

    // Null becomes a fresh empty HashMap, so after this call addSenderInformation always has a map
    // to put into; a non-null map is stored as the same instance.
    public void setSenderInformation(Map<String, String> senderInformation) {
        if(senderInformation == null){
            this.SenderInformation = new HashMap<>();
        }else {
            this.SenderInformation = senderInformation;
        }

    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setThis_same_card_payment(boolean this_same_card_payment) {
        this.this_same_card_payment = this_same_card_payment;
    }

    public void setUrlc(String urlc) {
        this.Urlc = urlc;
    }

    public void setVoucherNumb(String voucherNumb) {
        this.voucherNumb = voucherNumb;
    }

    public void setVoucherValue(String voucherValue) {
        this.voucherValue = voucherValue;
    }

    @Override
    public String toString() {
        // Includes every field, including the Context objects and the full channel list, so the
        // result can be long.
        return "PaymentModel{" +
                "IsValid=" + IsValid +
                ", Channels=" + Channels +
                ", countries=" + countries +
                ", SenderInformation=" + SenderInformation +
                ", additionalInformation=" + additionalInformation +
                ", forms=" + forms +
                ", paymentInstructionResult=" + paymentInstructionResult +
                ", Description='" + Description + '\'' +
                ", Amount=" + Amount +
                ", Currency='" + Currency + '\'' +
                ", selected_channel_id=" + selected_channel_id +
                ", RecipientName='" + RecipientName + '\'' +
                ", RecipientLatName='" + RecipientLatName + '\'' +
                ", RecipientEmail='" + RecipientEmail + '\'' +
                ", RecipientId='" + RecipientId + '\'' +
                ", Control='" + Control + '\'' +
                ", Urlc='" + Urlc + '\'' +
                ", dbId=" + dbId +
                ", phone='" + phone + '\'' +
                ", street='" + street + '\'' +
                ", buildingNum='" + buildingNum + '\'' +
                ", flatNum='" + flatNum + '\'' +
                ", city='" + city + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", country='" + country + '\'' +
                ", voucherNumb='" + voucherNumb + '\'' +
                ", voucherValue='" + voucherValue + '\'' +
                ", paymentDetails=" + paymentDetails +
                ", language='" + language + '\'' +
                ", last_selected_channel=" + last_selected_channel +
                ", credit_card_customer_id='" + credit_card_customer_id + '\'' +
                ", this_same_card_payment=" + this_same_card_payment +
                ", oneClickState=" + oneClickState +
                ", channelContext=" + channelContext +
                ", channelActivity=" + channelActivity +
                ", historyContext=" + historyContext +
                ", historyActivity=" + historyActivity +
                ", isNextPaymentDone=" + isNextPaymentDone +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mPaymentCardInfo=" + mPaymentCardInfo +
                ", mCredit_cardInfo=" + mCredit_cardInfo +
                '}';
    }
}
