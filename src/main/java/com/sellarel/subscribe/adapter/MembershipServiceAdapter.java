/*
 * Lists monthly service options in one of two row styles, picked with setIsNormal. Each holder
 * puts its ServiceMonth into a data-binding layout. Only the normal style sets a row click, and
 * only for options that are not disabled. That click passes the option to the listener taken from
 * the base adapter.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.ServiceMonth;
import com.sellarel.subscribe.databinding.ActivityMembershipServiceItemBinding;
import com.sellarel.subscribe.databinding.ComboServiceItemBinding;
import com.sellarel.subscribe.viewholder.AbstractBindingViewHolder;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import java.util.List;

public class MembershipServiceAdapter extends AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> {

    private Context context;
    /**
     * Defaults to the normal style. It is read only in onCreateViewHolder, so a change affects
     * only holders made later. getItemViewType is not overridden, so all rows share one view type
     * and recycled holders keep the style they were made with.
     */
    private boolean isNormal = true;
    private List<ServiceMonth> list;

    public MembershipServiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MembershipServiceAdapter setIsNormal(boolean is) {
        this.isNormal = is;
        return this;
    }

    /**
     * Keeps the caller's list. getItemCount gives 0 while it is null or empty.
     */
    public void setContent(@NonNull List<ServiceMonth> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public AbstractRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractBindingViewHolder viewHolder;
        if (isNormal) {
            viewHolder = new NormalHolder(LayoutInflater.from(context)
                    .inflate(R.layout.activity_membership_service_item, null));
        } else {
            viewHolder = new FavorHolder(LayoutInflater.from(context).inflate(R.layout.combo_service_item, null));
        }
        // The listener is copied into the holder once, so setOnItemClickListener must come before
        // the rows are created to reach all of them.
        viewHolder.setListener(onItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AbstractRecyclerViewHolder holder, int position) {
        if (holder != null) {
            // Needs no null check on list, because RecyclerView binds only positions below
            // getItemCount, which is 0 while list is null.
            holder.fillView(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list == null || list.size() == 0 ? 0 : list.size();
    }

    protected class NormalHolder extends AbstractBindingViewHolder<ServiceMonth, ActivityMembershipServiceItemBinding> {

        public NormalHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void fillView(final ServiceMonth data) {
            if (data != null) {
                getBinding().setServiceMonth(data);
                // Options marked disabled get no click listener from this call.
                if(!data.getDisable()){
                    getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder's listener is checked when the row is tapped, so a tap
                            // with no listener does nothing.
                            if (listener != null) {
                                listener.onItemClick(data);
                            }
                        }
                    });
                }

            }
        }

    }

    protected class FavorHolder extends AbstractBindingViewHolder<ServiceMonth, ComboServiceItemBinding> {

        public FavorHolder(View itemView) {
            super(itemView);
        }

        /**
         * Combo rows only display the option and set no click handling.
         */
        @Override
        public void fillView(ServiceMonth data) {
            if (data != null) {
                getBinding().setServiceMonth(data);
            }
        }

    }
}
