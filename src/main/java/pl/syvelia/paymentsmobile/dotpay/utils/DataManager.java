/*
 * Holds in-memory payment session state: the current PaymentModel, the last PaymentResult, two
 * reload flags and a local language. getPaymentModel creates a model lazily after construction,
 * clear() or a null set, so it never returns null. initFakePaymentData builds a separate
 * card-registration PaymentModel from entered card data. It first makes sure a customer id is
 * stored in the preferences, because initUserInputData reads that id back into the form fields.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import java.util.HashMap;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

public class DataManager {

	/**
	 * Created lazily by getPaymentModel and the only field that clear() resets; the result, flags
	 * and language are left as they are.
	 */
	private PaymentModel paymentModel;
	private PaymentResult paymentResult;
	private String merchantId;
	private String credit_card_customer_id;
	private boolean initHistoryReload = false;
	private boolean initPaymentReload = false;
	private String localLanguage;

	public DataManager() {
		clear();
	}

	public void clear() {
		paymentModel = null;
	}

	public String getLocalLanguage() {
		return localLanguage;
	}

	public PaymentModel getPaymentModel() {
		// Null after construction, clear() or setPaymentModel(null); the new instance is kept, so
		// later calls share it.
		if (paymentModel == null) {
			paymentModel = new PaymentModel();
		}
		return paymentModel;
	}

	public PaymentResult getPaymentResult() {
		return paymentResult;
	}

	/**
	 * The returned model is not stored in paymentModel. It uses a fixed amount of 1.0, a new
	 * control number from UUIDHelper, and a Channel with PaymentCardInfo.CARD_CHANNEL_ID as the
	 * last selected channel.
	 */
	public PaymentModel initFakePaymentData(PaymentCardData pcd, String recipient_id,
			String currency, String language, String Email) {
		PaymentModel fake = new PaymentModel();
		fake.setRecipientId(recipient_id);
		fake.setAmount(1.0);
		fake.setCurrency(currency);
		fake.setLanguage(language);
		// An existing customer id is reused. A new one is generated only when none is stored, and
		// it must be stored before initUserInputData runs, because that method reads it from the
		// preferences.
		if (StringHelper.isNullOrEmpty(AppSDK.getInstance()
				.getPreferencesManager().get_credit_card_customer_id())) {
			AppSDK.getInstance()
					.getPreferencesManager()
					.add_credit_card_customer_id(
							UUIDHelper.generateCreditCardCustomerId());
		}
		fake.setControl(UUIDHelper.generateControlNumber());
		fake.setDescription("Card Registration Payment");

		Channel fake_id_channel = new Channel();
		fake_id_channel.setId(PaymentCardInfo.CARD_CHANNEL_ID);

		fake.setLast_selected_channel(fake_id_channel);

		fake.setAdditionalInformation(initUserInputData(pcd, Email));

		return fake;
	}

	/**
	 * The keys become the model's additional information. Names, email, card number, CVV and
	 * expiry come from the arguments, the customer id comes from the preferences, and the store,
	 * registration, bylaw and personal-data entries are fixed values.
	 */
	private Map<String, String> initUserInputData(PaymentCardData cardData,
			String Email) {

		Map<String, String> userInputData = new HashMap<String, String>();

		userInputData.put("firstname",
				cardData.getFirstName());
		userInputData.put("lastname",
				cardData.getLastName());
		userInputData.put("email", Email);
		userInputData.put("credit_card_number",
				cardData.getCardNumber());
		userInputData.put("credit_card_security_code",
				cardData.getCvv());
		userInputData.put(
				"credit_card_expiration_date_month",
				cardData.getExpirationMonth());
		userInputData.put(
				"credit_card_expiration_date_year",
				cardData.getExpirationYear());
		userInputData.put(
				"credit_card_customer_id",
				AppSDK.getInstance().getPreferencesManager()
						.get_credit_card_customer_id());
		userInputData.put("credit_card_store", "1");
		userInputData.put(
				"credit_card_registration",
				"true");
		userInputData.put("bylaw", "1");
		userInputData.put("personal_data", "1");
		return userInputData;
	}

	public boolean isInitHistoryReload() {
		return initHistoryReload;
	}

	public boolean isInitPaymentReload() {
		return initPaymentReload;
	}

	public void setInitHistoryReload(boolean initHistoryReload) {
		this.initHistoryReload = initHistoryReload;
	}

	public void setInitPaymentReload(boolean initPaymentReload) {
		this.initPaymentReload = initPaymentReload;
	}

	public void setLocalLanguage(String localLanguage) {
		this.localLanguage = localLanguage;
	}

	public void setPaymentModel(PaymentModel paymentModel) {
		this.paymentModel = paymentModel;
	}

	public void setPaymentResult(PaymentResult paymentResult) {
		this.paymentResult = paymentResult;
	}

}
