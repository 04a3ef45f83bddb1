/* The payment API stand-in with the card issuer's check: a card registration whose card number fails the Luhn
   checksum is refused, and the payment page reports the error to the app. */
package pl.syvelia.paymentsmobile.dotpay.server;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class CardCheckingPaymentApiServer extends PaymentApiServer {

  @Override
  public synchronized MockResponse dispatch(RecordedRequest request) {
    if ("POST".equals(request.getMethod())) {
      Map<String, String> form = form(request.getBody().clone().readUtf8());
      String number = form.get("credit_card_number");
      if ("true".equals(form.get("credit_card_registration")) && number != null
          && !passesLuhn(number.replaceAll("\\D", ""))) {
        return page(error("UNKNOWN_ERROR", "The card was refused."));
      }
    }
    return super.dispatch(request);
  }

  private static boolean passesLuhn(String digits) {
    int sum = 0;
    for (int i = 0; i < digits.length(); i++) {
      int digit = digits.charAt(digits.length() - 1 - i) - '0';
      sum += i % 2 == 0 ? digit : (digit * 2 > 9 ? digit * 2 - 9 : digit * 2);
    }
    return !digits.isEmpty() && sum % 10 == 0;
  }
}
