/*
 * Base adapter that keeps one item click listener, which subclasses may pass to the holders they
 * create.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;

import com.sellarel.widget.AbstractRecyclerViewHolder;

/**
 *         RecycleView.Adapter基类
 */
public abstract class AbstractRecyclerViewAdapter<V extends AbstractRecyclerViewHolder> extends RecyclerView.Adapter<V> {
    /**
     * Null until setOnItemClickListener is called. A holder keeps the value it was given when it
     * was created.
     */
    protected AbstractRecyclerViewHolder.OnItemClickListener onItemClickListener;
    
    public void setOnItemClickListener(AbstractRecyclerViewHolder.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
