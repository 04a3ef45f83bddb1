package pl.syvelia.paymentsmobile.dotpay.managers;

import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.utils.JsonSerializer;

public class ErrorManager {

    /**
     * Reads {"error_code", "detail"} from the payment page's answer; an empty answer gives an empty ErrorCode.
     */
    public static ErrorCode GetErrorCode(String json) {
        ErrorCode errorCode = JsonSerializer.deserializeErrorCode(json);
        return errorCode != null ? errorCode : new ErrorCode();
    }
}
