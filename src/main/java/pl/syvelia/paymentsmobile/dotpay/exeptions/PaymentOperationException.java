/*
 * Checked exception for payment operations that keeps a details text and a string error code,
 * filled from plain strings or from an ErrorCode object. getMessage returns the details field
 * instead of the Throwable message. getProcessResultType maps the error code onto a
 * ProcessResultType, so the code must be set before that call.
 */
package pl.syvelia.paymentsmobile.dotpay.exeptions;

import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;

public class PaymentOperationException extends Exception {
    private String details;
    private String errorCode;

    public PaymentOperationException() {
        super();
    }

    public PaymentOperationException(String detailMessage) {
        super(detailMessage);
        details = detailMessage;
    }

    public PaymentOperationException(String detailMessage,
                                     String errorCode) {
        // super() gets no message, but getMessage still returns the details stored here.
        super();
        details = detailMessage;
        this.errorCode = errorCode;
    }

    public PaymentOperationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        details = detailMessage;
    }

    /**
     * Only the cause is kept and details stays null, so getMessage returns null even when the
     * cause has a message.
     */
    public PaymentOperationException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Details and error code are both read from the ErrorCode; a null argument throws before any
     * field is set.
     */
    public PaymentOperationException(ErrorCode errorCode) {
        super(errorCode.getDetail());
        this.details = errorCode.getDetail();
        this.errorCode = errorCode.getErrorCode();
    }

    public String getDetails() {
        return details;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns only the details field, which the constructors with a message text set to it.
     */
    @Override
    public String getMessage() {
        return details;
    }

    /**
     * Compares the code case-insensitively against six names, so "canceled" gives CANCELED. A null
     * code throws NullPointerException, and any other text throws IllegalArgumentException instead
     * of returning a value.
     */
    public ProcessResultType getProcessResultType() {
        ProcessResultType processResultType;
        if (errorCode.equalsIgnoreCase("UNKNOWN_ACCOUNT")) {
            processResultType = ProcessResultType.UNKNOWN_ACCOUNT;
        } else if (errorCode.equalsIgnoreCase("OPERATION_NOT_FOUND")) {
            processResultType = ProcessResultType.OPERATION_NOT_FOUND;
        } else if (errorCode.equalsIgnoreCase("CANCELED")) {
            processResultType = ProcessResultType.CANCELED;
        } else if (errorCode.equalsIgnoreCase("AUTHENTICATION_ERROR")) {
            processResultType = ProcessResultType.AUTHENTICATION_ERROR;
        } else if (errorCode
                .equalsIgnoreCase("REQUIRED_PARAMETERS_NOT_PRESENT")) {
            processResultType = ProcessResultType.REQUIRED_PARAMETERS_NOT_PRESENT;
        } else if (errorCode.equalsIgnoreCase("PAYMENT_API_EXPIRED")) {
            processResultType = ProcessResultType.PAYMENT_API_EXPIRED;
        } else {
            throw new IllegalArgumentException(
                    "State string has invalid value");
        }
        return processResultType;
    }

    public void setDetails(String detals) {
        this.details = detals;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
