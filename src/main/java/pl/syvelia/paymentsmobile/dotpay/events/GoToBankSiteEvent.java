package pl.syvelia.paymentsmobile.dotpay.events;

public class GoToBankSiteEvent extends ResultEvent {
}
