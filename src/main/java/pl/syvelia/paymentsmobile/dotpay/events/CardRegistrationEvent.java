/*
 * Result event for a card registration, carrying either the registered card info or an error code,
 * depending on which constructor is used. The constructors never set the result type, so it stays
 * null until setCardRegistrationResultType is called.
 */
package pl.syvelia.paymentsmobile.dotpay.events;

import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;

public class CardRegistrationEvent extends ResultEvent {
    private PaymentCardInfo paymentCardInfo;
    /**
     * The field has the same name as its type ErrorCode; where a value is expected in this class,
     * the bare name refers to the field.
     */
    private ErrorCode ErrorCode;
    private CardRegistrationResultType mCardRegistrationResultType;

    public CardRegistrationEvent(PaymentCardInfo paymentCardInfo) {
        this.paymentCardInfo = paymentCardInfo;
    }

    public CardRegistrationEvent(ErrorCode errorCode) {
        ErrorCode = errorCode;
    }

    public CardRegistrationResultType getCardRegistrationResultType() {
        return mCardRegistrationResultType;
    }

    public ErrorCode getErrorCode() {
        return ErrorCode;
    }

    public PaymentCardInfo getPaymentCardInfo() {
        return paymentCardInfo;
    }

    public void setCardRegistrationResultType(CardRegistrationResultType cardRegistrationResultType) {
        this.mCardRegistrationResultType = cardRegistrationResultType;
    }

    public void setErrorCode(ErrorCode errorCode) {
        ErrorCode = errorCode;
    }

    public void setPaymentCardInfo(PaymentCardInfo paymentCardInfo) {
        this.paymentCardInfo = paymentCardInfo;
    }

    /**
     * Only the card info goes into the text; the error code and result type are left out.
     */
    @Override
    public String toString() {
        return "CardRegistrationEvent{" +
                "paymentCardInfo=" + paymentCardInfo +
                '}';
    }

    public enum CardRegistrationResultType {
        OK, ERROR
    }

}
