/*
 * Decides which result type a payment response body represents by parsing it twice with one Gson
 * instance, once as PaymentResult and once as PaymentInstructionResult.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import com.google.gson.Gson;

import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentInstructionResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Result;

public class JsonMapperHelper {
    /**
     * Created once per helper and reused for every parse.
     */
    private final Gson gson;

    public JsonMapperHelper() {
        this.gson = new Gson();
    }

    private PaymentInstructionResult getPaymentInstructionResult(String responseBody) {
        return gson.fromJson(responseBody, PaymentInstructionResult.class);
    }

    private PaymentResult getPaymentResult(String responseBody) {
        return gson.fromJson(responseBody, PaymentResult.class);
    }

    public Result transformToResult(String responseBody) {
        PaymentResult paymentResult = getPaymentResult(responseBody);
        PaymentInstructionResult paymentInstructionResult = getPaymentInstructionResult(responseBody);
        Result finalResult = null;


        // A body with both money and currency becomes a PaymentResult, even if it also has an
        // instruction. Without them it becomes a PaymentInstructionResult only when a payment
        // instruction is present. Otherwise the method returns null.
        if(paymentResult.getMoney() == null ||  paymentResult.getCurrency() == null){

            if(paymentInstructionResult.getPaymentInstruction() != null){
                finalResult = paymentInstructionResult;
            }

        }else{
            finalResult = paymentResult;
        }
        return finalResult;
    }
}
