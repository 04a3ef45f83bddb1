/*
 * Stores the card returned by a one-click card payment when the situation calls for it.
 * handleOneClick saves the result in the DataManager and then checks whether PaymentManager
 * already has one-click data. On a first payment, any returned card is registered; on later
 * payments, a returned card is registered only when the sender information set credit_card_store
 * to "1". registerPaymentCard writes the card to the database and then makes it the last selected
 * and default method in the preferences.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import java.sql.SQLException;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

public class OnClickHelper {

    public static void handleOneClick(PaymentResult paymentResult){

        // Read before the result is stored; getPaymentModel never returns null, so
        // secondTimePayment can read the sender information directly.
        PaymentModel paymentModel =  AppSDK.getInstance().getDataManager().getPaymentModel();
        AppSDK.getInstance().getDataManager().setPaymentResult(paymentResult);
        if(! PaymentManager.getInstance().isOneClickDataAvailable()){
            firstTimePayment(paymentResult);
        }else{
            secondTimePayment(paymentResult, paymentModel);
        }

    }

    private static void firstTimePayment(PaymentResult paymentResult){
        L.d("OnClickHelper  : pierwsza pr\u00f3ba p\u0142atno\u015bci  onclikiem");
        if(paymentResult.getCreditCardInfo() != null){
           registerPaymentCard(paymentResult.getCreditCardInfo());
        }
    }

    /**
     * Both conditions must hold: the user's store choice in the sender information, and a card
     * present in the result.
     */
    private static void secondTimePayment(PaymentResult paymentResult, PaymentModel paymentModel ){
        boolean storeCardInfo = isStoreCardInfo(paymentModel);
        if(storeCardInfo){
            L.d("OnClickHelper kolejna \u00feroba p\u0142atnosci  onclikiem Nastapil wyb\u00f3r innej karty");

            if(paymentResult.getCreditCardInfo() != null){
                L.d("OnClickHelper  isStoreCVV: kolejna \u00feroba p\u0142atnosci  zapis nowej karty w bazie danycj: " + paymentResult.getCreditCardInfo().toString());
                registerPaymentCard(paymentResult.getCreditCardInfo());
            }
        }
    }

    /**
     * Writes the preferences after the database insert, so an SQLException leaves them unchanged
     * while this returns false.
     */
    public static boolean registerPaymentCard(CreditCardInfo creditCardInfo){
        boolean isOK = false;
        try{
            // The date is set on the caller's object, so it keeps the new timestamp even when the
            // insert fails.
            creditCardInfo.setDate(DateHelper.generateDate());
            AppSDK.getInstance().getDBHelper().addCreditCardInfo(creditCardInfo);
            AppSDK.getInstance().getPreferencesManager().setLastSelectedPaymentMethodId(creditCardInfo.getCreditCardId());
            AppSDK.getInstance().getPreferencesManager().setLastSelectedMethodType(PaymentMethod.PaymentMethodType.CARD);
            AppSDK.getInstance().getPreferencesManager().setDefaultPaymentCard(creditCardInfo.getCreditCardId());
            isOK = true;
        }catch (SQLException e){
            e.printStackTrace();
        }
        return isOK;
    }


    // Return true when the credit card information must be saved
    // Return false in other cases

    private static boolean isStoreCardInfo(PaymentModel paymentModel){
        boolean isStore = false;
        String checkBoxChecked = isCreditCardDataChecked(paymentModel);
        // An empty value means the key was absent. Only "1" (case ignored) gives true, so "0" or
        // "true" mean the card is not stored.
        if(! checkBoxChecked.isEmpty()){
            if(checkBoxChecked.equalsIgnoreCase("1")){
                isStore = true;
            }
        }
        L.d("isStoreCardInfo() returned "+ isStore);
        return isStore;
    }


    /**
     * Returns "" when the sender information is null or has no credit_card_store key.
     */
    private static String isCreditCardDataChecked(PaymentModel paymentModel){
        String stringChecked = "";
        Map<String, String> keyPairValue = paymentModel.getSenderInformation();
        if(keyPairValue != null){
            for (Map.Entry<String, String> entry : keyPairValue.entrySet()) {
                // Keys are compared ignoring case; if several keys match, the last one in
                // iteration order wins.
                if(entry.getKey().equalsIgnoreCase("credit_card_store")){
                    stringChecked = entry.getValue();
                }
            }
        }
        L.d("isCreditCardDataChecked() returned "+ stringChecked);
        return stringChecked;
    }
}
