package pl.syvelia.paymentsmobile.dotpay.enums;

public enum PaymentType {
    CreditCards, FastTransfers, Transfers, MobileTransfers, PursesAndVouchers, Installment, Cash
}
