package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericListAdapter;
import pl.syvelia.paymentsmobile.dotpay.events.OnClipboardListener;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Instruction;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Param;

/**
 * Renders a transfer instruction: its text plus label/value pairs from its params. The clipboard
 * listener and flag are stored but not used when binding.
 */
public class InstructionInflater implements GenericListAdapter.ListItemInflater<Instruction> {
    private OnClipboardListener onClipboardListener;
    private LayoutInflater inflater;
    private boolean isClipboard;

    public InstructionInflater(LayoutInflater inflater, OnClipboardListener onClipboardListener, boolean isClipboard) {
        this.onClipboardListener = onClipboardListener;
        this.inflater = inflater;
        this.isClipboard = isClipboard;
    }

    /**
     * Instruction holder class
     */
    public static class ViewHolder {
        public LinearLayout paramLayout;
        public TextView userInput;
        public TextView paymentInfo;
        public ImageView imageView;
        public Param param;
    }

    @Override
    public View getDropDownView(Instruction item, View convertView, ViewGroup parent, int position, int headerId) {
        return null;
    }

    @Override
    public View getView(final Instruction item, View convertView, ViewGroup parent, int position, int headerId) {
        InstructionInflater.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dpsdk_instruction_transfer_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.paymentInfo = (TextView) convertView.findViewById(R.id.infoPaymentText);
            viewHolder.paramLayout = (LinearLayout) convertView.findViewById(R.id.paramHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InstructionInflater.ViewHolder) convertView.getTag();
        }
        viewHolder.paymentInfo.setText(item.getText());
        // The layout holds a single pair of account views, so each param overwrites the previous
        // one and only the last param stays visible. An empty list leaves earlier text in place.
        for (Param p : item.getParams()) {
            // Looked up under paramLayout on every bind instead of being cached in the ViewHolder.
            final TextView textViewLabel = (TextView) viewHolder.paramLayout.findViewById(R.id.account_Tv);
            TextView textViewValue = (TextView) viewHolder.paramLayout.findViewById(R.id.account);
            textViewLabel.setText(p.getLabel());
            textViewValue.setText(p.getValue());
        }

        return convertView;
    }


    @Override
    public boolean isEnabled(Instruction item, int position) {
        return false;
    }
}
