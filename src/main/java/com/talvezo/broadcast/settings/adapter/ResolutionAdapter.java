/*
 * Spinner adapter that shows ResolutionItem labels. For both the closed spinner and its dropdown
 * it inflates a fresh row from the given layout and writes getLabel into the
 * broadcast_spinner_item text view. Counts and lookups read the list passed to the constructor.
 */
package com.talvezo.broadcast.settings.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvezo.R;
import com.talvezo.broadcast.settings.adapter.item.ResolutionItem;

import java.util.ArrayList;
import java.util.List;

public class ResolutionAdapter extends ArrayAdapter {
    private List<ResolutionItem> items = new ArrayList<>();
    private int layoutRes;

    /**
     * The raw list is kept as items, so its elements must be ResolutionItem; otherwise itemAt
     * throws a ClassCastException when it reads them.
     */
    public ResolutionAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
        items = objects;
        layoutRes = resource;
    }

    /**
     * convertView is not reused: each call inflates a new row with no parent and sets its label
     * from the item at position.
     */
    private View createItemView(int position) {
        ResolutionItem item = itemAt(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(layoutRes, null);
        TextView labelView = view.findViewById(R.id.broadcast_spinner_item);
        assert item != null;
        labelView.setText(item.getLabel());
        return view;
    }

    /**
     * Typed lookup. getItem returns the same object, and AdapterView.getItemAtPosition hands that
     * object to the selection listener.
     */
    public ResolutionItem itemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position);
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position);
    }
}
