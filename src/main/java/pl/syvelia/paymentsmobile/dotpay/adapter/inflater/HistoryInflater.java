/*
 * Renders each stored payment result as a history card with day and month, year, description,
 * amount and currency, plus a menu button. getView creates or reuses a row through a
 * PaymentResultViewHolder in the view's tag, restyles it from Configuration, then fills it from
 * the PaymentResult and colours the amount by payment status. Status colours come as strings from
 * the AppSDK preferences manager and are parsed with Color.parseColor. A tap on the row goes to
 * HistoryListener.showPreview, while both the menu button and a long press go to showDialog.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericListAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.HistoryListener;
import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class HistoryInflater implements GenericListAdapter.ListItemInflater<PaymentResult> {
    private final LayoutInflater inflater;
    private HistoryListener listener;
    Context context;
    /**
     * Size used by defineTextSize; setTextSize(float) interprets it in scaled pixels.
     */
    public static final int TEXT_SIZE=13;

    public HistoryInflater(HistoryListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Payment Result Holder Class
     */
    private class PaymentResultViewHolder {
        public TextView dateTv;
        public TextView paymentDetailsTv;
        public TextView amountTv;
        public TextView currencyTv;
        public TextView yearTv;
        public ImageButton menuBt;
        public CardView historyCellCv;
    }
    /**
     * Sets the amount text to TEXT_SIZE when the string has 6, 7 or 8 characters and leaves the
     * current size unchanged for any other length. Example: "123.45" has 6 characters and gets
     * size 13, while "1.00" keeps the size it already had.
     */
    private void defineTextSize(TextView amountTv,int amountLength)
    {
        switch (amountLength)
        {
            case 6:
            amountTv.setTextSize(TEXT_SIZE);
            break;
            case 7:
                amountTv.setTextSize(TEXT_SIZE);
                break;
            case 8:
                amountTv.setTextSize(TEXT_SIZE);
                break;
        }
    }
    /**
     * Counts characters rather than digits, so separators and signs count too: "1 234,50" gives 8.
     */
    private int digitsCounter(String amount)
    {
        return amount.length();
    }

    @Override
    public View getDropDownView(PaymentResult item, View convertView, ViewGroup parent, int position, int headerId) {
        return null;
    }

    @Override
    public View getView(final PaymentResult item, View convertView, ViewGroup parent, int position, int headerId) {
        //holder view data
        PaymentResultViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dpsdk_history_list_item2, parent, false);
            viewHolder = new PaymentResultViewHolder();
            viewHolder.historyCellCv = (CardView) convertView.findViewById(R.id.historyCellCv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.paymentDetailsTv = (TextView) convertView.findViewById(R.id.paymentDetailsTv);
            viewHolder.amountTv = (TextView) convertView.findViewById(R.id.amountTv);
            viewHolder.yearTv = (TextView) convertView.findViewById(R.id.yearTv);
            viewHolder.currencyTv = (TextView) convertView.findViewById(R.id.currencyTv);
            viewHolder.menuBt = (ImageButton) convertView.findViewById(R.id.menuBt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PaymentResultViewHolder) convertView.getTag();
        }

        // Styling runs before the content, so the status colours set below are applied after
        // anything the configured styles set on the amount and currency views.
        setHistoryItemStyle(viewHolder);

        // Date errors are swallowed so that one malformed history entry does not stop the row from
        // rendering; the field is then left empty.
        try {
            viewHolder.dateTv.setText(item.getDayAndMonth());
        } catch (Exception e) {
            viewHolder.dateTv.setText("");
        }
        try {
            viewHolder.yearTv.setText(item.getYear());
        } catch (Exception e) {
            viewHolder.yearTv.setText("");
        }
        viewHolder.paymentDetailsTv.setText(item.getDescription());

        // If getStateType returns null, the amount and currency fields and their colours are left
        // untouched.
        StateType stateType = PaymentResult.getStateType(item.getStatus());
        if (stateType != null) {
            // Each listed status sets the same preference colour on both amount and currency; any
            // other state leaves the colours as they are.
            switch (stateType) {
                case COMPLETED:
                    viewHolder.amountTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusCompleted()));
                    viewHolder.currencyTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusCompleted()));

                    break;
                case PROCESSING:
                    viewHolder.amountTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessing()));
                    viewHolder.currencyTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessing()));
                    break;
                case NEW:
                    viewHolder.amountTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusNew()));
                    viewHolder.currencyTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusNew()));
                    break;
                case REJECTED:
                    viewHolder.amountTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusRejected()));
                    viewHolder.currencyTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusRejected()));
                    break;
                case PROCESSING_REALISATION:
                    viewHolder.amountTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessRealisation()));
                    viewHolder.currencyTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessRealisation()));
                    break;
                case PROCESSING_REALISATION_WAITING:
                    viewHolder.amountTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessingRealisationWaiting()));
                    viewHolder.currencyTv.setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessingRealisationWaiting()));
                    break;
                default:
                    // do nothing
                    break;
            }
            // Exchanged payments show the original amount and currency instead of the converted
            // ones, and the text size is chosen from the length of the amount string actually
            // shown.
            if (item.getIs_exchanged()) {
                viewHolder.amountTv.setText(item.getOriginal_amount());
                defineTextSize(viewHolder.amountTv,digitsCounter(item.getOriginal_amount()));

                viewHolder.currencyTv.setText(item.getOriginal_currency());
            } else {
                defineTextSize(viewHolder.amountTv,digitsCounter(item.getStringAmount()));
                viewHolder.amountTv.setText(item.getStringAmount());
                viewHolder.currencyTv.setText(item.getCurrency());
            }
            // This runs after the switch, so the currency view ends up with the state type's
            // colour resource, while the amount keeps the preference colour.
            viewHolder.currencyTv.setTextColor(inflater.getContext().getResources().getColor(stateType.getColorRes()));
        }
        // The listeners below are replaced on every bind and capture the final item, so each
        // action refers to the payment currently shown in the row.
        viewHolder.menuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showDialog(item);
            }
        });
        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showPreview(item);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.showDialog(item);
                // Consumed, so releasing the press does not also open the preview.
                return true;
            }
        });
        return convertView;
    }

    /**
     * History rows report themselves as enabled to the adapter, unlike the channel and instruction
     * rows.
     */
    @Override
    public boolean isEnabled(PaymentResult item, int position) {
        return true;
    }

    /**
     * Date and year share the history date style, and amount and currency share the amount style.
     */
    private void setHistoryItemStyle(PaymentResultViewHolder paymentResultViewHolder) {


        paymentResultViewHolder.historyCellCv.setCardBackgroundColor(ResourcesHelper.getColor(context,
                Configuration.getHistoryBackgroundItemColor()));
        ResourcesHelper.setTextStyle(paymentResultViewHolder.dateTv, context, Configuration.getHistoryDateTextStyle());
        ResourcesHelper.setTextStyle(paymentResultViewHolder.yearTv, context, Configuration.getHistoryDateTextStyle());
        ResourcesHelper.setTextStyle(paymentResultViewHolder.paymentDetailsTv, context, Configuration.getHistoryDescriptionTextStyle());
        ResourcesHelper.setTextStyle(paymentResultViewHolder.amountTv, context, Configuration.getHistoryAmountTextStyle());
        ResourcesHelper.setTextStyle(paymentResultViewHolder.currencyTv, context, Configuration.getHistoryAmountTextStyle());
    }

}
