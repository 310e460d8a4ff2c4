/*
 * Generic RecyclerView holder base: subclasses bind an item of type T in fillView, and a click
 * listener can be stored in the public listener field, which nothing here calls.
 */
package com.sellarel.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractRecyclerViewHolder<T> extends RecyclerView.ViewHolder{

    public  interface OnItemClickListener{
        public void onItemClick(Object object);
    }
    public AbstractRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void fillView(T object);

    public OnItemClickListener listener;

    public void setListener(OnItemClickListener listener){
        this.listener=listener;
    }
}
