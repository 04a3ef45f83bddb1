/*
 * Renders a payment instruction as a text line followed by one label/value row for each of its
 * parameters. getView reuses a ViewHolder kept in the row's tag, sets the instruction text, then
 * rebuilds the parameter rows inside paramLayout from the item's params on every bind.
 */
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
        // Each param gets its own label/value row in paramLayout; the rows of a recycled view are
        // removed first, so an empty list shows none.
        viewHolder.paramLayout.removeAllViews();
        // getParams must not return null, because the for-each loop would then throw; an item with
        // three params yields three rows in list order.
        for (Param p : item.getParams()) {
            // Inflated with paramLayout for its layout parameters but not attached here; the
            // addView below attaches each row exactly once.
            View paramView = inflater.inflate(R.layout.dpsdk_param_item, viewHolder.paramLayout, false);
            final TextView textViewLabel = (TextView) paramView.findViewById(R.id.paramLabelTv);
            TextView textViewValue = (TextView) paramView.findViewById(R.id.paramValueTv);
            textViewLabel.setText(p.getLabel());
            textViewValue.setText(p.getValue());
            viewHolder.paramLayout.addView(paramView);
        }

        return convertView;
    }


    /**
     * Instruction rows are reported to the adapter as not enabled, so they act as display-only
     * entries.
     */
    @Override
    public boolean isEnabled(Instruction item, int position) {
        return false;
    }
}
