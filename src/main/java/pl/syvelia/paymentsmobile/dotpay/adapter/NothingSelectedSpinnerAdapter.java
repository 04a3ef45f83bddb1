/*
 * Puts a prompt row in front of another spinner adapter. Position 0 is the prompt, and each later
 * position n maps to the wrapped adapter's n - 1. For example, a wrapped list of 3 gives a count
 * of 4.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter and shows a "nothing selected" row at position 0 until the user picks.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater inflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no item, so selection handlers must expect null there.
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, not the wrapped adapter's ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are never passed on, because convertView may be the prompt layout, which
        // the wrapped adapter could not reuse.
        if (position == 0) return inflater.inflate(nothingSelectedLayout, parent, false);
        return adapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // An empty View keeps the prompt out of the drop-down list while keeping positions
        // aligned.
        if (position == 0) return new View(inflater.getContext());
        return adapter.getDropDownView(position - 1, null, parent);
    }
}
