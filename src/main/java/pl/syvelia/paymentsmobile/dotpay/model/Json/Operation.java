/*
 * Holds a token, a number and a creation date-time as strings, exposed through getters and setters
 * and printed in full by toString.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class Operation {

    private String token;
    private String number;
    /**
     * Kept as a raw string with no date parsing; the camelCase name differs from creation_datetime
     * in OperationTokenResult.
     */
    private String creationDatetime;

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getNumber() {
        return number;
    }

    public String getToken() {
        return token;
    }

    public void setCreationDatetime(String creationDatetime) {
        this.creationDatetime = creationDatetime;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "Operation{" +
                "token='" + token + '\'' +
                ", number='" + number + '\'' +
                ", creationDatetime='" + creationDatetime + '\'' +
                '}';
    }
}
