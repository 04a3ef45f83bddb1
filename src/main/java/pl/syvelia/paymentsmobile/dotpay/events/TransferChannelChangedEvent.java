package pl.syvelia.paymentsmobile.dotpay.events;

public class TransferChannelChangedEvent extends ResultEvent {
}
