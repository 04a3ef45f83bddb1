/*
 * Shows the last selected payment channel as a clickable row: a logo loaded with Picasso, the
 * channel name, an offline label and a hint text styled from Configuration. setChannelForm copies
 * the logo URL, name and offline flag from the PaymentModel into fields and updates the child
 * views from them. A click anywhere on the row hands those same three fields to the registered
 * OnPaymentMethodClickListener. The click handler calls the listener directly, so
 * setChannelItemListener has to run before the first click.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

public class ChannelFormView extends RelativeLayout {

    private ImageView mChannelImage;
    private TextView mOffline;
    private TextView mClickInfo;
    private TextView mChannelName;
    private TextView mMethodTypeLabel;



    /**
     * Set through setChannelItemListener and invoked on each click of the row.
     */
    OnPaymentMethodClickListener mOnPaymentMethodClickListener;
    /**
     * Values from the last setChannelForm call. Before the first call they are null, false and
     * null, and those are what a click reports.
     */
    private String url;
    private  boolean isChannelOffline;
    private  String channelName;

    public ChannelFormView(Context context) {
        super(context);
        initViews(context, null);
    }

    public ChannelFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ChannelFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    private void checkPaymentMethod(boolean channelOffline) {
        ViewHelper.setVisible(mOffline, channelOffline);
    }

    private void initView() {
        mChannelImage = (ImageView) findViewById(R.id.pdv_imageIcon);

        mOffline = (TextView) findViewById(R.id.offlineTv);
        mClickInfo = (TextView) findViewById(R.id.clickInfo);

        mChannelName = (TextView) findViewById(R.id.brandNameTv);
        mMethodTypeLabel = (TextView) findViewById(R.id.methodTypeLabelTv);

    }



    /**
     * The click listener goes on this layout itself, so taps on the row's children reach it unless
     * a child handles the click.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_form_channel, this, true);
        initView();
        setChangeChannelLabel();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnPaymentMethodClickListener.onChannelClick(url,channelName,isChannelOffline);
            }
        });
    }

    /**
     * Text, colour, size, gravity and caps are read from the static Configuration once, at
     * construction. Later Configuration changes do not restyle a view that already exists.
     */
    private void setChangeChannelLabel() {
        mClickInfo.setText(Configuration.getPaymentFormChannelText());
        mClickInfo.setTextColor(ResourcesHelper.getColor(getContext(), Configuration.getPaymentFormChannelTextColor()));
        mClickInfo.setTextSize(Configuration.getPaymentFormChannelTextSize());
        mClickInfo.setGravity(Configuration.getPaymentFormChannelTextGravity());
        mClickInfo.setAllCaps(Configuration.isPaymentFormChannelTextAllCaps());
    }

    /**
     * A null or empty logo skips loading, so the image view keeps whatever it showed before.
     */
    private void setPaymentMethodLogo(String logo) {
        if (!StringHelper.isNullOrEmpty(logo)) Picasso.with(getContext()).load(logo).into(mChannelImage);
    }

    /**
     * A null or empty name leaves the previous text in place rather than clearing it.
     */
    private void setPaymentMethodName(String name) {
        if (!StringHelper.isNullOrEmpty(name)) mChannelName.setText(name);
    }

    /**
     * For CARD the flag is forced to false. Other method types keep the values from the previous
     * call. The offline label is shown when the flag is true and hidden otherwise.
     */
    public void setChannelForm(PaymentModel paymentModel) {
        // Both cases dereference channel, so getLastSelectedChannel must be non-null whenever the
        // method type is CHANNEL or CARD.
        Channel channel = paymentModel.getLastSelectedChannel();
        PaymentMethod type = paymentModel.getPaymentMethod();
        switch (type.getPaymentMethodType()) {
            case CHANNEL:
                url = channel.getLogo();
                isChannelOffline = channel.is_not_online();
                channelName = channel.getName();
                break;
            case CARD:
                url = channel.getLogo();
                isChannelOffline = false;
                channelName = channel.getName();
                break;

        }

        // Runs after the switch, so the label, logo and name always match the fields that the
        // click handler reports.
        checkPaymentMethod(isChannelOffline);
        setPaymentMethodLogo(url);
        setPaymentMethodName(channelName);
    }



    /**
     * Receives the logo URL, name and offline flag exactly as shown on the row, not the Channel
     * object.
     */
    public interface OnPaymentMethodClickListener {
        void onChannelClick(String url,String channelName,boolean isOffline);
    }

    public void setChannelItemListener(OnPaymentMethodClickListener paymentMethodClickListener) {
        this.mOnPaymentMethodClickListener = paymentMethodClickListener;
    }
}
