package pl.syvelia.paymentsmobile.dotpay.model;

/**
 * A way to pay the user can pick: a channel or a stored payment card.
 */
public interface PaymentMethod {

    int getId();

    String getMethodId();

    void setMethodId(String methodId);

    String getMethodTypeName();

    String getUrl();

    PaymentMethodType getPaymentMethodType();

    void setPaymentMethodType(PaymentMethodType paymentMethodType);

    String getRegistrationDate();

    void setRegistrationDate(String date);

    enum PaymentMethodType {
        /**
         * lookupById returns the first type with a matching value, so these ints must stay unique.
         */
        CHANNEL(1), CARD(2);

        private final int value;

        PaymentMethodType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for an id no type has.
         */
        public static PaymentMethodType lookupById(int id) {
            // Only 1 (CHANNEL) and 2 (CARD) match; 0 or 3 gives null, so callers must check before
            // use.
            for (PaymentMethodType type : values()) {
                if (type.value == id) {
                    return type;
                }
            }
            return null;
        }
    }
}
