/*
 * Reads the merchant's form definitions to answer two questions about the form named
 * "credit_card": whether its credit_card_security_code field is required, and whether the card
 * counts as registered. Both public methods look up that form by name and scan its fields. The
 * form must be present, because the lookup result is used without a null check.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.util.Log;

import java.util.Collection;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.MerchantInformation;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardValidationResponse;

public class PaymentCardValidator {

    /**
     * Names are compared ignoring case; when several forms match, the last one wins, and when none
     * does, null is returned.
     */
    private static Form findForm(List<Form> forms) {
        Form formReturn = null;
        for (Form form : forms) {
            if (form.getForm_name().equalsIgnoreCase("credit_card")) {
                formReturn = form;
            }
        }
        return formReturn;
    }

    public static boolean isCVVRequired(MerchantInformation merchantInformation) {
        return isCvvRequired(findForm(merchantInformation.getForms()).getFields());
    }

    public static boolean isCardRegistered(MerchantInformation merchantInformation) {
        final PaymentCardValidationResponse validationResponse = validateCard(findForm(merchantInformation.getForms()).getFields());
        // Returns false only when the form has both a credit_card_number and a credit_card_store
        // field; if either is missing it returns true. For example, fields {credit_card_number,
        // credit_card_security_code} give true.
        if (validationResponse.hasCreditCardNumber() && validationResponse.hasCreditCardStore()) {
            Log.d("PaymentCardValidator", "karta wyrejestrowana: ");
            return false;

        } else {
            Log.d("PaymentCardValidator", "karta zarejestrowana: ");
            return true;
        }
    }

    private static boolean isCvvRequired(Collection<Field> fields) {
        boolean isRequired = false;
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase("credit_card_security_code")) {
                // Only the value "true" (case ignored) counts; every entry with this name is
                // checked, so a single required one is enough.
                if (field.getRequired().equalsIgnoreCase("true")) {
                    isRequired = true;
                }

            }

        }
        return isRequired;
    }

    /**
     * Records only whether the two field names appear; their required flags and values are not
     * read.
     */
    private static PaymentCardValidationResponse validateCard(Collection<Field> fields) {
        final PaymentCardValidationResponse validationResponse = new PaymentCardValidationResponse();
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase("credit_card_number")) {
                validationResponse.setHasCreditCardNumber(true);
            }
            if (field.getName().equalsIgnoreCase("credit_card_store")) {
                validationResponse.setHasCreditCardStore(true);
            }

        }
        return validationResponse;
    }

}
