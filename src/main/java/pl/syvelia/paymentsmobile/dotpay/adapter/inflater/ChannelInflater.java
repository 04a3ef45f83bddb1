/*
 * Renders each payment channel as a card in a generic list adapter, showing a name, a logo loaded
 * by Picasso and an offline notice. getView builds or reuses a row through a
 * ChannelResultViewHolder kept in the view's tag, applies the configured card colours, text colour
 * and gravity, then fills the content from the Channel. Clicks on a channel whose is_offline flag
 * is false go to the OnChannelClickListener given to the constructor; otherwise a short toast is
 * shown.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericListAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.OnChannelClickListener;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.utils.DrawableHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;

public class ChannelInflater implements GenericListAdapter.ListItemInflater<Channel> {
    private final LayoutInflater inflater;
    private OnChannelClickListener onChannelClickListener;
    private Context context;
    public ChannelInflater(LayoutInflater inflater, OnChannelClickListener onChannelClickListener, Context context) {
        this.inflater = inflater;
        this.onChannelClickListener = onChannelClickListener;
        this.context = context;
    }
    /**
     * A new listener is set on each bind and replaces the previous item's, so a click always acts
     * on the Channel currently shown. is_offline is read when the click happens, not when the row
     * is bound.
     */
    private void setViewListener(View convertView, final Channel item) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.is_offline) {
                    onChannelClickListener.showUserView(item);
                } else {
                    Toast.makeText(context, context.getString(R.string.dpsdk_offLine_channel), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public View getDropDownView(Channel item, View convertView, ViewGroup parent, int position, int headerId) {
        return null;
    }

    @Override
    public View getView(Channel item, View convertView, ViewGroup parent, int position, int headerId) {
        ChannelResultViewHolder viewHolder;
        if (convertView == null) {
            if (convertView == null) {
                // Passing the parent gives the row its layout parameters, and false leaves
                // attaching the row to the list.
                convertView = inflater.inflate(R.layout.dpsdk_channel_item, parent, false);
                viewHolder = new ChannelResultViewHolder();
                viewHolder.channelCellCv = (CardView) convertView.findViewById(R.id.channelCellCv);
                viewHolder.channelItemRl = (RelativeLayout) convertView.findViewById(R.id.channelItemRl);
                viewHolder.channelStatus = (TextView) convertView.findViewById(R.id.statusTv);
                viewHolder.channelName = (TextView) convertView.findViewById(R.id.channelNameTv);
                viewHolder.channelImageView = (ImageView) convertView.findViewById(R.id.channelImg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChannelResultViewHolder) convertView.getTag();
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChannelResultViewHolder) convertView.getTag();
        }
        // Styles are reapplied on every bind, so a recycled row gets the same Configuration
        // colours and gravity as a newly inflated one.
        setChannelItemStyle(viewHolder);
        // INVISIBLE rather than GONE keeps the status line's layout space reserved when the
        // channel is online.
        if (item.is_not_online()) {
            viewHolder.channelStatus.setText(R.string.dpsdk_offline_channel_info);
            viewHolder.channelStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.channelStatus.setText(R.string.dpsdk_offline_channel_info);
            viewHolder.channelStatus.setVisibility(View.INVISIBLE);
        }
        // disabled channels get a dimmed logo
        if (item.isDisable()) {
            // Image alpha runs from 0 to 255, so 60 is about 24% opacity. The else branch restores
            // 255 so a recycled row that showed a disabled channel is not left dimmed.
            viewHolder.channelImageView.setImageAlpha(60);
        } else {
            viewHolder.channelImageView.setImageAlpha(255);
        }
        viewHolder.channelName.setText(item.getName());

        // Picasso loads the logo asynchronously into the reused ImageView; an empty logo leaves
        // it empty.
        Picasso.with(context).load(StringHelper.isNullOrEmpty(item.getLogo()) ? null : item.getLogo()).into(viewHolder.channelImageView);
        setViewListener(convertView, item);
        convertView.setClickable(true);
        return convertView;
    }

    /**
     * getChannelTextGravity is passed straight to setGravity, so it must hold Gravity flags.
     */
    private void setChannelItemStyle(ChannelResultViewHolder channelResultViewHolder) {


        channelResultViewHolder.channelCellCv.setCardBackgroundColor(ResourcesHelper.getColor(context,
                Configuration.getChannelBackgroundItemColor()));
        channelResultViewHolder.channelItemRl.setBackground(DrawableHelper.getStateChannelDrawable(context,
                Configuration.getChannelBackgroundPressItemColor()));
        channelResultViewHolder.channelName.setTextColor(ResourcesHelper.getColor(context,
                Configuration.getChannelItemTextColor()));

        channelResultViewHolder.channelName.setGravity(Configuration.getChannelTextGravity());
    }

    /**
     * Every channel row is reported to the adapter as not enabled; taps reach the click listener
     * set on the row view itself.
     */
    @Override
    public boolean isEnabled(Channel item, int position) {
        return false;
    }

    private class ChannelResultViewHolder {
        private CardView channelCellCv;
        private ImageView channelImageView;
        private RelativeLayout channelItemRl;
        private TextView channelName;
        private TextView channelStatus;
    }


}
