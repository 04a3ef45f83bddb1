/*
 * Lets a presenter take, load for and drop a view of type T.
 */
package pl.syvelia.paymentsmobile.dotpay.presenter;

public interface Presenter<T> {
    void onLoad();

    void takeView(T view);

    void dropView();
}
