package pl.syvelia.paymentsmobile.dotpay.events;

public interface OnSelectedCountryListener {
    void onSelectCountry(String regex);
}
