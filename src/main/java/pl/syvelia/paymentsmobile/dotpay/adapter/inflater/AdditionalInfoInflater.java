/*
 * Builds one label/value row for each additional-info entry in a custom list adapter. getView
 * inflates the row layout once, keeps its two TextViews in a ViewHolder stored as the view's tag,
 * and takes them back from the tag when the adapter passes a recycled view. On every call it fills
 * the text from the entry and then reapplies the history-details title and value text styles from
 * Configuration, so new and recycled rows are styled the same way.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericCustomListAdapter;
import pl.syvelia.paymentsmobile.dotpay.model.Json.AdditionalInfoParam;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class AdditionalInfoInflater implements GenericCustomListAdapter.ListItemInflater<AdditionalInfoParam> {
    private LayoutInflater inflater;
    /**
     * Kept for setUpView, which needs a Context on every getView call to resolve the configured
     * text styles.
     */
    Context context;
    public AdditionalInfoInflater(Context context)
    {
        this.context=context;
        this.inflater= LayoutInflater.from(context);
    }
    /**
     * Cached child views of one row. An instance is attached as the row's tag when the row is
     * created, so getTag on a recycled row must return this type.
     */
    public static class ViewHolder{
        TextView label;
        TextView value;
    }

    @Override
    public View getView(AdditionalInfoParam additionalInfoParam, View convertView, int position) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dpsdk_additional_info_view, null);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            viewHolder.value = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view was built by the branch above, so its tag holds a ViewHolder; a view
            // inflated anywhere else would fail this cast.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Text is filled before the styles are applied. With a null entry the previous text stays
        // and only the styles are refreshed.
        setAdditionalInfo(additionalInfoParam,viewHolder);
        setUpView(context,viewHolder);
        return convertView;
    }
    private void setHeaderTextStyle(Context context, TextView label){
        ResourcesHelper.setTextStyle(label,context, Configuration.getHistoryDetailsTitleTextStyle());
    }
    private void setValueTextStyle(Context context, TextView value){
        ResourcesHelper.setTextStyle(value,context, Configuration.getHistoryDetailsValueTextStyle());
    }
    /**
     * Public so a caller holding a ViewHolder can refill it directly; a null param leaves both
     * fields as they were.
     */
    public void setAdditionalInfo(AdditionalInfoParam param, final ViewHolder viewHolder) {
        if (param != null) {
            setLabel(param,viewHolder);
            setValue(param,viewHolder);
        }
    }
    private void setUpView(Context context,ViewHolder viewHolder){
        setHeaderTextStyle(context, viewHolder.label);
        setValueTextStyle(context, viewHolder.value);
    }
    private void setLabel(AdditionalInfoParam additionalInfoParam, ViewHolder viewHolder) {
        if (additionalInfoParam.getLabel() != null && !additionalInfoParam.getLabel().isEmpty()) {
            viewHolder.label.setText(additionalInfoParam.getLabel());
        }
    }

    /**
     * Unlike the label, a null or empty value clears the earlier text.
     */
    private void setValue(AdditionalInfoParam additionalInfoParam, ViewHolder viewHolder) {
        if (additionalInfoParam.getValue() != null && !additionalInfoParam.getValue().isEmpty()) {
            viewHolder.value.setText(additionalInfoParam.getValue());
        } else {
            viewHolder.value.setText("");
        }
    }
}
