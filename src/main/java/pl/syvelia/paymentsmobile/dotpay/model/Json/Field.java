/*
 * Describes one input field of a payment form as read from JSON and stored by ORMLite under its
 * parent Form. Most attributes are kept as raw strings, for example required and max_len are not
 * parsed here. The choices are kept only in memory. getParsedType turns the type string into the
 * Type enum. The public string constants hold field names and values for other code; this class's
 * own methods do not use them.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Field {
    /**
     * dbId is the generated local key; id is a plain column holding the field's own number.
     */
    @DatabaseField(generatedId = true)
    private long dbId;
    @DatabaseField
    int id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String name;
    @DatabaseField
    private String label;
    @DatabaseField
    private String required;
    @DatabaseField
    private String max_len;
    @DatabaseField
    private String description_text;
    @DatabaseField
    private String description_html;
    @DatabaseField
    private String regex;
    /**
     * Not a column, so a Field loaded from the database has an empty list here.
     */
    private Collection<Choice> choices = new ArrayList();
    /**
     * default is a Java keyword, so the JSON key "default" is mapped onto defaultValue.
     */
    @SerializedName("default")
    @DatabaseField
    private String defaultValue;
    /**
     * Read and written through getSelected and setSelected.
     */
    @DatabaseField
    private String select;

    /**
     * The link to the owning Form row, which lets Form's eager foreign collection find this field.
     */
    @DatabaseField(foreign=true)
    private Form form;

    public enum Type {
        Check,
        Select
    }

    public static final String DEFAULT_VALUE = "1";
    public static final String PHONE = "phone";
    public static final String CITY = "city";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String STREET = "street";
    public static final String POST_CODE = "postcode";
    public static final String Country = "country";
    public static final String REGULATIONS = "bylaw";
    public static final String REGULATIONS_DESCRIPTION = "description_text";
    public static final String PERSONAL_DATA = "personal_data";
    public static final String PERSONAL_DATA_DESCRIPTION = "";
    public static final String FLAT_NO = "street_n2";
    public static final String BUILDING_NO = "street_n1";
    public static final String CREDIT_CARD_BRAND = "credit_card_brand";
    public static final String CREDIT_CARD_SECURITY_CODE = "credit_card_security_code";
    public static final String CREDIT_CARD_EXPIRATION_DATE_YEAR = "credit_card_expiration_date_year";
    public static final String CREDIT_CARD_EXPIRATION_DATE_MONTH = "credit_card_expiration_date_month";
    public static final String CREDIT_CARD_NUMBER = "credit_card_number";
    public static final String CREDIT_CARD_STORE_CHECKBOX = "credit_card_store";
    public static final String CREDIT_CARD_STORE_SECURITY_CODE_CHECKBOX = "credit_card_store_security_code";
    public static final String CREDIT_CARD_CUSTOMER_ID = "credit_card_customer_id";
    public static final String CREDIT_CARD_ID = "credit_card_id";
	public static final String VOUCHER_NUMBER = "voucher_number";
	public static final String VOUCHER_VALUE = "voucher_value";



	public static final String WARRANTY = "warranty";
    public static final String AGREEMENT = "agreement";

    public Collection<Choice> getChoices() {
        return choices;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription_html() {
        return description_html;
    }

    public String getDescription_text() {
        return description_text;
    }

    public Form getForm() {
        return form;
    }

    public String getLabel() {
        return label;
    }

    public String getMax_len() {
        return max_len;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches type ignoring letter case, so "CHECK" gives Check and "select" gives Select. Any
     * other text throws IllegalArgumentException, and a null type throws NullPointerException.
     */
    public Type getParsedType() {
        if (type.equalsIgnoreCase("check"))
            return Type.Check;
        else if (type.equalsIgnoreCase("select"))
            return Type.Select;
        else
            throw new IllegalArgumentException("State string has invalid value");

    }

    public String getRegex() {
        return regex;
    }

    public String getRequired() {
        return required;
    }

    public String getSelected() {
        return select;
    }

    public String getType() {
        return type;
    }

    public void setChoices(Collection<Choice> choices) {
        this.choices = choices;
    }

    /**
     * An argument typed as List, such as an ArrayList, picks this overload as the more specific
     * one; both overloads store the given reference.
     */
    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription_html(String description_html) {
        this.description_html = description_html;
    }

    public void setDescription_text(String description_text) {
        this.description_text = description_text;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMax_len(String max_len) {
        this.max_len = max_len;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setSelected(String select) {
        this.select = select;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * form is printed with Object's toString, since Form does not override it, so printing does
     * not recurse into the form's fields.
     */
    public String toString() {
        return "Field{dbId=" + this.dbId + ", id=" + this.id + ", type='" + this.type + '\'' + ", name='" + this.name + '\'' + ", label='" + this.label + '\'' + ", required='" + this.required + '\'' + ", max_len='" + this.max_len + '\'' + ", description_text='" + this.description_text + '\'' + ", description_html='" + this.description_html + '\'' + ", regex='" + this.regex + '\'' + ", defaultValue='" + this.defaultValue + '\'' + ", select='" + this.select + '\'' + ", choices=" + this.choices + ", form=" + this.form + '}';
    }
}
