/*
 * Builds and fills the row views for a list of related operations, as the item inflater of a
 * generic list adapter. getView inflates the row layout only when no recycled view is passed in,
 * and keeps the row's looked-up TextViews in a ViewHolder stored as the view's tag. On every call
 * it writes the item's values first, then reapplies the configured text styles and the status
 * colour. The Context given to the constructor serves both for inflating and for styling.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericCustomListAdapter;
import pl.syvelia.paymentsmobile.dotpay.model.Json.RelatedOperation;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StatusHelper;

public class RelatedOperationInflater implements GenericCustomListAdapter.ListItemInflater<RelatedOperation> {

    /**
     * Held for the style helpers, which need a Context to resolve the configured text styles.
     */
    Context context;
    private LayoutInflater inflater;


    /**
     * The LayoutInflater is obtained once here and reused for every row that has to be inflated.
     */
    public RelatedOperationInflater(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Fills the description, amount, status, date, number and type values.
     */
    private void initRelateOperationDataViews(RelatedOperation item, ViewHolder holder) {

        // Comparing with "" ignoring case is the same as an emptiness check, so getDescription
        // must not return null or this throws NullPointerException.
        if(!item.getDescription().equalsIgnoreCase("")){
            holder.descriptionTv.setText(item.getDescription());
            // a recycled view may have had the description hidden
            holder.descriptionTv.setVisibility(View.VISIBLE);
            holder.descriptionTitleTv.setVisibility(View.VISIBLE);
        }else{
            // The title and the value are hidden together, and GONE frees their space, so an
            // operation without a description shows no empty label.
            holder.descriptionTv.setVisibility(View.GONE);
            holder.descriptionTitleTv.setVisibility(View.GONE);
        }

        holder.amount2Tv.setText(item.getMoney());
        holder.relatedTransStatTv.setText(item.getStatus_i18n());
        // The date is shown as the day-and-month text, one space, then the year.
        holder.relatedTransDateTv.setText(item.getDayAndMonth() + " " + item.getYear());
        holder.relatedTransNumTv.setText(item.getNumber());
        holder.relatedTransTypeTv.setText(item.getType_i18n());

    }
    private void setHeaderTextStyle(Context context, TextView header) {
        ResourcesHelper.setTextStyle(header, context, Configuration.getHistoryDetailsTitleTextStyle());

    }
    private void setMainHeaderTextStyle(Context context,TextView textView) {
        ResourcesHelper.setTextStyle(textView, context, Configuration.getHistoryDetailsHeaderTitleTextStyle());

    }
    /**
     * Runs on every bind, not only on inflation, so a recycled row never keeps the status colour
     * of the item it showed before.
     */
    private void setStyle(ViewHolder holder, RelatedOperation transactionDetailsData) {
        setMainHeaderTextStyle(context, holder.relatedTransactionsTv);

        setHeaderTextStyle(context, holder.descriptionTitleTv);
        setValueTextStyle(context, holder.descriptionTv);
        setHeaderTextStyle(context, holder.amountTitle2Tv);
        setValueTextStyle(context, holder.amount2Tv);
        setHeaderTextStyle(context, holder.pro_relatedTransStatTitlTv);
        setValueTextStyle(context, holder.relatedTransStatTv);
        setHeaderTextStyle(context, holder.relatedTransDateTitlTv);
        setValueTextStyle(context, holder.relatedTransDateTv);
        setHeaderTextStyle(context, holder.pro_relatedTranNumTitlTv);
        setValueTextStyle(context, holder.relatedTransNumTv);
        setHeaderTextStyle(context, holder.pro_relatedTranTypeTitlTv);
        setValueTextStyle(context, holder.relatedTransTypeTv);

        // The colour comes from the item's parsed state, and the status text has already been set
        // in initRelateOperationDataViews because getView calls that first.
        StatusHelper.initStatusColor(transactionDetailsData.parseStateType(),holder.relatedTransStatTv);
    }
    private void setValueTextStyle(Context context, TextView value) {
        ResourcesHelper.setTextStyle(value, context, Configuration.getHistoryDetailsValueTextStyle());

    }

    @Override
    public View getView(RelatedOperation item, View convertView, int position) {
        ViewHolder holder;
        // A null convertView means the adapter has no recycled row to reuse, so a new one is built
        // and its views are looked up once.
        if (convertView == null) {
            // With a null root, layout params from the layout's root element are not resolved
            // against a parent.
            convertView = this.inflater.inflate(R.layout.dpsdk_payment_related_operation_view, null);
            holder = new ViewHolder();
            holder.relatedTransactionsTv = convertView.findViewById(R.id.pro_relatedTransactions);
            holder.descriptionTitleTv = convertView.findViewById(R.id.pro_descriptionTitleTv);
            holder.descriptionTv = convertView.findViewById(R.id.pro_descriptionTv);
            holder.amountTitle2Tv = convertView.findViewById(R.id.pro_amountTitle2Tv);
            holder.amount2Tv = convertView.findViewById(R.id.pro_amount2Tv);
            holder.pro_relatedTransStatTitlTv = convertView.findViewById(R.id.pro_relatedTransStatTitlTv);
            holder.relatedTransStatTv = convertView.findViewById(R.id.pro_relatedTransStatTv);
            holder.relatedTransNumTv = convertView.findViewById(R.id.pro_relatedTransNumTv);
            holder.relatedTransTypeTv = convertView.findViewById(R.id.pro_relatedTransTypeTv);
            holder.relatedTransDateTv = convertView.findViewById(R.id.pro_relatedTransDateTv);
            holder.pro_relatedTranNumTitlTv = convertView.findViewById(R.id.pro_relatedTranNumTitlTv);
            holder.relatedTransDateTitlTv = convertView.findViewById(R.id.pro_relatedTransDateTitlTv);
            holder.pro_relatedTranTypeTitlTv = convertView.findViewById(R.id.pro_relatedTranTypeTitlTv);

            // Storing the holder as the tag lets later calls with this view skip all the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            // This assumes every recycled view came from this inflater; any other tag type would
            // throw ClassCastException here.
            holder = (ViewHolder) convertView.getTag();
        }

        // Data is bound before styling, so the status colour is applied to text that is already
        // current.
        initRelateOperationDataViews(item, holder);
        setStyle(holder,item);

        return convertView;
    }

    /**
     * Caches the thirteen TextViews of one row. Fields named with the pro_ prefix are the labels
     * of the status, number and type values.
     */
    public static class ViewHolder {

        TextView relatedTransactionsTv;
        TextView descriptionTitleTv;
        TextView descriptionTv;
        TextView amountTitle2Tv;
        TextView amount2Tv;
        TextView pro_relatedTransStatTitlTv;
        TextView relatedTransStatTv;
        TextView relatedTransNumTv;
        TextView relatedTransTypeTv;
        TextView relatedTransDateTv;
        TextView pro_relatedTranNumTitlTv;
        TextView relatedTransDateTitlTv;
        TextView pro_relatedTranTypeTitlTv;
    }
}
