package pl.syvelia.paymentsmobile.dotpay.enums;

/**
 * Form names as the server sends them; an unknown name gives {@link #unknown}.
 */
public enum PaymentForm {
    personal_data, phone, address, agreement, warranty, ukash, credit_card, unknown;

    public static PaymentForm getStatusByName(String formName) {
        if ("ukash_voucher_number".equals(formName)) {
            return ukash;
        }
        for (PaymentForm form : values()) {
            if (form.name().equals(formName)) {
                return form;
            }
        }
        return unknown;
    }
}
