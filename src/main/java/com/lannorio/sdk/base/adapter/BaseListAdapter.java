/*
 * Base for the SDK's lists: subclasses supply row views and paging, and this class counts and
 * indexes the shared list.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A list adapter over data; drawing the last row asks for more.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * This is the caller's own list, held by reference. Rows added to it show up after
     * notifyDataSetChanged.
     */
    protected List<T> data;

    public BaseListAdapter(Activity context, List<T> data, int resource, LinearLayout footer) {
        this.data = data;
    }

    public abstract void loadMore();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This runs every time the last row is bound, so loadMore can be called many times for the
        // same end of the list. An empty list never matches, since getCount() - 1 is -1.
        if (position == getCount() - 1) {
            loadMore();
        }
        return getItemView(position, convertView, parent);
    }
}
