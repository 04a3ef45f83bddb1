/*
 * Result event that either carries no object or hands one to the ResultEvent constructor.
 */
package pl.syvelia.paymentsmobile.dotpay.events;

public class WebResultEvent extends ResultEvent {

    public WebResultEvent() {
    }

    public WebResultEvent(Object obj) {
        super(obj);
    }
}
