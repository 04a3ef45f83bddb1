package pl.syvelia.paymentsmobile.dotpay.events;

public class RemoveEvent extends ResultEvent {
}
