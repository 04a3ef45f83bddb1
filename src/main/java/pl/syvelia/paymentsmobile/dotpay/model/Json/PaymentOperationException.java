/*
 * Holds an error code and a detail message; it extends no exception type, so it cannot be thrown
 * and only carries data.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.google.gson.annotations.SerializedName;

public class PaymentOperationException {

    /**
     * Gson reads the JSON key error_code into this camelCase field.
     */
    @SerializedName("error_code")
    private String errorCode;

    private String detail;

    public String getDetail() {
        return detail;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "PaymentOperationException{" +
                "errorCode='" + errorCode + '\'' +
                ", detail='" + detail + '\'' +
                '}';
    }
}
