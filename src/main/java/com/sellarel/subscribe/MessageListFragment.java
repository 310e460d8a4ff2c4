/*
 * Shows the messages of one service group in a pull-to-refresh list and keeps them current. The
 * account and group travel in the fragment arguments. onViewCreated binds the view and the
 * adapter, then builds a GetMessageListTask from the account token, the group id and the message
 * type taken from the hosting ServiceDetailActivity. onStart, a pull-up and update() set the
 * task's end time from the adapter and start a load. onLoadComplete appends the parsed messages
 * and switches between list and hint. EventBus events force a reload, patch one message in place,
 * or close the host.
 */
package com.sellarel.subscribe;

import android.annotation.TargetApi;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.subscribe.adapter.MessageListAdapter;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.databinding.MessageContainerBinding;
import com.sellarel.subscribe.event.EventCloseSearch;
import com.sellarel.subscribe.event.EventRefreshMessage;
import com.sellarel.subscribe.task.GetMessageListTask;
import com.sellarel.widget.AbstractRecyclerViewHolder;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageListFragment extends BaseFragment implements Loader.OnLoadCompleteListener<BaseResult> {
    /**
     * Argument keys, used by instance() to store the group and by the fragment to read it back.
     */
    private static final String KEY_SERVICE_GROUP="key:service_group";
    private static final String KEY_MSG_FORCE_REFRESH = "key:msg_force_refresh";
    /**
     * Set from the arguments in onViewCreated, and only when not already set.
     */
    ServiceGroup serviceGroup;
    MessageContainerBinding binding;
    private MessageListAdapter adapter;
    private GetMessageListTask loader;

    /**
     * Packs the account under "Account:current_account", the key that onItemClick and
     * onCreateLoader read back. Both objects go in with putSerializable, so they must be
     * Serializable.
     */
    public static MessageListFragment instance(Account account,ServiceGroup group) {
        MessageListFragment msgFt=new MessageListFragment();
        Bundle args=new Bundle();
        args.putSerializable("Account:current_account",account);
        args.putSerializable(KEY_SERVICE_GROUP,group);
        msgFt.setArguments(args);
        return msgFt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The data binding is attached later, in onViewCreated.
        return inflater.inflate(R.layout.message_container,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the group only when the field is still empty, so a recreated view keeps the group
        // it already has.
        if(serviceGroup==null&&getArguments().containsKey(KEY_SERVICE_GROUP)){
            serviceGroup= (ServiceGroup) getArguments().getSerializable(KEY_SERVICE_GROUP);
        }
        binding= DataBindingUtil.bind(view);
        binding.setItem(serviceGroup);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // PULL_FROM_END means only a pull from the end triggers onPullUpToRefresh. That is why
        // onPullDownToRefresh can stay empty.
        binding.rvMessage.setRevert(false);
        binding.rvMessage.getRefreshableView().setLayoutManager(manager);
        binding.rvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        binding.rvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Posting runs the label update on the view's message queue, after the pull event
                // has been handled.
                binding. rvMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.rvMessage.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
                    }
                });
                // Passes false, while event-driven reloads pass true. Both reach
                // adapter.getNextTimeMillis through update().
                update(false);
                refreshView.setRefreshCompletedWhenRefreshOver();
            }
        });

        if (adapter==null){
            adapter = new MessageListAdapter();
            adapter.setOnItemClickListener(new AbstractRecyclerViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(Object obj) {
                    // Marks the message read locally before opening the detail screen.
                    // isNeedNotify reports from this flag.
                    if (obj!=null&&obj instanceof Message){
                        Message message = (Message) obj;
                        message.setRead(true);
                        Account account=getArguments()==null?null: (Account) getArguments().getSerializable("Account:current_account");
                        MessageDetailActivity.callMe(getActivity(),account,serviceGroup.getServiceId(),message);
                    }
                }
            });
        }
        binding.rvMessage.getRefreshableView().setAdapter(adapter);

        onCreateLoader();

    }

    /**
     * Formats the current time and inserts it into the string resource found by name as
     * "last_updated", through String.format.
     */
    final String getLastUpdateLabel() {
        String text = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);
        int pattern = RefResourceUtil.getStringId(getActivity(), "last_updated");
        return String.format(getResources().getString(pattern), text);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (Config.isDeveloperMode) {
            try {
                Field field = getLoaderManager().getClass().getDeclaredField("DEBUG");
                field.setAccessible(true);
                field.setBoolean(MessageListFragment.this, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Starts a load every time the fragment starts. The end time comes from
        // getNextTimeMillis(false), and the message type is read again from the host.
        loader.setEndTime(adapter.getNextTimeMillis(false)).setMsgType(((ServiceDetailActivity)getActivity()).getMsgType()).startLoading();
    }

    private void onCreateLoader() {
        Account account=getArguments()==null?null:(Account) getArguments().getSerializable("Account:current_account");
        // Without a group, the task gets -1 as the group id.
        int gid=serviceGroup==null?-1:serviceGroup.getServiceId();
        Integer msg_type=((ServiceDetailActivity)getActivity()).getMsgType();
        // Without an account, the task gets an empty access token.
        loader = new GetMessageListTask(getActivity(), account==null?"":account.getAccessToken(),gid,msg_type);
        // Registers under id 5, so onLoadComplete receives this task's results.
        loader.registerListener(5, this);
    }

    @Override
    public void onLoadComplete(Loader<BaseResult> loader, BaseResult data) {
        // Results that arrive after the fragment is detached are dropped.
        if (isDetached()) {
            return;
        }
        // Ends the refresh animation before any branch, so it stops on success, on error and on
        // null data alike.
        if (binding.rvMessage.isRefreshing()) {
            binding.rvMessage.onRefreshComplete();
        }
        // A null result shows a short "no data" snackbar and returns before refreshContent, so the
        // visibility is left as it was.
        if (data == null) {
            if (binding!=null){
                Snackbar.make(binding.getRoot(), "没有数据", Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
        NetworkClientResult result = (NetworkClientResult) data;
        switch (result.getErrorCode()) {
            // Error code 0 is success. The response is parsed into messages and appended, with a
            // callback that does nothing.
            case 0:
                List<Message> content = Message.create(result.getResponseResult());
                adapter.appendContent(content, new ITaskCallback() {
                    @Override
                    public void onComplete(int errorCode, Object data) {

                    }
                });
                break;
            default:
                // For any other code, the error text is shown only when the activity has a focused
                // view to anchor the snackbar. "" + a null message yields "null".
                if (getActivity().getCurrentFocus() != null) {
                    Snackbar.make(getActivity().getCurrentFocus(), "" + result.getErrorMessage(), Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs after both the success and error branches.
        refreshContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        loader.unregisterListener(this);
    }

    /**
     * There are three cases. A forced event reloads with update(true). An event carrying a message
     * finds the entry with the same id and copies its time left and closed flag. Anything else,
     * including a null event, also reloads with update(true).
     */
    public void onEventMainThread(EventRefreshMessage event) {
        if (event != null && event.isForce()) {
            update(true);
        } else if (event != null&&event.getMessage()!=null) {
            for (Message data : adapter.getContent()) {
                if (data.getMessageId() == event.getMessage().getMessageId()) {
                    data.setTimeLeft(event.getMessage().getTimeLeft());
                    data.setClosed(event.getMessage().isClosed());
                    if (Config.isDeveloperMode) {
                        // In developer mode, the message content is replaced with a line showing
                        // the remaining time.
                        data.setContent("\nfor dev:left time：" + data.getTimeLeft());
                    }
                    break;
                }
            }
            // Refreshes the list even when no message id matched.
            adapter.notifyDataSetChanged();
        } else {
            update(true);
        }

    }

    /**
     * Finishes the hosting activity. SearchServiceActivity reacts to the same event by finishing
     * too.
     */
    public void onEventMainThread(EventCloseSearch event){
        getActivity().finish();
    }

    /**
     * Forced refreshes pass true and pull-up passes false. The flag goes straight to
     * adapter.getNextTimeMillis to pick the end time for the next load.
     */
    public void update(boolean needNotiChanged) {
        loader.setEndTime(adapter.getNextTimeMillis(needNotiChanged)).setMsgType(((ServiceDetailActivity) getActivity()).getMsgType()).startLoading();
    }

    /**
     * Shows the list when the adapter has any item, otherwise hides it and shows the hint text.
     */
    private void refreshContent() {
        if (adapter.getItemCount() > 0) {
            binding.rvMessage.setVisibility(View.VISIBLE);
            binding.tvHint.setVisibility(View.GONE);
        } else {
            binding.rvMessage.setVisibility(View.GONE);
            binding.tvHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return true 表示有未读信息，false表示所有信息没有未读信息
     */
    public boolean isNeedNotify(){
        // Returns true at the first unread message. Null or empty content gives false.
        if(adapter.getContent()!=null&&adapter.getContent().size()!=0){
           for(Message data:adapter.getContent()){
               if(!data.isRead()){
                   return true;
               }
           }
        }

        return false;
    }

    /**
     * Only the first message with a matching id is changed. If no id matches, nothing happens.
     */
    public void setMessageUnRead(int messageId){
        if(adapter.getContent()!=null&&adapter.getContent().size()!=0){
            for(Message data:adapter.getContent()){
                if(data.getMessageId()==messageId){
                    data.setRead(false);
                    break;
                }
            }
        }
    }
}
