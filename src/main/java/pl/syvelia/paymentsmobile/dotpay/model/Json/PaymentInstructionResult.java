package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class PaymentInstructionResult extends Result {
    private Payment_instruction payment_instruction;

    public Payment_instruction getPaymentInstruction() {
        return payment_instruction;
    }

    public void setPaymentInstruction(Payment_instruction payment_instruction) {
        this.payment_instruction = payment_instruction;
    }
}
