package pl.syvelia.paymentsmobile.dotpay.events;

public class PaymentHistoryChangedEvent extends ResultEvent {
}
