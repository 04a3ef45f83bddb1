/*
 * Copies a CreditCardInfo parsed from JSON into a PaymentCardInfo, taking the masked number, id,
 * date and the brand's name, codename and logo. A null input gives null.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;

public class CreditCardInfoDataMapper {

	public static PaymentCardInfo transform(CreditCardInfo creditCardInfo){
		PaymentCardInfo paymentCardInfo = null;
		if(creditCardInfo != null){
			// getBrand() is dereferenced three times, so the input needs a non-null brand.
			paymentCardInfo = new PaymentCardInfo(creditCardInfo.getMaskedNumber(),creditCardInfo.getCreditCardId(),
					creditCardInfo.getBrand().getName(),creditCardInfo.getBrand().getCodename(),
					creditCardInfo.getBrand().getLogo(),creditCardInfo.getDate());
		}
		return paymentCardInfo;
	}

}
