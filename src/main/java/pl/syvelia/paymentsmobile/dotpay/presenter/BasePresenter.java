/*
 * Keeps a presenter's attached view: takeView stores it and then runs the onLoad hook, dropView
 * clears it, and hasView checks whether one is attached.
 */
package pl.syvelia.paymentsmobile.dotpay.presenter;

public abstract class BasePresenter<T> implements Presenter<T> {
    protected T view;


    protected boolean hasView() {
        return view != null;
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void takeView(T view) {
        this.view = view;
        onLoad();
    }

    @Override
    public void dropView() {
        view = null;
    }


}
