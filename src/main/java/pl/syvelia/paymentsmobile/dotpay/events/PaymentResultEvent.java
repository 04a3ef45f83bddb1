package pl.syvelia.paymentsmobile.dotpay.events;

public class PaymentResultEvent extends ResultEvent {
}
