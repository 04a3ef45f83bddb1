/*
 * Describes one payment channel as filled from JSON, stored by ORMLite, rebuilt from a Parcel and
 * exposed through PaymentMethod. Some fields are annotated columns; the warranty fields,
 * form_names, validation_fields, paymentType, channelLanguage and paymentMethodType have no
 * annotation and live only in memory. Several flags arrive as strings and are turned into booleans
 * on read. The state and group strings are mapped to PaymentType by two matching if-chains. Those
 * chains throw on any text they do not list.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.enums.PaymentType;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.Sender;

public class Channel implements PaymentMethod {
	
	public static final String CREDIT_CARDS_FORM_NAMES = "credit_card";

    /**
     * ORMLite uses dbId as the local primary key, so a FormName's foreign column points at dbId
     * and not at the channel's own id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long dbId;
    
    /**
     * The channel's own number, which getMethodId and get_channel_string_id return as decimal
     * text, for example 73 becomes "73".
     */
    @DatabaseField
    public int id;

    @DatabaseField
    public String name;
    @DatabaseField
    public String logo;
    @DatabaseField
    public String group_name;
    @DatabaseField
    public String short_name;
    /**
     * Read through isDisable with Boolean.parseBoolean, so only "true" in any letter case counts
     * as disabled; null or any other text gives false.
     */
    @DatabaseField
    public String is_disable;
    @DatabaseField
    public String disable_message;
    /**
     * Read the same way by is_not_online(): "TRUE" gives true, while null or "1" gives false.
     */
    @DatabaseField
    public String is_not_online;
    @DatabaseField
    public String not_online_message;
    /**
     * A boxed Boolean, so it can be null when the source leaves it out; unboxing it unchecked
     * would throw.
     */
    @DatabaseField
    public Boolean warranty_available;
    /**
     * Mapped to a PaymentType by getPaymentState; null here makes that method throw
     * NullPointerException.
     */
    @DatabaseField
    public String state;
    @DatabaseField
    public String disabled_message;
    @DatabaseField
    public boolean is_offline;
    /**
     * Mapped to a PaymentType by getPaymentType, with the same null and unknown-value behaviour as
     * state.
     */
    @DatabaseField
    public String group;
    /**
     * Package-private column, read and written only through getRegistrationDate and
     * setRegistrationDate.
     */
    @DatabaseField
    String date;

    private String warranty_amount;
    private String warranty_currency;
    private String warranty_money;

    /**
     * Neither form_names nor validation_fields is a column; both start as empty lists, but the
     * Parcel constructor can set validation_fields to null.
     */
    public List<String> form_names = new ArrayList<>();
    /**
     * Stored as a column and false until setLastSelected changes it.
     */
    @DatabaseField
    boolean lastSelected = false;
    /**
     * setPaymentType writes this field and toString prints it, but getPaymentType never reads it
     * and derives its result from group instead.
     */
    public PaymentType paymentType;
    public List<Sender> validation_fields = new ArrayList<>();

    private String channelLanguage;

    private PaymentMethodType paymentMethodType;

    /**
     * Reads values in the fixed order they were written to the Parcel; changing the order here
     * without the writer shifts every later value. One byte flag of 0x01 marks a following list of
     * Sender, and any other byte leaves validation_fields null. All fields not read here stay at
     * their defaults.
     */
    protected Channel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        state = in.readString();
        disabled_message = in.readString();
        // A boolean travels as one byte, and any non-zero byte means offline.
        is_offline = in.readByte() != 0;
        group = in.readString();
        if (in.readByte() == 0x01) {
            validation_fields = new ArrayList<>();
            in.readList(validation_fields, Sender.class.getClassLoader());
        } else {
            validation_fields = null;
        }
    }

    /**
     * ORMLite creates rows through a no-argument constructor, so this must stay even though it is
     * empty.
     */
    public Channel(){

    }

    public String getChannelLanguage() {
        return channelLanguage;
    }

    public long getDbId() {
        return dbId;
    }

    public String getDisable_message() {
        return disable_message;
    }

    public String getDisabled_message() {
        return disabled_message;
    }

    public List<String> getForm_names() {
        return form_names;
    }

    public String getGroup() {
        return group;
    }

    public String getGroup_name() {
        return group_name;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getIs_disable() {
        return is_disable;
    }

    public String getIs_not_online() {
        return is_not_online;
    }

    public String getLogo() {
        return logo;
    }

	@Override
	public String getMethodId() {
		return Integer.toString(id);
	}

	@Override
	public String getMethodTypeName() {
		return name;
	}

	public String getName() {
        return name;
    }

    public String getNot_online_message() {
        return not_online_message;
    }

    @Override
    public PaymentMethodType getPaymentMethodType() {
        return this.paymentMethodType;
    }

    /**
     * Matches state against seven names, ignoring letter case, so "Credit_Cards" gives CreditCards
     * and "purses" gives PursesAndVouchers. Unknown text throws IllegalArgumentException, and a
     * null state throws NullPointerException at the first comparison.
     */
    public PaymentType getPaymentState() {
        if (state.equalsIgnoreCase("credit_cards"))
            return PaymentType.CreditCards;
        else if (state.equalsIgnoreCase("fast_transfers"))
            return PaymentType.FastTransfers;
        else if (state.equalsIgnoreCase("transfers"))
            return PaymentType.Transfers;
        else if(state.equalsIgnoreCase("mobile_transfers"))
            return PaymentType.MobileTransfers;
        else if (state.equalsIgnoreCase("purses"))
            return PaymentType.PursesAndVouchers;
        else if (state.equalsIgnoreCase("installment"))
            return PaymentType.Installment;
        else if (state.equalsIgnoreCase("cash"))
            return PaymentType.Cash;
        else
            throw new IllegalArgumentException("State string has invalid value");

    }

    /**
     * Same mapping as getPaymentState but reads group. For example, group "Cash" gives Cash.
     * Unknown or null group throws just as there.
     */
    public PaymentType getPaymentType() {
        if (group.equalsIgnoreCase("credit_cards"))
            return PaymentType.CreditCards;
        else if (group.equalsIgnoreCase("fast_transfers"))
            return PaymentType.FastTransfers;
        else if (group.equalsIgnoreCase("transfers"))
            return PaymentType.Transfers;
        else if(group.equalsIgnoreCase("mobile_transfers"))
            return PaymentType.MobileTransfers;
        else if (group.equalsIgnoreCase("purses"))
            return PaymentType.PursesAndVouchers;
        else if (group.equalsIgnoreCase("installment"))
            return PaymentType.Installment;
        else if (group.equalsIgnoreCase("cash"))
            return PaymentType.Cash;
        else
            throw new IllegalArgumentException("State string has invalid value");
    }

    public String getRegistrationDate() {
		return this.date;
	}

    public String getShort_name() {
        return short_name;
    }

    public String getState() {
        return state;
    }

    @Override
    public String getUrl() {
        return logo;
    }

	public List<Sender> getValidation_fields() {
        return validation_fields;
    }

    public String getWarranty_amount() {
        return warranty_amount;
    }

    public Boolean getWarranty_available() {
        return warranty_available;
    }

    public String getWarranty_currency() {
        return warranty_currency;
    }

    public String getWarranty_money() {
        return warranty_money;
    }

    public String get_channel_string_id(){
        return Integer.toString(id);
    }

    public boolean isDisable() {
        return Boolean.parseBoolean(is_disable);
    }

    public boolean isIs_offline() {
        return is_offline;
    }

	public boolean isLastSelected() {
		return lastSelected;
	}

	public boolean is_not_online(){return Boolean.parseBoolean(is_not_online);}

    public void setChannelLanguage(String channelLanguage) {
        this.channelLanguage = channelLanguage;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setDisable_message(String disable_message) {
        this.disable_message = disable_message;
    }

    public void setDisabled_message(String disabled_message) {
        this.disabled_message = disabled_message;
    }

    public void setForm_names(List<String> form_names) {
        this.form_names = form_names;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_disable(String is_disable) {
        this.is_disable = is_disable;
    }

    public void setIs_not_online(String is_not_online) {
        this.is_not_online = is_not_online;
    }

    public void setIs_offline(boolean is_offline) {
        this.is_offline = is_offline;
    }

    public void setLastSelected(boolean lastSelected) {
        this.lastSelected = lastSelected;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

	/**
	 * Ignores its argument; the method id always comes from id, so change it with setId.
	 */
	@Override
	public void setMethodId(String methodId) {

	}

    public void setName(String name) {
        this.name = name;
    }

    public void setNot_online_message(String not_online_message) {
        this.not_online_message = not_online_message;
    }

    @Override
    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

	public void setRegistrationDate(String date) {
		this.date = date;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

    public void setState(String state) {
        this.state = state;
    }

    public void setValidation_fields(List<Sender> validation_fields) {
        this.validation_fields = validation_fields;
    }

    public void setWarranty_amount(String warranty_amount) {
        this.warranty_amount = warranty_amount;
    }

    public void setWarranty_available(Boolean warranty_available) {
        this.warranty_available = warranty_available;
    }

    public void setWarranty_currency(String warranty_currency) {
        this.warranty_currency = warranty_currency;
    }

    public void setWarranty_money(String warranty_money) {
        this.warranty_money = warranty_money;
    }

    @Override
    public String toString() {
        // Prints every field, including those that are not stored as columns.
        return "Channel{" +
                "dbId=" + dbId +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", group_name='" + group_name + '\'' +
                ", short_name='" + short_name + '\'' +
                ", is_disable='" + is_disable + '\'' +
                ", disable_message='" + disable_message + '\'' +
                ", is_not_online='" + is_not_online + '\'' +
                ", not_online_message='" + not_online_message + '\'' +
                ", warranty_available=" + warranty_available +
                ", warranty_amount='" + warranty_amount + '\'' +
                ", warranty_currency='" + warranty_currency + '\'' +
                ", warranty_money='" + warranty_money + '\'' +
                ", form_names=" + form_names +
                ", state='" + state + '\'' +
                ", disabled_message='" + disabled_message + '\'' +
                ", is_offline=" + is_offline +
                ", group='" + group + '\'' +
                ", date='" + date + '\'' +
                ", lastSelected=" + lastSelected +
                ", paymentType=" + paymentType +
                ", validation_fields=" + validation_fields +
                ", channelLanguage='" + channelLanguage + '\'' +
                ", paymentMethodType=" + paymentMethodType +
                '}';
    }

}
