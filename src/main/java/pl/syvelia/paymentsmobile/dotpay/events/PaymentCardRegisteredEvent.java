package pl.syvelia.paymentsmobile.dotpay.events;

import pl.syvelia.paymentsmobile.dotpay.db.DBHelper.CardState;

public class PaymentCardRegisteredEvent extends ResultEvent {
    private final CardState cardState;

    public PaymentCardRegisteredEvent(CardState cardState) {
        this.cardState = cardState;
    }

    public CardState getCardState() {
        return cardState;
    }
}
