/* Stand-in for the payment API, a billing service that can't be reached here: a MockWebServer on localhost
   at the port the SDK's Constants name. It answers from its own data file of channels (channels.json beside it),
   and serves what its answers link to: channel and card logos (plain PNGs), payment instructions and the terms.
   It answers unpaid: a payment stays new, and the payment page reports it as not completed; only markPaid,
   a test's own call, pays one. */
package pl.syvelia.paymentsmobile.dotpay.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvezo.server.ImagesApi;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PaymentApiServer extends Dispatcher {
  public static final int PORT = 18765;
  private static final String ACCOUNT = "PL61109010140000071219812874";

  private final MockWebServer server = new MockWebServer();
  private final JsonObject data;
  /** Payments by control, cards by credit_card_id, controls a test has paid. */
  private final Map<String, JsonObject> payments = new LinkedHashMap<>();
  private final Map<String, JsonObject> cards = new LinkedHashMap<>();
  private final Set<String> paidControls = new HashSet<>();

  public PaymentApiServer() {
    data = new JsonParser().parse(new InputStreamReader(
        PaymentApiServer.class.getResourceAsStream("channels.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    server.setDispatcher(this);
    // The card's expiry year: this year and the ten after it.
    for (JsonElement form : data.getAsJsonArray("forms")) {
      for (JsonElement field : form.getAsJsonObject().getAsJsonArray("fields")) {
        if (field.getAsJsonObject().get("name").getAsString().equals("credit_card_expiration_date_year")) {
          JsonArray years = field.getAsJsonObject().getAsJsonArray("choices");
          for (int year = Calendar.getInstance().get(Calendar.YEAR), last = year + 10; year <= last; year++) {
            JsonObject choice = new JsonObject();
            choice.addProperty("value", String.valueOf(year));
            choice.addProperty("label", String.valueOf(year));
            choice.add("fields", new JsonArray());
            years.add(choice);
          }
        }
      }
    }
  }

  public PaymentApiServer start() throws IOException {
    server.start(PORT);
    return this;
  }

  public void stop() throws IOException {
    server.shutdown();
  }

  /** Pays the payment with this control (now or when it is made). */
  public synchronized void markPaid(String control) {
    paidControls.add(control);
    if (payments.containsKey(control)) {
      payments.get(control).addProperty("status", "completed");
    }
  }

  /** What the payment page hands to Android.notifyMessage (base64 of JSON). */
  public static String notifiedMessage(String page) {
    Matcher m = Pattern.compile("notifyMessage\\(\"([^\"]*)\"\\)").matcher(page);
    return m.find() ? m.group(1) : null;
  }

  @Override
  public synchronized MockResponse dispatch(RecordedRequest request) {
    HttpUrl url = request.getRequestUrl();
    String path = url.encodedPath();
    if ("GET".equals(request.getMethod())) {
      if (path.endsWith("payment_api/channels/")) {
        return channels(url);
      } else if (path.endsWith("payment_api/currencies/")) {
        return json(200, data.get("currencies"));
      } else if (path.endsWith("payment_api/langs/")) {
        return json(200, data.get("langs"));
      } else if (path.endsWith("payment_api/payment_operation_token/")) {
        JsonObject payment = payments.get(url.queryParameter("control"));
        if (payment == null || !payment.get("id").getAsString().equals(url.queryParameter("id"))) {
          return error(404, "OPERATION_NOT_FOUND", "No such operation.");
        }
        JsonObject token = new JsonObject();
        for (String key : new String[] {"token", "number", "creation_datetime"}) {
          token.add(key, payment.get(key));
        }
        return json(200, token);
      } else if (path.endsWith("payment_api/payment_operation/")) {
        for (JsonObject payment : payments.values()) {
          if (payment.get("token").getAsString().equals(url.queryParameter("token"))
              && payment.get("number").getAsString().equals(url.queryParameter("number"))) {
            return json(200, payment);
          }
        }
        return error(404, "OPERATION_NOT_FOUND", "No such operation.");
      } else if (path.startsWith("/logo/") && path.endsWith(".png")) {
        return logo(path);
      } else if (path.startsWith("/instruction/")) {
        return instructionResource(path);
      } else if (path.equals("/terms")) {
        return html("<html><body><h1>Terms of service</h1><p>Payments are made to the shop named on the payment"
            + " page. A payment that is not completed is not charged.</p></body></html>");
      }
    } else if ("POST".equals(request.getMethod())) {
      String body = request.getBody().readUtf8();
      if (path.endsWith("payment/")) {
        return paymentPage(form(body));
      }
      JsonObject unregister = new JsonParser().parse(body).getAsJsonObject();
      if (cards.remove(unregister.get("credit_card_id").getAsString()) != null) {
        return json(200, new JsonObject());
      }
      return error(404, "OPERATION_NOT_FOUND", "No such card.");
    }
    return error(404, "APPLICATION_ERROR", "Unknown call.");
  }

  private MockResponse channels(HttpUrl url) {
    String id = url.queryParameter("id");
    String amount = url.queryParameter("amount");
    String currency = url.queryParameter("currency");
    if (id == null || amount == null || currency == null) {
      return error(400, "REQUIRED_PARAMETERS_NOT_PRESENT", "id, amount and currency are required.");
    }
    if (!id.matches("\\d+")) {
      return error(400, "UNKNOWN_ACCOUNT", "Unknown shop " + id + ".");
    }
    JsonObject answer = new JsonObject();
    answer.add("channels", data.get("channels"));
    JsonObject details = new JsonObject();
    String money = String.format("%.2f", Double.parseDouble(amount));
    details.addProperty("amount", money);
    details.addProperty("currency", currency);
    details.addProperty("money", money + " " + currency);
    details.addProperty("is_exchanged", "false");
    details.addProperty("exchange_rate", "1.0000000");
    details.addProperty("receiver", "Shop " + id);
    details.addProperty("receiver_email", "shop" + id + "@shop.example");
    answer.add("payment_details", details);
    JsonArray forms = new JsonArray();
    for (JsonElement form : data.getAsJsonArray("forms")) {
      String cardId = url.queryParameter("credit_card_id");
      if (cardId != null && cards.containsKey(cardId)
          && form.getAsJsonObject().get("form_name").getAsString().equals("credit_card")) {
        // A registered card needs only its security code.
        JsonObject cardForm = form.deepCopy().getAsJsonObject();
        JsonArray fields = new JsonArray();
        for (JsonElement field : cardForm.getAsJsonArray("fields")) {
          if (field.getAsJsonObject().get("name").getAsString().equals("credit_card_security_code")) {
            fields.add(field);
          }
        }
        cardForm.add("fields", fields);
        form = cardForm;
      }
      forms.add(form);
    }
    answer.add("forms", forms);
    answer.add("countries", data.get("countries"));
    return json(200, answer);
  }

  /** The web form: makes the payment (unpaid) and answers the page that reports its result to the app. */
  private MockResponse paymentPage(Map<String, String> form) {
    String control = form.get("control");
    if (form.get("id") == null || form.get("amount") == null || form.get("channel") == null || control == null) {
      return page(error("REQUIRED_PARAMETERS_NOT_PRESENT", "id, amount, channel and control are required."));
    }
    JsonObject payment = payments.get(control);
    if (payment == null) {
      payment = newPayment(form);
      payments.put(control, payment);
    }
    if ("true".equals(form.get("credit_card_registration")) && form.get("credit_card_number") != null) {
      String number = form.get("credit_card_number");
      JsonObject card = new JsonObject();
      card.addProperty("masked_number", "**** " + number.substring(Math.max(0, number.length() - 4)));
      card.addProperty("credit_card_id", UUID.randomUUID().toString());
      card.addProperty("unregister_url", server.url("/card/").toString());
      JsonObject brand = brand(number.replaceAll("\\D", ""));
      card.add("brand", brand);
      cards.put(card.get("credit_card_id").getAsString(), card);
      payment.add("credit_card_info", card);
      return page(payment);
    }
    String cardId = form.get("credit_card_id");
    if (cardId != null && !cards.containsKey(cardId)) {
      return page(error("OPERATION_NOT_FOUND", "No such card."));
    }
    String group = channelGroup(form.get("channel"));
    if ("transfers".equals(group) || "cash".equals(group)) {
      return page(instruction(payment, "transfers".equals(group) ? "text/html" : "application/pdf"));
    }
    if ("completed".equals(payment.get("status").getAsString())) {
      return page(payment);
    }
    return page(error("CANCELED", "The payment was not completed."));
  }

  private JsonObject newPayment(Map<String, String> form) {
    JsonObject payment = new JsonObject();
    String money = String.format("%.2f", Double.parseDouble(form.get("amount")));
    String currency = form.containsKey("currency") ? form.get("currency") : "PLN";
    boolean paid = paidControls.contains(form.get("control"));
    payment.addProperty("id", form.get("id"));
    payment.addProperty("amount", money);
    payment.addProperty("currency", currency);
    payment.addProperty("money", money + " " + currency);
    payment.addProperty("is_exchanged", false);
    payment.addProperty("status", paid ? "completed" : "new");
    payment.addProperty("type", "payment");
    payment.addProperty("status_i18n", paid ? "Completed" : "New");
    payment.addProperty("type_i18n", "Payment");
    payment.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
    payment.addProperty("number", "M" + (1000 + payments.size()) + "-" + (1000 + payments.size()));
    payment.addProperty("description", form.get("description"));
    payment.addProperty("control", form.get("control"));
    payment.addProperty("creation_datetime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
    payment.add("additionalInfoParams", new JsonArray());
    payment.add("related_operations", new JsonArray());
    return payment;
  }

  private JsonObject instruction(JsonObject payment, String mimetype) {
    JsonObject operation = new JsonObject();
    operation.add("token", payment.get("token"));
    operation.add("number", payment.get("number"));
    operation.add("creationDatetime", payment.get("creation_datetime"));
    JsonObject param = new JsonObject();
    param.addProperty("label", "Account");
    param.addProperty("value", ACCOUNT);
    JsonObject text = new JsonObject();
    text.addProperty("text", instructionText(payment));
    text.add("params", new JsonArray());
    text.getAsJsonArray("params").add(param);
    JsonObject resource = new JsonObject();
    resource.addProperty("url", server.url("/instruction/" + payment.get("number").getAsString()
        + ("application/pdf".equals(mimetype) ? ".pdf" : ".html")).toString());
    resource.addProperty("mimetype", mimetype);
    JsonObject instruction = new JsonObject();
    instruction.addProperty("api_instruction_url", server.url("/instruction/").toString());
    instruction.add("operation", operation);
    instruction.add("instruction", new JsonArray());
    instruction.getAsJsonArray("instruction").add(text);
    instruction.add("instruction_resources", new JsonArray());
    instruction.getAsJsonArray("instruction_resources").add(resource);
    JsonObject answer = new JsonObject();
    answer.add("payment_instruction", instruction);
    return answer;
  }

  /** The payment's instruction text: amount, title and account. */
  private static String instructionText(JsonObject payment) {
    return "Pay " + payment.get("money").getAsString() + " to the account " + ACCOUNT + ", title "
        + payment.get("number").getAsString() + ".";
  }

  /** GET /instruction/<number>.html or .pdf: that payment's instruction, in the type its answer announced. */
  private MockResponse instructionResource(String path) {
    String file = path.substring("/instruction/".length());
    String number = file.substring(0, Math.max(0, file.lastIndexOf('.')));
    for (JsonObject payment : payments.values()) {
      if (payment.get("number").getAsString().equals(number)) {
        if (file.endsWith(".html")) {
          return html("<html><body><h1>Payment " + number + "</h1><p>" + instructionText(payment) + "</p></body></html>");
        }
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
          PDPage page = new PDPage();
          pdf.addPage(page);
          try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
            text.beginText();
            text.setFont(PDType1Font.HELVETICA, 12);
            text.newLineAtOffset(50, 700);
            text.showText(instructionText(payment));
            text.endText();
          }
          pdf.save(out);
          return new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().write(out.toByteArray()));
        } catch (IOException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return error(404, "OPERATION_NOT_FOUND", "No such operation.");
  }

  /** GET /logo/<name>.png: a plain PNG of one colour that differs by name. */
  private static MockResponse logo(String path) {
    try {
      return ImagesApi.png(64, 64, Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.7f, 0.8f));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The card's brand, by its number's leading digits. */
  private JsonObject brand(String digits) {
    String name = "Card";
    if (digits.startsWith("4")) {
      name = "Visa";
    } else if (digits.matches("5[1-5].*")) {
      name = "Mastercard";
    } else if (digits.startsWith("34") || digits.startsWith("37")) {
      name = "American Express";
    }
    String codeName = name.toLowerCase().replace(" ", "_");
    JsonObject brand = new JsonObject();
    brand.addProperty("name", name);
    brand.addProperty("code_name", codeName);
    brand.addProperty("logo", server.url("/logo/" + codeName + ".png").toString());
    return brand;
  }

  private String channelGroup(String channelId) {
    for (JsonElement channel : data.getAsJsonArray("channels")) {
      if (channel.getAsJsonObject().get("id").getAsString().equals(channelId)) {
        return channel.getAsJsonObject().get("group").getAsString();
      }
    }
    return null;
  }

  protected static Map<String, String> form(String body) {
    Map<String, String> form = new LinkedHashMap<>();
    try {
      for (String pair : body.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return form;
  }

  protected static MockResponse page(JsonObject message) {
    String encoded = Base64.getEncoder().encodeToString(new Gson().toJson(message).getBytes(StandardCharsets.UTF_8));
    return html("<html><body><script>window.Android.notifyMessage(\"" + encoded + "\");</script></body></html>");
  }

  private static MockResponse html(String page) {
    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(page);
  }

  protected static JsonObject error(String code, String detail) {
    JsonObject error = new JsonObject();
    error.addProperty("error_code", code);
    error.addProperty("detail", detail);
    return error;
  }

  private static MockResponse error(int status, String code, String detail) {
    return json(status, error(code, detail));
  }

  private static MockResponse json(int status, JsonElement body) {
    return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
        .setBody(new Gson().toJson(body));
  }
}
