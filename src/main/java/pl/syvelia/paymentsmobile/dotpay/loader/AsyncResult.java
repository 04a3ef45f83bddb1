package pl.syvelia.paymentsmobile.dotpay.loader;

/**
 * What a loader produced: its data, or the exception that stopped it.
 */
public class AsyncResult<D, E> {
    private D data;
    private E exception;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public E getException() {
        return exception;
    }

    public void setException(E exception) {
        this.exception = exception;
    }
}
