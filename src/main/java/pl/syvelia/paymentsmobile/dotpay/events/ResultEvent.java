package pl.syvelia.paymentsmobile.dotpay.events;

/**
 * Base of the events the SDK posts on the event bus, with an optional payload.
 */
public class ResultEvent {
    private Object object;

    public ResultEvent() {
    }

    public ResultEvent(Object obj) {
        this.object = obj;
    }

    public int getStatus() {
        return 0;
    }
}
