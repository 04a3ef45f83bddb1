package pl.syvelia.paymentsmobile.dotpay.fragment;

public interface IBaseFragment {
    void hideError();

    void showError(String message);
}
