/*
 * Wraps a list in an ArrayAdapter and hands row views, drop-down views and enabled checks to one
 * inflater callback. A null list becomes an empty one, and every call passes header id 0.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter that hands every row to a ListItemInflater.
 */
public class GenericListAdapter<T> extends ArrayAdapter<T> {
    private final ListItemInflater<T> inflater;

    public GenericListAdapter(ListItemInflater<T> inflater, Context context, List<T> items) {
        // ArrayAdapter keeps the given list itself, so outside changes to it show up after
        // notifyDataSetChanged.
        super(context, 0, items == null ? new ArrayList<T>() : items);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflater.getView(getItem(position), convertView, parent, position, 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = inflater.getDropDownView(getItem(position), convertView, parent, position, 0);
        // An inflater may return null here, and the drop-down then reuses the normal row view.
        return view != null ? view : getView(position, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, and the inflater decides
        // each answer.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return inflater.isEnabled(getItem(position), position);
    }

    public interface ListItemInflater<T> {
        View getView(T item, View convertView, ViewGroup parent, int position, int headerId);

        View getDropDownView(T item, View convertView, ViewGroup parent, int position, int headerId);

        boolean isEnabled(T item, int position);
    }
}
