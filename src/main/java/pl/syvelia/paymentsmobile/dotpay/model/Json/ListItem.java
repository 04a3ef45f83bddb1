/*
 * Holds seven string values, each with a getter and setter, and prints six of them in toString.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.google.gson.annotations.SerializedName;

public class ListItem {

    private String type;
    private String name;
    private String label;
    /**
     * required and maxLen are kept as strings and nothing here parses them, so any boolean or
     * number check is left to the caller.
     */
    private String required;
    private String maxLen;
    /**
     * Stored as given; this class never compiles or applies the pattern.
     */
    private String regex;

    /**
     * default is a Java keyword and cannot be a field name, so Gson's SerializedName maps the JSON
     * key default onto this field.
     */
    @SerializedName("default")
    private String defaultValue;

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getLabel() {
        return label;
    }

    public String getMaxLen() {
        return maxLen;
    }

    public String getName() {
        return name;
    }

    public String getRegex() {
        return regex;
    }

    public String getRequired() {
        return required;
    }

    public String getType() {
        return type;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxLen(String maxLen) {
        this.maxLen = maxLen;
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

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // defaultValue is not included in this output.
        return "ListItem{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", required='" + required + '\'' +
                ", maxLen='" + maxLen + '\'' +
                ", regex='" + regex + '\'' +
                '}';
    }
}
