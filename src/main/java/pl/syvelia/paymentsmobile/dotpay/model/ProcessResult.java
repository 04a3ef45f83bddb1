/*
 * Outcome of a payment process: a ProcessResultType plus a message, built from a ResponseError, a
 * bare type, or an error code and message pair. The code and message constructor maps known code
 * strings case-insensitively to enum values and falls back to UNKNOWN_ERROR. errorMessage and
 * message are separate fields: the code constructor fills errorMessage, while the ResponseError
 * constructor fills message.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

import com.google.gson.Gson;

import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentOperationException;

/**
 * Result object from running a payment process.
 */

public class ProcessResult {
    /**
     * Public, non-final static strings; the code constructor compares against its own literals,
     * not these fields.
     */
    public static String CONNECTION_ERROR = "CONNECTION_ERROR";
    public static String UNKNOWN_ERROR= "UNKNOWN_ERROR";
    public static String UNREGISTERED_PAYMENT_CARD = "UNREGISTERED_PAYMENT_CARD";

    public ProcessResult() {
    }

    /**
     * The error's message goes into message and its type into processResultType; errorMessage
     * stays null, and a null error throws.
     */
    public ProcessResult(ResponseError error, Exception exception){
        this.message = error.getErrorMessage();
        this.processResultType = error.getProcessResultType();
        }

    public ProcessResult(ProcessResultType processResultType){
        this.processResultType = processResultType;
    }

    /**
     * Matching ignores case, so "connection_error" maps to CONNECTION_ERROR. Any code outside the
     * eight checked names, and also null, yields UNKNOWN_ERROR.
     */
    public ProcessResult(String errorCode, String errorMsg) {
        if (errorCode != null) {
            if (errorCode.equalsIgnoreCase("CONNECTION_ERROR")) {
                processResultType = ProcessResultType.CONNECTION_ERROR;
            } else if (errorCode.equalsIgnoreCase("UNREGISTERED_PAYMENT_CARD")) {
                processResultType = ProcessResultType.UNREGISTERED_PAYMENT_CARD;
            } else if (errorCode.equalsIgnoreCase("APPLICATION_ERROR")) {
                processResultType = ProcessResultType.APPLICATION_ERROR;
            } else if (errorCode.equalsIgnoreCase("CANCELED")) {
                processResultType = ProcessResultType.CANCELED;
            } else if (errorCode.equalsIgnoreCase("OPERATION_NOT_FOUND")) {
                processResultType = ProcessResultType.OPERATION_NOT_FOUND;
            } else if (errorCode.equalsIgnoreCase("AUTHENTICATION_ERROR")) {
                processResultType = ProcessResultType.AUTHENTICATION_ERROR;
            } else if (errorCode.equalsIgnoreCase("REQUIRED_PARAMETERS_NOT_PRESENT")) {
                processResultType = ProcessResultType.REQUIRED_PARAMETERS_NOT_PRESENT;
            } else if (errorCode.equalsIgnoreCase("PAYMENT_API_EXPIRED")) {
                processResultType = ProcessResultType.PAYMENT_API_EXPIRED;
            } else {
                processResultType = ProcessResultType.UNKNOWN_ERROR;
            }
        } else {
            processResultType = ProcessResultType.UNKNOWN_ERROR;
        }

        // A null message becomes "", so getErrorMessage returns non-null after this constructor;
        // message is left null.
        if (errorMsg != null) {
            errorMessage = errorMsg;
        } else {
            errorMessage = "";
        }
    }

    public ProcessResult(String errorCode, Exception e){
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Ignores instance state and parses the given JSON with Gson to return its detail. Malformed
     * JSON makes Gson throw, and input that Gson parses to null, such as null, makes getDetail
     * throw NullPointerException.
     */
    public String getErrorMessage(String requestJSON){
        Gson gson = new Gson();
        PaymentOperationException paymentOperationException = gson.fromJson(requestJSON,PaymentOperationException.class);
        return paymentOperationException.getDetail();
    }
    public ProcessResultType getProcessResultType() {
        return processResultType;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isErrorPaymentState() {
        return errorPaymentState;
    }

    public void setErrorPaymentState(boolean errorPaymentState) {
        this.errorPaymentState = errorPaymentState;
    }

    /**
     * Public and also set directly by the code constructor; the other constructors leave it null.
     */
    public String errorMessage;

    public ProcessResultType processResultType;

    /**
     * Filled by the ResponseError constructor or setMessage, never by the code constructor.
     */
    private String message;
    private boolean errorPaymentState;
}
