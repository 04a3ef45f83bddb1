/*
 * Models one payment record that is read from JSON with Gson and stored as a table row with
 * ORMLite, on top of Result. Most values are kept as the raw strings received, and getters convert
 * them on demand: getAmount parses the amount to a Double, getStateType maps the status text to a
 * StateType, and the date getters parse creation_datetime. The date getters also write their
 * output into the year, dayAndMonth and paymentDate fields, so getYearMonthDay, equals, hashCode
 * and toString see those values only after the getters have run. Equality and hashing cover every
 * field declared here, including the database id and both eager child collections.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.utils.L;

public class PaymentResult extends Result {

	// database primary key
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private long									dbId;

	/**
	 * Kept as the raw decimal text; getAmount parses it on every call and getStringAmount returns
	 * it unchanged.
	 */
	@DatabaseField
	private String									amount;

	@DatabaseField
	private String									currency;

	@DatabaseField
	private String									money;

	/**
	 * The original_* values sit beside is_exchanged and the exchange fields; this class only
	 * stores and returns them and does no conversion between currencies.
	 */
	@DatabaseField
	private String									original_amount;

	@DatabaseField
	private String									original_currency;

	@DatabaseField
	private String									original_money;

	/**
	 * Starts at false for objects built through the no-argument constructor; an incoming JSON
	 * value or database column replaces it.
	 */
	@DatabaseField
	private Boolean							is_exchanged					= false;

	@DatabaseField
	private String									exchange;

	@DatabaseField
	private String									exchange_reverse;

	@DatabaseField
	private String									exchange_rate;

	/**
	 * Raw status text; both getStateType methods interpret it case-insensitively.
	 */
	@DatabaseField
	private String									status;

	@DatabaseField
	private String									type;

	@DatabaseField
	private String									status_i18n;

	@DatabaseField
	private String									type_i18n;

	@DatabaseField
	private String									token;

	@DatabaseField
	private String									number;

	@DatabaseField
	private String									description;

	@DatabaseField
	private String									additional_info_text;

	@DatabaseField
	private String									additional_info_html;

	/**
	 * eager = true makes ORMLite load the child rows together with this row. The ArrayList
	 * initializer gives a freshly built instance an empty collection instead of null.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<AdditionalInfoParam>		additionalInfoParams		= new ArrayList<AdditionalInfoParam>();

	@ForeignCollectionField(eager = true)
	private Collection<RelatedOperation>			related_operations		= new ArrayList<RelatedOperation>();

	/**
	 * Not a database column; only getPaymentDate and getYear set it, so until one of them succeeds
	 * it stays null.
	 */
	private Date										paymentDate;											// converted
	// from creation_datetime

	@DatabaseField
	private String									control;

	/**
	 * Defaults to true, unlike the other flags, for objects built through the no-argument
	 * constructor.
	 */
	@DatabaseField
	private Boolean							hasTransactionInfo		= true;

	/**
	 * Read through isTransactionInterrupted, which unboxes it to a primitive boolean, so it must
	 * not be null when that getter runs.
	 */
	@DatabaseField
	private Boolean							isTransactionInterrupted	= false;

	/**
	 * Public, unlike the other fields, so callers can read or write it directly as well as through
	 * its getter and setter.
	 */
	@DatabaseField
	public String RecipientId;
	
	/**
	 * Expected in yyyy-MM-dd'T'HH:mm:ss form; paymentDate, year and dayAndMonth are all derived
	 * from it.
	 */
	@DatabaseField
	private String									creation_datetime;

	@SerializedName(value = "credit_card_info")
	private CreditCardInfo						mCredit_cardInfo;

	@DatabaseField
	private String									paymentLanguage;

	@DatabaseField
	private String									channel_id;

	/**
	 * ORMLite requires a no-argument constructor, and through it Gson and ORMLite get the field
	 * initializers: empty collections and the default Boolean flags.
	 */
	public PaymentResult() {

	}

	/**
	 * Compares dbId and every other field declared in this class, treating two nulls as equal.
	 * Because year and dayAndMonth are written by the date getters, calling those getters on only
	 * one of two otherwise equal objects can make this return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PaymentResult that = (PaymentResult) o;

		// dbId takes part, so an object not yet saved (id 0) and its stored copy, which received a
		// generated id, are unequal.
		if (dbId != that.dbId)
			return false;
		if (amount != null ? !amount.equals(that.amount) : that.amount != null)
			return false;
		if (currency != null ? !currency.equals(that.currency) : that.currency != null)
			return false;
		if (money != null ? !money.equals(that.money) : that.money != null)
			return false;
		if (original_amount != null ? !original_amount.equals(that.original_amount) : that.original_amount != null)
			return false;
		if (original_currency != null ? !original_currency.equals(that.original_currency)
				: that.original_currency != null)
			return false;
		if (original_money != null ? !original_money.equals(that.original_money) : that.original_money != null)
			return false;
		if (is_exchanged != null ? !is_exchanged.equals(that.is_exchanged) : that.is_exchanged != null)
			return false;
		if (exchange != null ? !exchange.equals(that.exchange) : that.exchange != null)
			return false;
		if (exchange_reverse != null ? !exchange_reverse.equals(that.exchange_reverse) : that.exchange_reverse != null)
			return false;
		if (exchange_rate != null ? !exchange_rate.equals(that.exchange_rate) : that.exchange_rate != null)
			return false;
		if (status != null ? !status.equals(that.status) : that.status != null)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null)
			return false;
		if (status_i18n != null ? !status_i18n.equals(that.status_i18n) : that.status_i18n != null)
			return false;
		if (type_i18n != null ? !type_i18n.equals(that.type_i18n) : that.type_i18n != null)
			return false;
		if (token != null ? !token.equals(that.token) : that.token != null)
			return false;
		if (number != null ? !number.equals(that.number) : that.number != null)
			return false;
		if (description != null ? !description.equals(that.description) : that.description != null)
			return false;
		if (additional_info_text != null ? !additional_info_text.equals(that.additional_info_text)
				: that.additional_info_text != null)
			return false;
		if (additional_info_html != null ? !additional_info_html.equals(that.additional_info_html)
				: that.additional_info_html != null)
			return false;
		// When both sides are ArrayLists, elements are compared in order, so the same items in a
		// different order make the objects unequal.
		if (additionalInfoParams != null ? !additionalInfoParams.equals(that.additionalInfoParams)
				: that.additionalInfoParams != null)
			return false;
		if (related_operations != null ? !related_operations.equals(that.related_operations)
				: that.related_operations != null)
			return false;
		if (paymentDate != null ? !paymentDate.equals(that.paymentDate) : that.paymentDate != null)
			return false;
		if (control != null ? !control.equals(that.control) : that.control != null)
			return false;
		if (hasTransactionInfo != null ? !hasTransactionInfo.equals(that.hasTransactionInfo)
				: that.hasTransactionInfo != null)
			return false;
		if (isTransactionInterrupted != null ? !isTransactionInterrupted.equals(that.isTransactionInterrupted)
				: that.isTransactionInterrupted != null)
			return false;
		if (RecipientId != null ? !RecipientId.equals(that.RecipientId) : that.RecipientId != null)
			return false;
		if (creation_datetime != null ? !creation_datetime.equals(that.creation_datetime)
				: that.creation_datetime != null)
			return false;
		if (mCredit_cardInfo != null ? !mCredit_cardInfo.equals(that.mCredit_cardInfo) : that.mCredit_cardInfo != null)
			return false;
		if (paymentLanguage != null ? !paymentLanguage.equals(that.paymentLanguage) : that.paymentLanguage != null)
			return false;
		if (channel_id != null ? !channel_id.equals(that.channel_id) : that.channel_id != null)
			return false;
		if (dayAndMonth != null ? !dayAndMonth.equals(that.dayAndMonth) : that.dayAndMonth != null)
			return false;
		// The negation turns a mismatch into false and a match into true, ending the chain.
		return !(year != null ? !year.equals(that.year) : that.year != null);

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half; dbId
		// 0x100000001 gives 0x100000001 ^ 1 = 0x100000000, which casts to 0.
		int result = (int) (dbId ^ (dbId >>> 32));
		// Each field is folded in with the multiplier 31 over the same set of fields equals
		// compares, so equal objects hash equally; a null field adds 0 and overflow simply wraps.
		result = 31 * result + (amount != null ? amount.hashCode() : 0);
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + (money != null ? money.hashCode() : 0);
		result = 31 * result + (original_amount != null ? original_amount.hashCode() : 0);
		result = 31 * result + (original_currency != null ? original_currency.hashCode() : 0);
		result = 31 * result + (original_money != null ? original_money.hashCode() : 0);
		result = 31 * result + (is_exchanged != null ? is_exchanged.hashCode() : 0);
		result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
		result = 31 * result + (exchange_reverse != null ? exchange_reverse.hashCode() : 0);
		result = 31 * result + (exchange_rate != null ? exchange_rate.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (status_i18n != null ? status_i18n.hashCode() : 0);
		result = 31 * result + (type_i18n != null ? type_i18n.hashCode() : 0);
		result = 31 * result + (token != null ? token.hashCode() : 0);
		result = 31 * result + (number != null ? number.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (additional_info_text != null ? additional_info_text.hashCode() : 0);
		result = 31 * result + (additional_info_html != null ? additional_info_html.hashCode() : 0);
		result = 31 * result + (additionalInfoParams != null ? additionalInfoParams.hashCode() : 0);
		result = 31 * result + (related_operations != null ? related_operations.hashCode() : 0);
		result = 31 * result + (paymentDate != null ? paymentDate.hashCode() : 0);
		result = 31 * result + (control != null ? control.hashCode() : 0);
		result = 31 * result + (hasTransactionInfo != null ? hasTransactionInfo.hashCode() : 0);
		result = 31 * result + (isTransactionInterrupted != null ? isTransactionInterrupted.hashCode() : 0);
		result = 31 * result + (RecipientId != null ? RecipientId.hashCode() : 0);
		result = 31 * result + (creation_datetime != null ? creation_datetime.hashCode() : 0);
		result = 31 * result + (mCredit_cardInfo != null ? mCredit_cardInfo.hashCode() : 0);
		result = 31 * result + (paymentLanguage != null ? paymentLanguage.hashCode() : 0);
		result = 31 * result + (channel_id != null ? channel_id.hashCode() : 0);
		result = 31 * result + (dayAndMonth != null ? dayAndMonth.hashCode() : 0);
		result = 31 * result + (year != null ? year.hashCode() : 0);
		return result;
	}

	public Collection<AdditionalInfoParam> getAdditionalInfoParams() {
		return additionalInfoParams;
	}

	public String getAdditional_info_html() {
		return additional_info_html;
	}

	public String getAdditional_info_text() {
		return additional_info_text;
	}

	/**
	 * Parses amount on every call: "12.50" gives 12.5, a null amount throws NullPointerException
	 * and non-numeric text throws NumberFormatException.
	 */
	public Double getAmount() {
		return Double.parseDouble(amount);
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getControl() {
		return control;
	}

	public String getCreation_datetime() {
		return creation_datetime;
	}

	public CreditCardInfo getCreditCardInfo() {
		return mCredit_cardInfo;
	}

	public String getCurrency() {
		return currency;
	}

	public long getDbId() {
		return dbId;
	}

	public String getDescription() {
		return description;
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

	public Boolean getIs_exchanged() {
		return is_exchanged;
	}

	public String getMoney() {
		return money;
	}

	public String getNumber() {
		return number;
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

	/**
	 * Parses creation_datetime with a pattern that has no zone field, so the default time zone
	 * applies, and stores both the Date and its four-digit year. DateFormat.parse ignores any text
	 * after the seconds. On a ParseException it logs and returns whatever paymentDate held before,
	 * which is null if no parse has succeeded yet.
	 */
	public Date getPaymentDate() {
		// New formatters are built on each call, so no SimpleDateFormat state is shared between
		// calls.
		SimpleDateFormat dte = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat cal = new SimpleDateFormat("yyyy");
		try {
			// paymentDate is assigned before year is formatted, so when parsing fails both fields
			// keep their earlier values.
			paymentDate = dte.parse(creation_datetime);
			year = cal.format(paymentDate);
		} catch (ParseException e) {
			L.e("PaymentResult.getPaymentDate() " + e.toString());
			e.printStackTrace();
		}
		return paymentDate;
	}

	public String getPaymentLanguage() {
		return paymentLanguage;
	}

	public String getRecipientId() {
		return RecipientId;
	}

	public Collection<RelatedOperation> getRelated_operations() {
		return related_operations;
	}

	/**
	 * Maps status case-insensitively: null or empty counts as COMPLETED, and "Processing" gives
	 * PROCESSING. Any text other than completed, new, processing or rejected throws
	 * IllegalArgumentException, so callers handling unchecked data must catch it.
	 */
	public StateType getStateType() {

		if (status == null || status.isEmpty()) {
			return StateType.COMPLETED;
		}

		if (status.equalsIgnoreCase("completed")) {
			return StateType.COMPLETED;
		} else if (status.equalsIgnoreCase("new")) {
			return StateType.NEW;
		} else if (status.equalsIgnoreCase("processing")) {
			return StateType.PROCESSING;
		} else if (status.equalsIgnoreCase("rejected")) {
			return StateType.REJECTED;
		} else {
			if (status.equalsIgnoreCase("rejected")) {
				return StateType.REJECTED;
			} else {
				throw new IllegalArgumentException("State string has invalid value");
			}
		}
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_i18n() {
		return status_i18n;
	}

	/**
	 * Returns the raw amount text without parsing, so unlike getAmount it throws nothing for null
	 * or non-numeric values.
	 */
	public String getStringAmount() {
		return amount;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public String getType_i18n() {
		return type_i18n;
	}

	/**
	 * A stored column, but in this class only getDayAndMonth writes it; on a fresh object it stays
	 * null until that getter runs.
	 */
	@DatabaseField
	private String					dayAndMonth;

	/**
	 * Reformats creation_datetime as two-digit day and two-digit month joined by a dot and caches
	 * the result. On a parse error it logs and returns the previous value. Unlike getYear it
	 * leaves paymentDate untouched.
	 */
	public String getDayAndMonth() {
		SimpleDateFormat dte = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat cal = new SimpleDateFormat("dd.MM");
		try {
			dayAndMonth = cal.format(dte.parse(creation_datetime));

		} catch (ParseException e) {
			L.e("PaymentResult.getDayAndMonth() " + e.toString());
			e.printStackTrace();
		}
		return dayAndMonth;
	}

	/**
	 * A stored column written by both getYear and getPaymentDate.
	 */
	@DatabaseField
	private String	year;

	/**
	 * Repeats the parsing done by getPaymentDate, so it updates paymentDate as well, and returns
	 * the four-digit year as text; on failure it logs and returns the previous year.
	 */
	public String getYear() {
		SimpleDateFormat dte = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat cal = new SimpleDateFormat("yyyy");
		try {
			paymentDate = dte.parse(creation_datetime);
			year = cal.format(paymentDate);
		} catch (ParseException e) {
			L.e("PaymentResult.getYear() " + e.toString());
			e.printStackTrace();
		}
		return year;
	}

	/**
	 * Reads the cached fields without parsing: the result is the year, a space, then day.month,
	 * and it is current only after getYear or getPaymentDate and getDayAndMonth have run, or after
	 * the row was loaded. A null field appears as the text null.
	 */
	public String getYearMonthDay() {

		return year + " " + dayAndMonth;
	}

	public Boolean isHasTransactionInfo() {
		return hasTransactionInfo;
	}

	/**
	 * Unboxes the Boolean field, so a null value throws NullPointerException here.
	 */
	public boolean isTransactionInterrupted() {
		return isTransactionInterrupted;
	}

	public void setAdditionalInfoParams(Collection<AdditionalInfoParam> additionalInfoParams) {
		this.additionalInfoParams = additionalInfoParams;
	}

	public void setAdditional_info_html(String additional_info_html) {
		this.additional_info_html = additional_info_html;
	}

	public void setAdditional_info_text(String additional_info_text) {
		this.additional_info_text = additional_info_text;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public void setCreation_datetime(String creation_datetime) {
		this.creation_datetime = creation_datetime;
	}

	public void setCreditCardInfo(CreditCardInfo info) {
		this.mCredit_cardInfo = info;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public void setHasTransactionInfo(Boolean hasTransactionInfo) {
		this.hasTransactionInfo = hasTransactionInfo;
	}

	/**
	 * Takes a primitive, so this setter can never store null in the Boolean field.
	 */
	public void setIsTransactionInterrupted(boolean isTransactionInterrupted) {
		this.isTransactionInterrupted = isTransactionInterrupted;
	}

	public void setIs_exchanged(Boolean is_exchanged) {
		this.is_exchanged = is_exchanged;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public void setPaymentLanguage(String paymentLanguage) {
		this.paymentLanguage = paymentLanguage;
	}

	public void setRecipientId(String mRecipientId) {
		this.RecipientId = mRecipientId;
	}

	public void setRelated_operations(Collection<RelatedOperation> related_operations) {
		this.related_operations = related_operations;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_i18n(String status_i18n) {
		this.status_i18n = status_i18n;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setType_i18n(String type_i18n) {
		this.type_i18n = type_i18n;
	}

	/**
	 * Prints every field declared here with the cached date fields as they currently stand; it
	 * does not parse creation_datetime itself.
	 */
	@Override
	public String toString() {
		return "PaymentResult{" + "dbId=" + dbId + ", amount='" + amount + '\'' + ", currency='" + currency + '\''
				+ ", money='" + money + '\'' + ", original_amount='" + original_amount + '\'' + ", original_currency='"
				+ original_currency + '\'' + ", original_money='" + original_money + '\'' + ", is_exchanged="
				+ is_exchanged + ", exchange='" + exchange + '\'' + ", exchange_reverse='" + exchange_reverse + '\''
				+ ", exchange_rate='" + exchange_rate + '\'' + ", status='" + status + '\'' + ", type='" + type + '\''
				+ ", status_i18n='" + status_i18n + '\'' + ", type_i18n='" + type_i18n + '\'' + ", token='" + token
				+ '\'' + ", number='" + number + '\'' + ", description='" + description + '\''
				+ ", additional_info_text='" + additional_info_text + '\'' + ", additional_info_html='"
				+ additional_info_html + '\'' + ", additionalInfoParams=" + additionalInfoParams + ", "
				+ "related_operations=" + related_operations + ", paymentDate=" + paymentDate + ", control='" + control
				+ '\'' + ", hasTransactionInfo=" + hasTransactionInfo + ", isTransactionInterrupted="
				+ isTransactionInterrupted + ", RecipientId='" + RecipientId + '\'' + ", creation_datetime='"
				+ creation_datetime + '\'' + ", mCredit_cardInfo=" + mCredit_cardInfo + ", paymentLanguage='"
				+ paymentLanguage + '\'' + ", channel_id='" + channel_id + '\'' + ", dayAndMonth='" + dayAndMonth + '\''
				+ ", year='" + year + '\'' + '}';
	}

	/**
	 * Applies the same mapping as the instance getStateType to any given text, so a status string
	 * can be classified without building a PaymentResult; unknown values throw
	 * IllegalArgumentException.
	 */
	public static StateType getStateType(String state) {
		if (state == null || state.isEmpty()) {
			return StateType.COMPLETED;
		}
		if (state.equalsIgnoreCase("completed")) {
			return StateType.COMPLETED;
		} else if (state.equalsIgnoreCase("new")) {
			return StateType.NEW;
		} else if (state.equalsIgnoreCase("processing")) {
			return StateType.PROCESSING;
		} else if (state.equalsIgnoreCase("rejected")) {
			return StateType.REJECTED;
		} else {
			throw new IllegalArgumentException("State string has invalid value");
		}
	}

}
