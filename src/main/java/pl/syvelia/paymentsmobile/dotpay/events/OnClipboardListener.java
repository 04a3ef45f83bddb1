package pl.syvelia.paymentsmobile.dotpay.events;

public interface OnClipboardListener {
    void onSelectClipboardIcon(String userInput);
}
