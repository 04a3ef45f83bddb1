/*
 * Keeps items in an ArrayAdapter that starts empty. Each row's view is left to an inflater
 * callback, which gets the item, a recycled view and the position but no parent.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * ArrayAdapter whose rows are built by a ListItemInflater without a parent view.
 */
public class GenericCustomListAdapter<T> extends ArrayAdapter<T> {
    private final ListItemInflater<T> inflater;

    public GenericCustomListAdapter(ListItemInflater<T> inflater, Context context) {
        // Resource 0 is passed because getView is overridden. Items must be added through
        // ArrayAdapter's own methods, since the constructor supplies none.
        super(context, 0, new ArrayList<T>());
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflater.getView(getItem(position), convertView, position);
    }

    public interface ListItemInflater<T> {
        View getView(T item, View convertView, int position);
    }
}
