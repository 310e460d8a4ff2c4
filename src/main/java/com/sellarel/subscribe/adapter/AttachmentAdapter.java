/*
 * Shows attachments in a RecyclerView, with the same layout for every row. setContent keeps the
 * caller's list object itself. The remove and clear methods therefore change that same list, and
 * each change redraws every row with notifyDataSetChanged.
 */
package com.sellarel.subscribe.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.subscribe.viewholder.AttachmentViewHolder;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import java.util.List;

public class AttachmentAdapter extends AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> {

    private List<Attachment> list;

    /**
     * list stays null until this is first called. Until then getItemCount reports 0 and
     * onBindViewHolder binds nothing.
     */
    public void setContent(@NonNull List<Attachment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list and out-of-range indexes, negative ones included, are ignored without error.
     */
    public void remove(int index) {
        if (list != null && list.size() > index && index >= 0) {
            list.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element that equals attachment. If none matches, the list stays the same
     * but the rows are still redrawn.
     */
    public void remove(@NonNull Attachment attachment) {
        if (list != null) {
            list.remove(attachment);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first attachment whose remote or local URI matches, then returns.
     * TextUtils.equals counts two nulls as equal, so passing null for remote matches an attachment
     * with a null remote URI.
     */
    public void remove(String remote, String local) {
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                if (TextUtils.equals(remote, list.get(index).getRemoteUri()) || TextUtils.equals(local, list.get(index).getLocalUri())) {
                    list.remove(index);
                    notifyDataSetChanged();
                    return;
                }

            }
        }
    }

    @Override
    public AbstractRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout's root layout parameters are not applied.
        AttachmentViewHolder viewHolder = new AttachmentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscribe_attach_normal, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AbstractRecyclerViewHolder holder, int position) {
        if (holder != null && list != null) {
            holder.fillView(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
