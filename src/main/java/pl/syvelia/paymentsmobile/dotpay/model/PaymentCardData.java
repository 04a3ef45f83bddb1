package pl.syvelia.paymentsmobile.dotpay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card details the user typed in to register a card.
 */
public class PaymentCardData implements Parcelable {
    private final String cardNumber;
    private final String cvv;
    private final String firstName;
    private final String lastName;
    private final String expirationMonth;
    private final String expirationYear;

    public PaymentCardData(String cardNumber, String cvv, String firstName, String lastName, String expirationMonth, String expirationYear) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    protected PaymentCardData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(cvv);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
    }

    public static final Creator<PaymentCardData> CREATOR = new Creator<PaymentCardData>() {
        @Override
        public PaymentCardData createFromParcel(Parcel in) {
            return new PaymentCardData(in);
        }

        @Override
        public PaymentCardData[] newArray(int size) {
            return new PaymentCardData[size];
        }
    };
}
