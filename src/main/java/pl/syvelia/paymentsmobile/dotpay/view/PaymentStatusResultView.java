/*
 * Compound view that inflates a payment-status layout and exposes its icon and two text views
 * through getters. It also stores a PaymentModel and a PaymentResult given by callers. Nothing in
 * this class writes either object into the views, so callers fill the icon and texts themselves
 * through the getters.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

public class PaymentStatusResultView extends LinearLayout {

    ImageView statusIcon;
    TextView paymentStatusTv;
    TextView paymentStatusDescriptionTv;
    /**
     * Both stay null until the matching setter is called, and the getters return them as stored.
     */
    PaymentModel paymentModel;
    PaymentResult paymentResult;

    public PaymentStatusResultView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PaymentStatusResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PaymentStatusResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this root places the status icon and texts inside this LinearLayout, so
        // setUpView can find them by id.
        inflater.inflate(R.layout.dpsdk_payment_status_view, this, true);
        setUpView();
    }
    private void setUpView() {
        paymentStatusTv = findViewById(R.id.paymentStatusTv);
        statusIcon = findViewById(R.id.satusIcon);
        paymentStatusDescriptionTv = findViewById(R.id.paymentStatusDescriptionTv);
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    public PaymentResult getPaymentResult() {
        return paymentResult;
    }

    public TextView getPaymentStatusDescriptionTv() {
        return paymentStatusDescriptionTv;
    }

    public TextView getPaymentStatusTv() {
        return paymentStatusTv;
    }

    public ImageView getStatusIcon() {
        return statusIcon;
    }

    public void setPaymentModel(PaymentModel paymentModel) {
        this.paymentModel = paymentModel;
    }

    public void setPaymentResult(PaymentResult paymentResult) {
        this.paymentResult = paymentResult;
    }
}
