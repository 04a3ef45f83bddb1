/*
 * Starts payments through the payment library's PaymentManager instance, which the constructor
 * configures once. Each payment method registers the activity class for its channel list, builds
 * PaymentInformation from the JavaScript map and initializes the manager with the current
 * activity. Building the information also sets the manager's language. That language falls back to
 * the default code when the requested one is not offered or the language list can't be fetched.
 */
package com.talvezo.Modules;

import com.talvezo.Activities.Payment.ChannelsAllActivity;
import com.talvezo.Activities.Payment.ChannelsBlikActivity;
import com.talvezo.Activities.Payment.ChannelsCardActivity;
import com.talvezo.utils.payment.PaymentCallback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NoConnectionException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.PaymentOperationException;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Language;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentInformation;

@ReactModule(name = PaymentModule.MODULE_NAME)
public class PaymentModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "Payment";
  private static final String DefaultLanguage = "en";
  private static final String MerchantName = "ExampleMerchant";
  private static final String MerchantPolicyUrl = "https://www.merchant.example/privacy/";

  /**
   * Obtained from PaymentManager.getInstance and configured by init during construction.
   */
  private PaymentManager pManager;


  public PaymentModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.pManager = PaymentManager.getInstance();

    this.init();
  }

  private PaymentInformation getPaymentInformation(ReadableMap paymentData) {
    // The language is set before the payment data is built, so the map must carry "language".
    this.setLanguage(paymentData.getString("language"));

    // shopId is read as a number and passed on as its decimal text, e.g. 4521 becomes "4521".
    String shopId = String.valueOf(paymentData.getInt("shopId"));
    double amount = paymentData.getDouble("amount");
    String description = paymentData.getString("description");
    String currency = paymentData.getString("currency");
    final PaymentInformation paymentInformation = new PaymentInformation(shopId, amount, description, currency);

    final Map<String, String> additionalData = new HashMap<>();
    // The first and last name both hold the lowercased merchant name rather than user data; only
    // the email comes from the map.
    additionalData.put(
        "firstname",
        MerchantName.toLowerCase()
    );

    additionalData.put(
        "lastname",
        MerchantName.toLowerCase()
    );

    additionalData.put(
        "email",
        paymentData.getString("email")
    );

    paymentInformation.setSenderInformation(additionalData);
    paymentInformation.setControl(paymentData.getString("control"));

    return paymentInformation;
  }

  private void init() {
    this.pManager.setApplicationVersion("Release version");

    Configuration.loadLastSelectedChannel(false);
    Configuration.setPaymentDetailsResultEnable(true);
    Configuration.setMerchantName(MerchantName);
    Configuration.setMerchantPolicyUrl(MerchantPolicyUrl);

    this.pManager.setOneClickEnabled(true);
    this.pManager.setPaymentManagerCallback(new PaymentCallback());
  }

  private void setLanguage(String language) {
    try{
      boolean exist = false;

      // Scans the manager's offered languages for an exact code match.
      for (Language lang: this.pManager.getLanguages()) {
        if(lang.getLang().equals(language)) {
          exist = true;
          break;
        }
      }

      String DefaultLang = exist ? language : PaymentModule.DefaultLanguage;

      this.pManager.setApplicationLanguage(DefaultLang);
    } catch (PaymentOperationException | NoConnectionException e) {
      this.pManager.setApplicationLanguage(PaymentModule.DefaultLanguage);
    }
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void paymentAll(ReadableMap paymentData) {
    // The channel activity is registered before initialize, so the three payment methods differ
    // only in the channel screen class they pass.
    this.pManager.registerCustomChannelComponent(this.getReactApplicationContext(), ChannelsAllActivity.class);
    this.pManager.initialize(this.getCurrentActivity(), this.getPaymentInformation(paymentData));
  }

  @ReactMethod
  public void paymentCard(ReadableMap paymentData) {
    this.pManager.registerCustomChannelComponent(this.getReactApplicationContext(), ChannelsCardActivity.class);
    this.pManager.initialize(this.getCurrentActivity(), this.getPaymentInformation(paymentData));
  }

  @ReactMethod
  public void paymentBlik(ReadableMap paymentData){
    this.pManager.registerCustomChannelComponent(this.getReactApplicationContext(), ChannelsBlikActivity.class);
    this.pManager.initialize(this.getCurrentActivity(), this.getPaymentInformation(paymentData));
  }

}
