/*
 * Holds token, number and creation_datetime strings with getters and setters, and the accessor
 * names keep the underscore of the field.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class OperationTokenResult {

    private String token;

    private String number;

    /**
     * Raw string, not parsed as a date.
     */
    private String creation_datetime;

    public String getCreation_datetime() {
        return creation_datetime;
    }

    public String getNumber() {
        return number;
    }

    public String getToken() {
        return token;
    }

    public void setCreation_datetime(String creation_datetime) {
        this.creation_datetime = creation_datetime;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints only token and number, so creation_datetime is left out of the output.
        return "OperationTokenResult{" +
                "token='" + token + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
