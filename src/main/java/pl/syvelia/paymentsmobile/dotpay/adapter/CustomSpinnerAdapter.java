/*
 * Spinner adapter over Choice items that keeps the item at position 0 out of the drop-down list.
 * getView is not overridden, so the closed spinner still draws position 0 normally. The
 * constructors hand straight to ArrayAdapter, and getCount returns the parent count, so position 0
 * still counts as an item.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Choice;

public class CustomSpinnerAdapter extends ArrayAdapter<Choice> {

    private int hidingItemIndex;

    public CustomSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public CustomSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public CustomSpinnerAdapter(Context context, int resource, List<Choice> objects) {
        super(context, resource, objects);
    }

    public CustomSpinnerAdapter(Context context, int resource, Choice[] objects) {
        super(context, resource, objects);
    }

    public CustomSpinnerAdapter(Context context, int resource, int textViewResourceId, List<Choice> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CustomSpinnerAdapter(Context context, int resource, int textViewResourceId, Choice[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            // The first entry is hidden from the drop-down list
            TextView textView = new TextView(getContext());
            // A new zero-height, GONE TextView is made on each call, so the first entry takes no
            // space in the open list.
            view = textView;
            textView.setHeight(0);
            textView.setVisibility(View.GONE);
        } else {
            // Passing null instead of convertView stops the hidden placeholder from being recycled
            // into a real row, and vice versa.
            view = super.getDropDownView(position, null, parent);
        }
        // Turns off the drop-down's scrollbar each time a row is built.
        parent.setVerticalScrollBarEnabled(false);
        return view;
    }
}
