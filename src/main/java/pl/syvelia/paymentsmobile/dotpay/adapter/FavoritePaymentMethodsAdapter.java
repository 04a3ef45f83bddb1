/*
 * List adapter for the user's favourite payment methods, where each PaymentMethod is a Channel or
 * a PaymentCardInfo. getView reuses rows through a ViewHolder stored in the view tag and fills the
 * row according to the item's subtype. It then compares the item's method id, ignoring case, with
 * the last selected id and the default card id, both read from the SDK preferences. These
 * comparisons show or hide the indicator bar and the check mark. Styling from Configuration is
 * applied last. Binding also writes the matching PaymentMethodType onto each item, so the list's
 * own objects change as they are displayed.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.utils.DrawableHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ImageHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

public class FavoritePaymentMethodsAdapter extends ArrayAdapter<PaymentMethod> {

    public FavoritePaymentMethodsAdapter(Context context, int resource, List<PaymentMethod> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getPosition(PaymentMethod item) {
        return super.getPosition(item);
    }


    /**
     * A null label makes equalsIgnoreCase return false, so the indicator stays hidden when no
     * method has been selected yet.
     */
    private void showLastSelectedPaymentMethod(View view,PaymentMethod methodType, String paymentMethodLabel){
        ViewHelper.setVisible(view,methodType.getMethodId().equalsIgnoreCase(paymentMethodLabel));
    }
    /**
     * Same rule as the indicator, but against the stored default card id, so a channel is marked
     * only if its method id equals that id.
     */
    private void showDefaultCard(ViewHolder holder, PaymentMethod paymentCardInfo , String defaultCard){
        ViewHelper.setVisible(holder.defaultSelectionImg,paymentCardInfo.getMethodId().equalsIgnoreCase(defaultCard));
    }

    private void setFavoriteChannelItemStyle(ViewHolder holder) {
        holder.favoriteCardCv.setCardBackgroundColor(ResourcesHelper.getColor(getContext(), Configuration.getFavoriteChannelBackgroundItemColor()));
        holder.favoriteMainContainer.setBackground(DrawableHelper.getStateChannelDrawable(getContext(), Configuration.getFavoriteChannelBackgroundPressItemColor()));
        ResourcesHelper.setTextStyle(holder.favoriteMaskedNumTv,getContext(), Configuration.getFavoriteChannelItemTextStyle());
        ResourcesHelper.setTextStyle(holder.favoriteBrandTv, getContext(), Configuration.getFavoriteChannelItemTextStyle());
        // Uses the card manager's mark colour, the same setting CreditCardsAdapter uses, so
        // default marks look alike on both lists.
        holder.defaultSelectionImg.setColorFilter(ResourcesHelper.getColor(getContext(), Configuration.getPaymentCardManagerDefaultMarkColor()));
    }

    /**
     * Provide a reference to the type of views you're using
     */
    private class ViewHolder {
        public CardView favoriteCardCv;
        public LinearLayout favoriteItemContainer;
        public ImageView favoriteLogoImg;
        public ImageView defaultSelectionImg;
        public TextView favoriteMaskedNumTv;
        public TextView favoriteBrandTv;
        /**
         * The bar shown beside the last selected method, toggled by showLastSelectedPaymentMethod.
         */
        public View favoritePaymentMethodIndicator;
        public RelativeLayout favoriteMainContainer;

        public ViewHolder(View v) {
            favoriteCardCv = (CardView) v.findViewById(R.id.favoriteCardCv);
            favoriteMainContainer = (RelativeLayout) v.findViewById(R.id.favoriteMainContainer);
            favoriteItemContainer = (LinearLayout) v.findViewById(R.id.favoriteItemContainer);
            favoriteLogoImg = (ImageView) v.findViewById(R.id.favoriteLogoImg);
            favoriteMaskedNumTv = (TextView) v.findViewById(R.id.favoriteMaskedNumTv);
            favoriteBrandTv = (TextView) v.findViewById(R.id.favorieBrandTv);
            favoritePaymentMethodIndicator = v.findViewById(R.id.favoriteCardMarkView);
            defaultSelectionImg = (ImageView) v.findViewById(R.id.defaultSelectionImg);
        }
    }


    /**
     * A row is inflated only when the list offers no recycled view; otherwise the tagged
     * ViewHolder is reused. Because of this, each view touched by one type branch is also set in
     * the other, such as the masked number's visibility.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dpsdk_favorite_payment_method_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Items that are neither a Channel nor a PaymentCardInfo skip both branches and keep the
        // text and image of whatever row was recycled, though the marks and styling below still
        // update.
        if (getItem(position) instanceof Channel) {
            Channel item = (Channel) getItem(position);
            // Writes the type onto the item itself, so code holding the same object sees it as a
            // channel after it is drawn.
            item.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
            vh.favoriteBrandTv.setText(item.getName());
            // Channels have no masked number; the card branch sets it visible again, because a
            // recycled row may have shown either type.
            vh.favoriteMaskedNumTv.setVisibility(View.GONE);
            // Unlike cards, channels get no fallback icon: an empty logo leaves the image empty.
            Picasso.with(getContext()).load(StringHelper.isNullOrEmpty(item.getLogo()) ? null : item.getLogo()).into(vh.favoriteLogoImg);
        } else if (getItem(position) instanceof PaymentCardInfo) {
            PaymentCardInfo item = (PaymentCardInfo) getItem(position);
            // Marks the list's own object as a card, mirroring the channel branch.
            item.setPaymentMethodType(PaymentMethod.PaymentMethodType.CARD);
            vh.favoriteMaskedNumTv.setText(item.getMaskedNumber());
            vh.favoriteBrandTv.setText(item.getName());
            vh.favoriteMaskedNumTv.setVisibility(View.VISIBLE);
            // Cards with no logo get the packaged default icon, so a card row never keeps a
            // recycled image.
            if (StringHelper.isNullOrEmpty(item.getLogo())) {
                ImageHelper.setDefaultPaymentCardIcon(getContext(), vh.favoriteLogoImg);
            } else {
                Picasso.with(getContext()).load(item.getLogo()).into(vh.favoriteLogoImg);
            }

        }
        // Read on every getView call, so a changed selection shows the next time the list redraws
        // its rows.
        final String lastSelectedPaymentMethodId = AppSDK.getInstance().getPreferencesManager().getLastSelectedPaymentMethodId();
        showLastSelectedPaymentMethod(vh.favoritePaymentMethodIndicator,getItem(position),lastSelectedPaymentMethodId);
        final String defaultCardId = AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard();
        showDefaultCard(vh,getItem(position),defaultCardId);
        // Runs last on every call, overwriting any colours or text styles a recycled row still
        // held.
        setFavoriteChannelItemStyle(vh);
        return convertView;
    }
}
