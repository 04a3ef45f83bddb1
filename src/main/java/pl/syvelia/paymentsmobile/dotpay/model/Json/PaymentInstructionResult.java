package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class PaymentInstructionResult extends Result {
    private Payment_instruction payment_instruction;

    public Payment_instruction getPaymentInstruction() {
        return payment_instruction;
    }
}
