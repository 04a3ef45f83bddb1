/*
 * Holds one label/value pair that ORMLite stores as a row, tied to its owning PaymentResult
 * through a foreign column. toString prints only the label and the value.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.j256.ormlite.field.DatabaseField;

public class AdditionalInfoParam {

	/**
	 * The database assigns dbId on insert, and allowGeneratedIdInsert lets a row that already has
	 * a non-zero id be inserted with that id.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private long dbId;
	@DatabaseField
	private String label;

	@DatabaseField
	private String value;

	/**
	 * With foreign = true, the row stores only the PaymentResult's id, so other fields of the
	 * linked object stay unset until it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private PaymentResult paymentResult;

	public String getLabel() {
		return label;
	}

	public PaymentResult getPaymentResult() {
		return paymentResult;
	}

	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPaymentResult(PaymentResult paymentResult) {
		this.paymentResult = paymentResult;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "AdditionalInfoParam{" + "label='" + label + '\'' + ", value='" + value + '\'' + '}';
	}
}
