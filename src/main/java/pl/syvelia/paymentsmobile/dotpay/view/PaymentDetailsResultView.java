/*
 * Renders one PaymentResult: status, description and bold amount, an optional
 * additional-information text, original-amount and exchange-rate rows for exchanged payments only,
 * and extra sections that PaymentResultSectionHelper adds to a container. setPaymentResultView is
 * the entry point. It runs setPaymentDetailsInfo, then setAdditionalInfo, which also toggles the
 * exchange rows, then setAdditionalSections. The view references come from the layout inflated at
 * construction and are looked up in setUpView before any data is applied.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.AdditionalInfoAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.RelatedOperationAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.AdditionalInfoInflater;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.RelatedOperationInflater;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.utils.PaymentResultSectionHelper;

public class PaymentDetailsResultView extends LinearLayout {

    TextView paymentTitleTv;
    TextView paymentTv;
    TextView generaTransactionStatus;
    TextView amountTitleTv;
    TextView amountTv;
    TextView originalAmountTitleTv;
    TextView originalAmountTv;
    TextView exchangeRateTitleTv;
    TextView exchangeRateTv;
    TextView additionalInfoText;

    LinearLayout mLinearLayout;

    public PaymentDetailsResultView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PaymentDetailsResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PaymentDetailsResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Html.fromHtml turns the markup into styled text for the TextView. This variant is used only
     * when the plain text is absent.
     */
    private void initAdditionalHtmlInfoText(PaymentResult paymentResult) {

        additionalInfoText.setText(Html.fromHtml(paymentResult.getAdditional_info_html()));
        additionalInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * The additional-info view is only ever made visible in this class, never hidden. Its starting
     * visibility therefore comes from the layout, and a second result without extra info keeps the
     * earlier text on screen.
     */
    private void initAdditionalInfoText(PaymentResult paymentResult) {
        additionalInfoText.setText(paymentResult.getAdditional_info_text());
        additionalInfoText.setVisibility(View.VISIBLE);


    }

    public TextView getAmountTitleTv() {
        return amountTitleTv;
    }

    public TextView getAmountTv() {
        return amountTv;
    }

    public TextView getGeneraTransactionStatus() {
        return generaTransactionStatus;
    }

    private void initDataViews(PaymentResult paymentResult) {
        setPaymentDetailsData( paymentResult);

    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_payment_details_view, this, true);
        setUpView();
    }

    /**
     * Both branches set all four exchange views. Calling it again for another result therefore
     * fully switches the rows on or off. The title labels get their text only in the exchanged
     * branch, from string resources.
     */
    private void isExchanged(PaymentResult paymentResult) {
        if (paymentResult.getIs_exchanged()) {
            originalAmountTv.setText(paymentResult.getOriginal_money());

            originalAmountTv.setTypeface(Typeface.DEFAULT_BOLD);
            exchangeRateTv.setText(paymentResult.getExchange());
            exchangeRateTitleTv.setText(R.string.dpsdk_details_dialog_exchange_rate);
            exchangeRateTitleTv.setVisibility(View.VISIBLE);

            originalAmountTitleTv.setText(R.string.dpsdk_details_dialog_original_amount);
            originalAmountTitleTv.setVisibility(View.VISIBLE);

            originalAmountTv.setVisibility(View.VISIBLE);

            exchangeRateTv.setVisibility(View.VISIBLE);
        } else {

            originalAmountTv.setVisibility(View.GONE);

            exchangeRateTv.setVisibility(View.GONE);


            originalAmountTitleTv.setVisibility(View.GONE);
            exchangeRateTitleTv.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps only the stored reference. setPaymentDetailsInfo then writes the amount into the new
     * view.
     */
    public void setAmountTitleTv(TextView amountTitleTv) {
        this.amountTitleTv = amountTitleTv;
    }

    /**
     * Plain text wins over HTML. For example, text "Paid" plus any HTML shows only "Paid". The
     * HTML is used only when the text is null or empty, and with both empty the additional-info
     * view is left untouched. The exchange rows are handled afterwards in every case.
     */
    private void setAdditionalInfo(PaymentResult paymentResult) {

        if (paymentResult.getAdditional_info_text() != null && !paymentResult.getAdditional_info_text().isEmpty()) {
            initAdditionalInfoText(paymentResult);
        } else {
            if (paymentResult.getAdditional_info_html() != null && !paymentResult.getAdditional_info_html().isEmpty()) {
                initAdditionalHtmlInfoText(paymentResult);
            }
        }
        isExchanged(paymentResult);
    }

    /**
     * New adapters, each built with this view's context, are created on every call and handed to
     * the helper along with the container.
     */
    private void setAdditionalSections(PaymentResult paymentResult, LinearLayout mLinearLayout) {
        PaymentResultSectionHelper.populateSections(paymentResult, mLinearLayout,
                new RelatedOperationAdapter(new RelatedOperationInflater(getContext()), getContext()),
                new AdditionalInfoAdapter(new AdditionalInfoInflater(getContext()), getContext()));
    }

    /**
     * As with the amount title, only the reference changes. Later data is written into the view
     * passed here.
     */
    public void setAmountTv(TextView amountTv) {
        this.amountTv = amountTv;
    }

    private void setPaymentDetailsData(PaymentResult paymentResult) {

        setPaymentDetailsInfo(paymentResult);

        setAdditionalInfo(paymentResult);

        setAdditionalSections(paymentResult, mLinearLayout);
    }

    /**
     * Status, description and money strings are set as received, with no formatting here. Only the
     * amount is made bold.
     */
    private void setPaymentDetailsInfo(PaymentResult paymentResult) {

        generaTransactionStatus.setText(paymentResult.getStatus_i18n());

        paymentTv.setText(paymentResult.getDescription());

        amountTv.setText(paymentResult.getMoney());
        amountTv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Each call reapplies every part, so one view can be refilled with a different result.
     */
    public void setPaymentResultView(PaymentResult paymentResult) {
        initDataViews(paymentResult);
    }

    /**
     * Must run after inflation in initViews. paymentTitleTv and amountTitleTv are found but get no
     * text in this class, so their labels come from the layout.
     */
    private void setUpView() {

        mLinearLayout = (LinearLayout) findViewById(R.id.paymentDetailContainerLl);
        paymentTitleTv = (TextView) findViewById(R.id.pd_paymentTitleTv);
        paymentTv = (TextView) findViewById(R.id.pd_paymentTv);

        generaTransactionStatus = (TextView) findViewById(R.id.pd_general_transaction_status);

        amountTitleTv = (TextView) findViewById(R.id.pd_amountTitleTv);
        amountTv = (TextView) findViewById(R.id.pd_amountTv);

        originalAmountTitleTv = (TextView) findViewById(R.id.pd_originalAmountTitleTv);
        originalAmountTv = (TextView) findViewById(R.id.pd_originalAmountTv);

        exchangeRateTitleTv = (TextView) findViewById(R.id.pd_exchangeRateTitleTv);
        exchangeRateTv = (TextView) findViewById(R.id.pd_exchangeRateTv);

        additionalInfoText = (TextView) findViewById(R.id.pd_additional_info_text);

    }
}
