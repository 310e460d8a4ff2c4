/*
 * RecyclerView adapter for popup menu rows built from a PopItem array. Each row's text colour
 * follows its item's selected flag. At bind time the holder is given the current click listener
 * and its position, which PopItemClickListener reads when the row is tapped. setItems replaces the
 * array and refreshes the whole list, and a null array shows no rows.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud_framework.R;

class PopWindowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private PopItem[] items;
    private PopupMenuHelper.OnItemClickListener itemClickListener;

    /**
     * Stores position and listener from bindItem, because the click handler is created once per
     * holder while the holder is rebound to different rows as it is recycled.
     */
    class PopViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public int position;
        public PopupMenuHelper.OnItemClickListener listener;

        public PopViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);

            // One click listener per holder, given both the holder and the adapter.
            itemView.setOnClickListener(new PopItemClickListener(this, PopWindowAdapter.this));
        }
    }

    public PopWindowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Applies only to rows bound afterwards, since each holder copies the listener in bindItem.
     */
    public void setOnItemClickListener(PopupMenuHelper.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItems(PopItem[] items) {
        // The array is kept by reference, so a later change to a PopItem's selection shows only
        // after the row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public PopViewHolder newViewHolder(ViewGroup parent, int viewType) {
        PopViewHolder holder = new PopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_window_item, parent, false));
        return holder;
    }

    public void bindItem(PopViewHolder holder, int position) {
        holder.textView.setText(items[position].getText());
        // Selected rows use #1ccbca text, and all others black.
        holder.textView.setTextColor(items[position].isSelected() ? Color.parseColor("#1ccbca") : Color.parseColor("#000000"));
        holder.listener = itemClickListener;
        holder.position = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates PopViewHolder, so the cast holds.
        bindItem((PopViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Row model with fixed text and a mutable selected flag.
     */
    static class PopItem {
        private String text;
        private boolean selected;

        public PopItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
