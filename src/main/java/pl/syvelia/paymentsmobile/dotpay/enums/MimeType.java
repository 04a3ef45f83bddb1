package pl.syvelia.paymentsmobile.dotpay.enums;

public enum MimeType {
    APPLICATION_PDF, TEXT_HTML, TEL
}
