/* The payment API stand-in with the card issuer's check: a card registration whose card number fails the Luhn
   checksum is refused, and the payment page reports the error to the app. */
package pl.syvelia.paymentsmobile.dotpay.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class CardCheckingPaymentApiServer extends PaymentApiServer {

  @Override
  public synchronized MockResponse dispatch(RecordedRequest request) {
    String body = request.getBody().clone().readUtf8();
    Matcher number = Pattern.compile("(?:^|&)credit_card_number=([^&]*)").matcher(body);
    if ("POST".equals(request.getMethod()) && body.contains("credit_card_registration=true") && number.find()
        && !passesLuhn(number.group(1).replace("%20", "").replaceAll("\\D", ""))) {
      String error = "{\"error_code\":\"UNKNOWN_ERROR\",\"detail\":\"The card was refused.\"}";
      return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
          .setBody("<html><body><script>window.Android.notifyMessage(\""
              + Base64.getEncoder().encodeToString(error.getBytes(StandardCharsets.UTF_8)) + "\");</script></body></html>");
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
