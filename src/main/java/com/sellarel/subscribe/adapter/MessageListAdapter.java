/*
 * Keeps a paged message list ordered from newest to oldest and shows each message with a layout
 * picked by its message type. appendContent adds a page only when the page's first reply time is
 * below the last time already held. getNextTimeMillis returns that last time as the cursor for the
 * next page, or clears the list to start again. Reply times are strings parsed as integers, and
 * the devPrint methods log them.
 */
package com.sellarel.subscribe.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.framework.Log;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.viewholder.MessageListAlertViewHolder;
import com.sellarel.subscribe.viewholder.MessageListBroadCastViewHolder;
import com.sellarel.subscribe.viewholder.MessageListConsultViewHolder;
import com.sellarel.subscribe.viewholder.MessageListDialogueViewHolder;
import com.sellarel.subscribe.viewholder.MessageListDocTipsViewHolder;
import com.sellarel.subscribe.viewholder.MessageListSystemViewHolder;
import com.sellarel.subscribe.viewholder.MessageListTimeLimitConsultViewHolder;
import com.sellarel.subscribe.viewholder.MessageListWeeklyViewHolder;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> {

    /**
     * getContent returns this same list, so changes made through it reach the adapter without a
     * redraw.
     */
    private List<Message> list = new ArrayList<>();

    public List<Message> getContent() {
        return list;
    }

    /**
     * True only when both reply times are present, parse as integers, and cache's is strictly
     * larger. For example cache "1500" with newMsg "1400" gives true. Equal times, an empty time
     * or "abc" give false, since a parse failure throws NumberFormatException and is caught.
     */
    private boolean isValid(Message cache, Message newMsg) {
        if (cache == null || newMsg == null || TextUtils.isEmpty(cache.getReplyTime()) || TextUtils.isEmpty(newMsg.getReplyTime())) {
            return false;

        }
        try {
            return Integer.valueOf(cache.getReplyTime()) > Integer.valueOf(newMsg.getReplyTime());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从“最新”到“更早”的列表
     *
     * @param content
     *            待更新的数据
     * @param callback
     */
    public void appendContent(@NonNull List<Message> content, @NonNull ITaskCallback callback) {

        // An empty page changes nothing and does not call the callback.
        if (content.size() == 0) {
            return;
        }
        // Into a non-empty list, a page that does not continue it is dropped whole with no
        // callback. For example, if the list ends at 1500, a page starting at 1500 or 1600 is
        // dropped. Only the page's first item is compared; the rest of the page is not checked.
        if (list.size() > 0 && content.size() > 0) {
            // 两个列表对比，request头是否早于list尾
            if (!isValid(list.get(list.size() - 1), content.get(0))) {
                return;
            }

        }

        // Logs the reply times of the incoming page and of the held list before they are merged.
        devPrint(content);
        devPrint(list);

        // Worked out before addAll, so it is true only for the page that fills an empty list.
        boolean isFirstData = list.size() == 0;

        list.addAll(content);

        notifyDataSetChanged();

        // Only that first page calls onComplete; later pages update the rows without a callback.
        if (isFirstData) {
            callback.onComplete(0, null);
        }
    }

    /**
     * With clearOldCell true, empties the list and returns null. Otherwise returns the last
     * message's reply time, for example 1400 for a list ending with "1400". It returns null when
     * the list is empty or that time does not parse.
     */
    public Integer getNextTimeMillis(boolean clearOldCell) {
        Integer result = null;
        // 这里取决于时间排序的规则做定位抓取
        if (clearOldCell) {
            list.clear();
            notifyDataSetChanged();
        } else {
            if (list.size() == 0) {
                return null;
            }

            try {
                result = Integer.valueOf(list.get(list.size() - 1).getReplyTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;

    }

    /**
     * Tag for the debug log output below.
     */
    public static final String TAG = "MessageListAdapter";

    public void devPrint() {
        devPrint(list);
    }

    /**
     * The parameter hides the field, so this logs whichever list is passed. Two messages with
     * times 1500 and 1400 log " [  1500,  1400,  ] ".
     */
    private void devPrint(List<Message> list) {
        if (list == null) {
            Log.d(TAG, "list is null");
            return;
        }

        if (list.size() == 0) {
            Log.d(TAG, "list size 0");
            return;

        }

        StringBuilder builder = new StringBuilder(" [ ");
        for (Message msg : list) {
            builder.append(" ");
            builder.append(msg.getReplyTime());
            builder.append(", ");
        }
        Log.d(TAG, builder.append(" ] ").toString());
    }
 
    /**
     * 等同于 getNextTimeMillis(false)，不清空list
     * 
     * @return
     */
    public Integer getNextTimeMillis() {
        return getNextTimeMillis(false);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();

    }

    @Override
    public AbstractRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractRecyclerViewHolder viewHolder;
        // Message types 1 to 8 each have their own row layout. Any other type, including 0 for a
        // null item, uses the same system layout as type 5.
        switch (viewType) {
        case 1:
            viewHolder = new MessageListConsultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_consult, null));
            break;
        case 2:
            viewHolder = new MessageListWeeklyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_weekly, null));
            break;
        case 3:
            viewHolder = new MessageListAlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_alert, null));
            break;
        case 4:
            viewHolder = new MessageListDocTipsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_doc_tips, null));
            break;
        case 5:
            viewHolder = new MessageListSystemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_system, null));
            break;
        case 6:
            viewHolder = new MessageListDialogueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_dialogue, null));
            break;
        case 7:
            viewHolder = new MessageListBroadCastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_broad_cast, null));
            break;
        case 8:
            viewHolder = new MessageListTimeLimitConsultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_time_limit_consult, null));
            break;
        default:
            viewHolder = new MessageListSystemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_system, null));
            break;
        }
        // Each holder gets the listener that is set when it is created.
        viewHolder.setListener(onItemClickListener);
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
        // The message type is used as the view type, so RecyclerView reuses holders only between
        // messages of the same type.
        Message data = list.get(position);
        return data == null ? super.getItemViewType(position) : data.getMsgType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
