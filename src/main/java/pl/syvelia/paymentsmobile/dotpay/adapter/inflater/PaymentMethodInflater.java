/*
 * Renders the selected payment method as a single row with its logo and name inside a custom list
 * adapter. getView inflates the row once and stores a ViewHolder in its tag, then on every call
 * loads the logo with Picasso and sets the name. It also sets a click listener on the channel
 * holder that calls onChannelClick on the listener passed to the constructor.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericCustomListAdapter;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.view.PersonalDataFormView;

/**
 * Payment method inflater class.
 */
public class PaymentMethodInflater implements GenericCustomListAdapter.ListItemInflater<PaymentMethod> {


    private LayoutInflater inflater;
    private Context context;
    PersonalDataFormView.OnPaymentMethodClickListener onPaymentMethodClickListener;

    public PaymentMethodInflater(Context context, PersonalDataFormView.OnPaymentMethodClickListener onPaymentMethodClickListener) {
        this.context=context;
        this.onPaymentMethodClickListener=onPaymentMethodClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Payment method holder class
     */
    public static class ViewHolder {
        public ImageView paymentTypeLogo;
        public TextView paymentTypeName;
        public TextView paymentTypeExtraInfo;
        public RelativeLayout channelHolder;
    }


    @Override
    public View getView(PaymentMethod paymentMethod, View convertView, int position) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With no parent, the layout_* attributes on the layout's root are not applied, and
            // the list decides the row's layout parameters.
            convertView = inflater.inflate(R.layout.dpsdk_selected_payment_method, null);
            viewHolder = new ViewHolder();
            viewHolder.channelHolder = (RelativeLayout) convertView.findViewById(R.id.channelHolder);
            viewHolder.paymentTypeLogo = (ImageView) convertView.findViewById(R.id.pdv_imageIcon);
            viewHolder.paymentTypeName = (TextView) convertView.findViewById(R.id.brandNameTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A method without a logo URL leaves the image empty, also on a recycled row.
        setMethodTypeLogo(paymentMethod, viewHolder.paymentTypeLogo);
        viewHolder.paymentTypeName.setText(paymentMethod.getMethodTypeName());
        // The listener is replaced on each bind. It passes no argument, so the callback is not
        // told which payment method was shown.
        viewHolder.channelHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPaymentMethodClickListener.onChannelClick();
            }
        });

        return convertView;
    }

    /**
     * An empty URL is turned into null before load because Picasso rejects an empty path string
     * but accepts null and then just clears the target.
     */
    private void setMethodTypeLogo(PaymentMethod paymentMethod, ImageView logo) {
        Picasso.with(context).load(StringHelper.isNullOrEmpty(paymentMethod.getUrl()) ? null : paymentMethod.getUrl()).into(logo);
    }


}
