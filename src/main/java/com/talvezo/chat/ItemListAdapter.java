package com.talvezo.chat;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter where every change and the redraw that follows it run on the UI thread, so
 * changes can be made from any thread; one made from another thread lands once the UI thread runs it.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected final List<T> items;
    protected final Activity activity;

    public ItemListAdapter(Activity currentActivity, List<T> items) {
        // A null list becomes an empty one, so items is never null.
        this.items = items != null ? items : new ArrayList<>();
        activity = currentActivity;
    }

    public void clear() {
        activity.runOnUiThread(() -> {
            items.clear();
            refresh();
        });
    }

    public void removeAt(int index) {
        activity.runOnUiThread(() -> {
            items.remove(index);
            refresh();
        });
    }

    public void add(T item) {
        activity.runOnUiThread(() -> {
            items.add(item);
            refresh();
        });
    }

    public void refresh() {
        activity.runOnUiThread(this::notifyDataSetChanged);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int i) {
        return 0;
    }
}
