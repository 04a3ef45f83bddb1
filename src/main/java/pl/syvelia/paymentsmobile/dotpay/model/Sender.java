/*
 * A sender form field with its name, prompt message, validation regex, description, current value
 * and validation message, made Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor handle the six strings in the same order, and CREATOR
 * is how the platform rebuilds instances.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Sender implements Parcelable {
    public String name;
    public String message;
    public String regex;
    public String description;
    public String Value;
    public String ValidationMessage;

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * would shift values into the wrong fields.
     */
    protected Sender(Parcel in) {
        name = in.readString();
        message = in.readString();
        regex = in.readString();
        description = in.readString();
        Value = in.readString();
        ValidationMessage = in.readString();
    }

    /**
     * The static CREATOR field that Android looks up by name to unparcel Sender objects and
     * arrays.
     */
    public static final Creator<Sender> CREATOR = new Creator<Sender>() {
        @Override
        public Sender createFromParcel(Parcel in) {
            return new Sender(in);
        }

        @Override
        public Sender[] newArray(int size) {
            return new Sender[size];
        }
    };

    /* Getters */
    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getRegex() {
        return regex;
    }

    public String getValidationMessage() {
        return ValidationMessage;
    }

    public String getValue() {
        return Value;
    }

    /* Setters */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setValidationMessage(String validationMessage) {
        ValidationMessage = validationMessage;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public String toString() {
        // Labels the description field as brandName in the output.
        return "Sender{" +
                "name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", regex='" + regex + '\'' +
                ", brandName='" + description + '\'' +
                ", Value='" + Value + '\'' +
                ", ValidationMessage='" + ValidationMessage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors, which holds because only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null strings are allowed here; the Parcel constructor reads them back as null.
        parcel.writeString(name);
        parcel.writeString(message);
        parcel.writeString(regex);
        parcel.writeString(description);
        parcel.writeString(Value);
        parcel.writeString(ValidationMessage);
    }
}
