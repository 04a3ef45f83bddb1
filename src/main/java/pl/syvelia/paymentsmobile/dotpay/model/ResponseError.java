/*
 * Error description built from a server response body. setErrorMessage parses the body with Gson,
 * keeps its detail text, and turns its error code into a ProcessResultType by reusing
 * ProcessResult's code constructor. ProcessResult(ResponseError, Exception) then copies the
 * message and type out of this object.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

import com.google.gson.Gson;

import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentOperationException;
import pl.syvelia.paymentsmobile.dotpay.utils.L;

public class ResponseError {
    private String errorMessage;
    private ProcessResultType processResultType;
    private Exception exception;
    /**
     * Holds the last parsed body; it is assigned before getDetail runs, so it can be null or stale
     * when parsing fails.
     */
    private PaymentOperationException paymentOperationException;


    public ResponseError() {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * A parsed body sets the type its error code names, UNKNOWN_ERROR for an unknown code. If
     * parsing or getDetail fails, a fixed message is used instead and processResultType keeps its
     * previous value.
     */
    public void setErrorMessage(String errorMessage) {
            try {
                Gson gson = new Gson();
                paymentOperationException = gson.fromJson(errorMessage, PaymentOperationException.class);
                this.errorMessage = paymentOperationException.getDetail();
                // Creates a throwaway ProcessResult only to reuse its code-to-type mapping, so
                // both classes resolve codes the same way.
                this.processResultType = new ProcessResult(paymentOperationException.getErrorCode(), this.errorMessage).getProcessResultType();
            }catch (Exception e){
                L.e("ResponseError.setErrorMessage() "+e.toString());
                this.errorMessage = "server could not find what was requested";
            }

    }

    public ProcessResultType getProcessResultType() {
        return processResultType;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setProcessResultType(ProcessResultType processResultType) {
        this.processResultType = processResultType;
    }
}
