/*
 * Backs the session ListView with MessageSession rows that MessageSessionCache returns for one
 * account and session type. setDataInvalidate is the only place that loads data: it rereads the
 * cache and notifies the list. Each row view is inflated once and keeps a MessageSessionViewHolder
 * in its tag, which later getView calls reuse to bind items.
 */
package com.sellarel.cloud.comp.chatroom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.comp.chatroom.viewholder.MessageSessionViewHolder;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class MessageSessionAdapter extends BaseAdapter {

    private Context              context;
    private List<MessageSession> sessions;
    private Account              account;
    private int                  sessionType;

    public MessageSessionAdapter(Context context, Account account, int sessionType) {
        this.context = context;
        this.account = account;
        this.sessionType = sessionType;
        setDataInvalidate();
    }

    /**
     * 让当前Adapter失效，从本地缓存重新读取会话数据并刷新列表。
     */
    public void setDataInvalidate() {
        // With a null account nothing is read; the first call then leaves sessions null, and later
        // calls keep the previous list.
        if (account != null) {
            sessions = MessageSessionCache.read(account, sessionType);
            notifyDataSetChanged();
        }
    }

    private boolean isValid() {
        // True when no list has been loaded. In that case the count is 0, getItem returns null and
        // getItemId returns 0.
        return (sessions == null);
    }

    @Override
    public int getCount() {
        return isValid() ? 0 : sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return isValid() ? null : sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Long id is narrowed to int and then widened back to long, so only its low 32 bits
        // are kept.
        return isValid() ? 0 : sessions.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the ListView has no recycled view to offer; recycled views
        // are filled again with the new item.
        if (convertView == null) convertView = inflateView(position);
        fillView(convertView, getItem(position));
        return convertView;
    }

    public void fillView(View convertView, Object item) {
        // The tag must be a BaseViewHolder, which holds for views created by inflateView.
        BaseViewHolder viewHolder = (BaseViewHolder) convertView.getTag();
        viewHolder.fillFromItem(item);
    }

    public View inflateView(int pos) {
        @SuppressLint("InflateParams")
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_session, null);
        convertView.setTag(new MessageSessionViewHolder(convertView));
        return convertView;
    }
}
