/*
 * Lists service groups and separates groups of type "system" from the rest with a divider row.
 * setContent copies the given groups, can put a built-in item first, then removes any divider rows
 * and adds at most one new one. The divider goes before the first group of another type that
 * follows a leading run of system groups. Divider rows and the built-in first row use the fake
 * layout. All other rows use the service layout with the click listener and the message-count
 * setting.
 */
package com.sellarel.subscribe.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.viewholder.ServiceListFakeViewHolder;
import com.sellarel.subscribe.viewholder.ServiceListViewHolder;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceListAdapter extends AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> {

    /**
     * Marks divider rows both as their service id and as their view type. Normal rows keep the
     * base adapter's default view type.
     */
    private static final int TYPE_FAKE = -0x99;
    private List<ServiceGroup> list = new ArrayList<>();
    /**
     * When true, setContent puts ServiceGroup.createFake() at position 0, and getItemViewType
     * gives that position the fake layout.
     */
    private boolean isBuildInNeeded;

    /**
     * Handed to each service row holder when it is created, so it must be set before the rows
     * appear.
     */
    private boolean isShowMsgCount = true;

    public ServiceListAdapter() {
        isBuildInNeeded = false;
    }

    public ServiceListAdapter(boolean needBuildIn) {
        this.isBuildInNeeded = needBuildIn;
        list.clear();
    }

    public void setShowMsgCount(boolean is) {
        this.isShowMsgCount = is;
    }

    public void setContent(@NonNull List<ServiceGroup> content) {
        list.clear();
        // The groups are copied into the adapter's own list, so the divider row added later does
        // not appear in the caller's list.
        list.addAll(content);
        if (isBuildInNeeded) {
            list.add(0, ServiceGroup.createFake());
        }
        // Runs after the built-in item is added, so the divider check sees that item at position
        // 0.
        checkDivide();
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public List<ServiceGroup> getContent() {
        return this.list;
    }

    /**
     * 移除标记
     */
    private void checkDivide() {
        // Removes any group already carrying the divider id, including one in the given content,
        // so after addDivide at most one divider remains.
        Iterator<ServiceGroup> iterator = list.iterator();
        while (iterator.hasNext()) {
            ServiceGroup group = iterator.next();
            if (group.getServiceId() == TYPE_FAKE) {
                iterator.remove();
            }
        }
        addDivide();

    }

    private void addDivide() {
        // Examples: types [system, system, other] become [system, system, divider, other]. [other,
        // system] gets no divider, because the first item is not system. An all-system list gets
        // none.
        for (int index = 0; index < list.size(); index++) {
            if (index == 0 && !TextUtils.equals(list.get(index).getType(), "system")) {
                break;
            } else if (!TextUtils.equals(list.get(index).getType(), "system")) {
                list.add(index, new ServiceGroup().setServiceId(TYPE_FAKE));
                break;
            }
        }

    }

    @Override
    public AbstractRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractRecyclerViewHolder viewHolder;

        // Divider holders get no click listener and no message-count setting.
        if (viewType == TYPE_FAKE) {
            viewHolder = new ServiceListFakeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_list_item_fake, null));
        } else {
            viewHolder = new ServiceListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_list_item_service, null));
            viewHolder.setListener(onItemClickListener);
            ((ServiceListViewHolder) viewHolder).setShowMsgCount(isShowMsgCount);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AbstractRecyclerViewHolder holder, int position) {
        if (holder != null) {
            holder.fillView(list.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The built-in item at position 0 and the divider rows get the fake layout; every other row
        // gets the default type and the service layout.
        if ((position == 0 && isBuildInNeeded) || list.get(position).getServiceId() == TYPE_FAKE) {
            return TYPE_FAKE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
