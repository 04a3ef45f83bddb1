/*
 * Compound view that inflates a payment-details layout, looks up its child views, styles them from
 * Configuration and later fills them from a PaymentResult. Every constructor runs the same
 * sequence: inflate, then look up the fields in setUpView, then style them; styling must come
 * after lookup because it works on the fields that lookup assigns. Data arrives only through
 * setPaymentResult, which hands the result to initViewData and from there to one helper per
 * section. The description, exchange and additional-info sections change visibility depending on
 * whether the result carries a non-empty value.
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

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StatusHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

public class PaymentDetailsView extends LinearLayout {
    /**
     * Each of these is assigned in setUpView during construction; the helpers below assume that
     * lookup has already run.
     */
    TextView dTitle;
    View historyDetailDivider;
    TextView descriptionTitleTv;
    TextView descriptionTv;
    TextView amount_title;
    TextView amountTv;
    TextView original_amount_title;
    TextView originalAmountTv;
    TextView exchange_rate_titleTv;
    TextView exchangeRateTv;
    TextView statusTitleTv;
    TextView statusTv;
    TextView dateTitleTv;
    TextView dateTv;
    TextView paymentTypeTitleTv;
    TextView paymentTypeTv;
    TextView transNumTitlTv;
    TextView transactionNumTv;
    TextView additional_info_text;

    /**
     * Each constructor path goes through initViews, so the layout is inflated however the view is
     * created. The attrs are passed along, but initViews never reads them.
     */
    public PaymentDetailsView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PaymentDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PaymentDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * The steps write to separate views, so their order only matters for readability. The date
     * text joins the day-and-month part and the year with a single space.
     */
    private void initViewData(PaymentResult paymentResult) {
        setPaymentDescription(paymentResult);
        setAmount(paymentResult);
        isExchanged(paymentResult, originalAmountTv, exchangeRateTv, exchange_rate_titleTv, original_amount_title);
        setTransactionNum(paymentResult);
        setAdditionalInfo(paymentResult);
        setStatus(paymentResult);
        paymentTypeTv.setText(paymentResult.getType_i18n());
        dateTv.setText(paymentResult.getDayAndMonth() + " " + paymentResult.getYear());
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for attachToRoot adds the inflated children directly under this
        // LinearLayout, which is what lets findViewById on this view find them in setUpView.
        inflater.inflate(R.layout.dpsdk_payment_details, this, true);
        setUpView();
        setHistoryDetailDialogStyle();
    }

    /**
     * Acts only when the result reports an exchange. In that case it fills the original amount and
     * the rate and shows those values with their titles. Otherwise the four views keep whatever
     * text and visibility the layout gave them.
     */
    private void isExchanged(PaymentResult paymentResult, TextView originalAmountTv, TextView exchangeRateTv, TextView exchangeRateTitleTv, TextView originalAmountTitleTv) {
        if (paymentResult.getIs_exchanged()) {
            originalAmountTv.setText(paymentResult.getOriginal_money());
            originalAmountTv.setTypeface(Typeface.DEFAULT_BOLD);
            exchangeRateTv.setText(paymentResult.getExchange());
            setExchangeAmountTextVisibility(originalAmountTv, exchangeRateTv, exchangeRateTitleTv, originalAmountTitleTv);
        }
    }

    /**
     * Plain text takes precedence: the HTML variant is tried only when the plain text is null or
     * empty. When both are missing, the view is left untouched.
     */
    private void setAdditionalInfo(PaymentResult paymentResult) {
        if (paymentResult.getAdditional_info_text() != null && !paymentResult.getAdditional_info_text().isEmpty()) {
            setAdditionalText(paymentResult);
        } else {
            setAdditionalInfoTextHtml(paymentResult);
        }
    }

    private void setAdditionalInfoTextHtml(PaymentResult paymentResult) {
        // equalsIgnoreCase("") is true only for the empty string, so this is an emptiness check.
        // fromHtml turns the markup into styled text for the TextView.
        if (paymentResult.getAdditional_info_html() != null && !paymentResult.getAdditional_info_html().equalsIgnoreCase("")) {
            additional_info_text.setText(Html.fromHtml(paymentResult.getAdditional_info_html()));
            ViewHelper.setVisible(additional_info_text, true);
        }
    }

    private void setAdditionalText(PaymentResult paymentResult) {
        additional_info_text.setText(paymentResult.getAdditional_info_text());
        ViewHelper.setVisible(additional_info_text, true);
    }

    private void setAmount(PaymentResult paymentResult) {
        amountTv.setText(paymentResult.getMoney());
        amountTv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void setDetailDividerStyle(View historyDetailDivider) {
        // The colour comes from Configuration and is resolved against this view's context by
        // ResourcesHelper.
        historyDetailDivider.setBackgroundColor(ResourcesHelper.getColor(getContext(), Configuration.getHistoryDetailDividerColor()));
    }

    private void setExchangeAmountTextVisibility(TextView originalAmountTv, TextView exchangeRateTv, TextView exchangeRateTitleTv, TextView originalAmountTitleTv) {
        ViewHelper.setVisible(originalAmountTv, true);
        ViewHelper.setVisible(exchangeRateTv, true);
        ViewHelper.setVisible(exchangeRateTitleTv, true);
        ViewHelper.setVisible(originalAmountTitleTv, true);
    }

    private void setHeaderTextStyle(TextView titleTv) {
        ResourcesHelper.setTextStyle(titleTv, getContext(), Configuration.getHistoryDetailsTitleTextStyle());
    }

    /**
     * Three tiers of style: the main title, the field titles, and the values. additional_info_text
     * takes the title style, not the value style.
     */
    private void setHistoryDetailDialogStyle() {
        setDetailDividerStyle(historyDetailDivider);

        setMainHeaderTextStyle(dTitle);

        setHeaderTextStyle(descriptionTitleTv);
        setHeaderTextStyle(amount_title);
        setHeaderTextStyle(original_amount_title);
        setHeaderTextStyle(exchange_rate_titleTv);
        setHeaderTextStyle(statusTitleTv);
        setHeaderTextStyle(dateTitleTv);
        setHeaderTextStyle(paymentTypeTitleTv);
        setHeaderTextStyle(transNumTitlTv);
        setHeaderTextStyle(additional_info_text);

        setValueTextStyle(descriptionTv);
        setValueTextStyle(amountTv);
        setValueTextStyle(originalAmountTv);
        setValueTextStyle(exchangeRateTv);
        setValueTextStyle(statusTv);
        setValueTextStyle(dateTv);
        setValueTextStyle(paymentTypeTv);
        setValueTextStyle(transactionNumTv);
    }

    private void setMainHeaderTextStyle(TextView titleTv) {
        ResourcesHelper.setTextStyle(titleTv, getContext(), Configuration.getHistoryDetailsHeaderTitleTextStyle());
    }

    private void setPaymentDescription(PaymentResult paymentResult) {
        // A null or empty description hides both the label and the value. Otherwise both are
        // shown, so the two always have the same visibility.
        if (paymentResult.getDescription() == null || (paymentResult.getDescription() != null && paymentResult.getDescription().equalsIgnoreCase(""))) {
            ViewHelper.setVisible(descriptionTv, false);
            ViewHelper.setVisible(descriptionTitleTv, false);
        } else {
            descriptionTv.setText(paymentResult.getDescription());
            ViewHelper.setVisible(descriptionTv, true);
            ViewHelper.setVisible(descriptionTitleTv, true);
        }
    }

    private void setStatus(PaymentResult paymentResult) {
        // The colour is picked from the state type derived from the raw status, while the shown
        // text is the localized status.
        StatusHelper.initStatusColor(PaymentResult.getStateType(paymentResult.getStatus()), statusTv);
        statusTv.setText(paymentResult.getStatus_i18n());
    }

    private void setTransactionNum(PaymentResult paymentResult) {
        // A null or empty number leaves the view's current text unchanged.
        if (paymentResult.getNumber() != null && !paymentResult.getNumber().equals("")) {
            transactionNumTv.setText(paymentResult.getNumber());
        }
    }

    /**
     * Assigns every field declared above, including all title views, so that
     * setHistoryDetailDialogStyle can style each one.
     */
    private void setUpView() {
        dTitle = findViewById(R.id.dTitle);
        historyDetailDivider = findViewById(R.id.historyDetailDivider);
        descriptionTitleTv = findViewById(R.id.descriptionTitleTv);
        descriptionTv = findViewById(R.id.descriptionTv);
        amountTv = findViewById(R.id.dAmountTv);
        originalAmountTv = findViewById(R.id.original_amountTv);
        exchangeRateTv = findViewById(R.id.exchange_rateTv);
        statusTv = findViewById(R.id.dStatusTv);
        dateTv = findViewById(R.id.dDateTv);
        paymentTypeTv = findViewById(R.id.paymentTypeTv);
        transNumTitlTv = findViewById(R.id.transNumTitleTv);
        transactionNumTv = findViewById(R.id.transNumTv);
        exchange_rate_titleTv = findViewById(R.id.exchangeRateTitleTv);
        amount_title = findViewById(R.id.amountTitleTv);
        original_amount_title = findViewById(R.id.originalAmountTitleTv);
        additional_info_text = findViewById(R.id.additional_info_text);
        statusTitleTv = findViewById(R.id.statusTitleTv);
        dateTitleTv = findViewById(R.id.dateTitleTv);
        paymentTypeTitleTv = findViewById(R.id.paymentTypeTitleTv);
    }

    private void setValueTextStyle(TextView textView) {
        ResourcesHelper.setTextStyle(textView, getContext(), Configuration.getHistoryDetailsValueTextStyle());
    }

    /**
     * Public entry point for filling the view. It can be called again, but the exchange,
     * additional-info and transaction-number helpers only show or set views, so values from an
     * earlier result can remain.
     */
    public void setPaymentResult(PaymentResult paymentResult) {
        initViewData(paymentResult);
    }
}
