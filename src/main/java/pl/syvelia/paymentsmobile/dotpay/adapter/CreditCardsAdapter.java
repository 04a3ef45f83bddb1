/*
 * Shows the user's saved payment cards in a RecyclerView. onCreateViewHolder inflates one item
 * layout, and ViewHolder caches its child views. onBindViewHolder then styles the row from
 * Configuration, fills in the masked number and brand, and loads the logo or a fallback icon. It
 * also shows a check mark when the card's method id matches the default card id read from the SDK
 * preferences. A tap goes to the OnCreditCardListener given at construction unless the card's
 * payment card id equals that default id. The list is held by reference, and replaceData swaps it
 * and redraws every row.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.events.OnCreditCardListener;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.utils.DrawableHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ImageHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.ViewHolder> {

    private Context context;
    private OnCreditCardListener creditCardListener;
    /**
     * Kept exactly as the caller passed it, with no copy, so later changes to that list show up on
     * the next bind; a null list makes getItemCount throw.
     */
    private List<PaymentCardInfo> creditCardrInfo;

    public CreditCardsAdapter(Context context, OnCreditCardListener creditCardListener, List<PaymentCardInfo> cardList) {
        this.context = context;
        this.creditCardListener = creditCardListener;
        setList(cardList);
    }


    private void setList(List<PaymentCardInfo> cardList){
        this.creditCardrInfo = cardList;
    }

    /**
     * Positions match adapter positions, so an index outside the list throws from List.get.
     */
    public PaymentCardInfo getItem(int position){
        return creditCardrInfo.get(position);
    }


/**
 * Looks up each child view once by id, so rebinding a recycled row needs no further findViewById
 * calls.
 */
public static class ViewHolder extends RecyclerView.ViewHolder{
    public CardView cardView;
    public LinearLayout linearLayout;
    public TextView maskedNumber;
    public TextView brandName;
    public ImageView creditCardImg;
    public ImageView defaultSelectionImg;
    public RelativeLayout creditCardMainContainer;


    public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.creditCardCv);
            creditCardMainContainer = (RelativeLayout)itemView.findViewById(R.id.creditCardMainContainer);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.creditCardItemContainer);
            creditCardImg = (ImageView)itemView.findViewById(R.id.creditCardImg);
            maskedNumber = (TextView)itemView.findViewById(R.id.maskedNumTv);
            brandName = (TextView)itemView.findViewById(R.id.cardBrandTv);
            defaultSelectionImg = (ImageView)itemView.findViewById(R.id.defaultSelectionImg);
        }
    }


    private void showDefaultCard(CreditCardsAdapter.ViewHolder holder, PaymentCardInfo paymentCardInfo , String defaultCard){
        // equalsIgnoreCase returns false for a null default, so with no default card stored every
        // mark is hidden; getMethodId itself must not be null.
        ViewHelper.setVisible(holder.defaultSelectionImg,paymentCardInfo.getMethodId().equalsIgnoreCase(defaultCard));
    }
    /**
     * Runs on every bind, so a recycled row always takes the current Configuration colours,
     * pressed-state background and text styles.
     */
    private void setCardListItemStyle(CreditCardsAdapter.ViewHolder holder) {
        holder.cardView.setCardBackgroundColor(ResourcesHelper.getColor(context, Configuration.getPaymentCardManagerBackgroundItemColor()));
        holder.creditCardMainContainer.setBackground(DrawableHelper.getStateChannelDrawable(context, Configuration.getPaymentCardManagerBackgroundPressItemColor()));
        ResourcesHelper.setTextStyle(holder.maskedNumber,context, Configuration.getPaymentCardManagerItemTextStyle());
        ResourcesHelper.setTextStyle(holder.brandName,context,Configuration.getPaymentCardManagerItemTextStyle());
        holder.defaultSelectionImg.setColorFilter(ResourcesHelper.getColor(context, Configuration.getPaymentCardManagerDefaultMarkColor()));
    }

    @Override
    public void onBindViewHolder(CreditCardsAdapter.ViewHolder holder, int position) {
        final  PaymentCardInfo creditCardInfo = creditCardrInfo.get(position);
        setCardListItemStyle(holder);
        holder.maskedNumber.setText(creditCardInfo.getMaskedNumber());
        holder.brandName.setText(creditCardInfo.getName());
        // Read again on each bind, and captured as final so the click listener compares against
        // the value at bind time, not at tap time.
        final String defaultCardId = AppSDK.getInstance().getPreferencesManager().getDefaultPaymentCard();
        showDefaultCard(holder,creditCardInfo,defaultCardId);
        // Picasso is only given a non-empty URL; a null or empty logo gets the packaged default
        // card icon instead.
        if (!StringHelper.isNullOrEmpty(creditCardInfo.getLogo())) {
            Picasso.with(context).load(creditCardInfo.getLogo()).into(holder.creditCardImg);
        } else {
            ImageHelper.setDefaultPaymentCardIcon(context, holder.creditCardImg);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getPaymentCardId, while the check mark uses getMethodId. defaultCardId must
                // be non-null because the method is called on it. When the ids match, the tap does
                // nothing.
                if(!defaultCardId.equalsIgnoreCase(creditCardInfo.getPaymentCardId())){
                    creditCardListener.selectPaymentMethod(creditCardInfo);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dpsdk_credit_card_list_item,parent,false);
        CreditCardsAdapter.ViewHolder  viewHolder = new CreditCardsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return creditCardrInfo.size();
    }
    /**
     * Redraws all rows, with no per-item change notifications, whenever the list is replaced.
     */
    public void replaceData(List<PaymentCardInfo> cardContentInfos) {
        setList(cardContentInfos);
        notifyDataSetChanged();
    }
}
