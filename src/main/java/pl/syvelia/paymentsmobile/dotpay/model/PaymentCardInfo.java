package pl.syvelia.paymentsmobile.dotpay.model;

/**
 * A stored payment card as the SDK shows it; it pays through the one-click card channel.
 */
public class PaymentCardInfo implements PaymentMethod {
    public static final int CARD_CHANNEL_ID = 248;

    private String maskedNumber;
    private String paymentCardId;
    private String name;
    private String codeName;
    private String logo;
    private String date;
    private PaymentMethodType paymentMethodType = PaymentMethodType.CARD;

    public PaymentCardInfo(String maskedNumber, String paymentCardId, String name, String codeName, String logo, String date) {
        this.maskedNumber = maskedNumber;
        this.paymentCardId = paymentCardId;
        this.name = name;
        this.codeName = codeName;
        this.logo = logo;
        this.date = date;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getPaymentCardId() {
        return paymentCardId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int getId() {
        return CARD_CHANNEL_ID;
    }

    @Override
    public String getMethodId() {
        return paymentCardId;
    }

    @Override
    public void setMethodId(String methodId) {
        this.paymentCardId = methodId;
    }

    @Override
    public String getMethodTypeName() {
        return name;
    }

    @Override
    public String getUrl() {
        return logo;
    }

    @Override
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @Override
    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    @Override
    public String getRegistrationDate() {
        return date;
    }

    @Override
    public void setRegistrationDate(String date) {
        this.date = date;
    }
}
