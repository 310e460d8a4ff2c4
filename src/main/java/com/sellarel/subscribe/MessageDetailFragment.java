/*
 * Shows one message's thread in a pull-to-refresh list and can count down its remaining time.
 * instance packs the account and message into the arguments, and onViewCreated binds the list and
 * builds a GetMessageDetailTask for the message id. onStart and update() start that task, and a
 * successful load parses the response into the message, refreshes the adapter and the parent
 * title, and posts EventRefreshService. For a type 8 message with auto countdown, a Handler
 * reposts runnable every second, lowering timeLeft and closing the message at zero. onDestroy
 * posts EventRefreshMessage with the message and drops the handler reference.
 */
package com.sellarel.subscribe;

import android.app.ProgressDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.subscribe.adapter.MessageDetailAdapter;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.databinding.MessageProcessBinding;
import com.sellarel.subscribe.event.EventRefreshDetail;
import com.sellarel.subscribe.event.EventRefreshMessage;
import com.sellarel.subscribe.event.EventRefreshService;
import com.sellarel.subscribe.task.GetMessageDetailTask;
import com.sellarel.subscribe.widget.DownLoadPdf;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

public class MessageDetailFragment extends BaseFragment implements Loader.OnLoadCompleteListener<BaseResult> {

    private static final String KEY_MESSAGE = "key:message";
    /**
     * Delay between countdown ticks; each tick subtracts 1 from timeLeft.
     */
    private static final long DELAY_MILLIS = 1000L;
    MessageProcessBinding binding;
    Message message;
    private MessageDetailAdapter adapter;
    private GetMessageDetailTask getMessageDetailTask;
    /**
     * Set by setIsAutoCountdown; when true, onStart starts the countdown for type 8 messages.
     */
    boolean isAutoCountdown = false;
    /**
     * True once setIsAutoCountdown has been called, whatever value it was given; then attachment
     * events are ignored by this fragment.
     */
    private boolean canRecWeb = false;

    public static MessageDetailFragment instance(Account account, Message message) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Account:current_account", account);
        bundle.putSerializable(KEY_MESSAGE, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns this so it can be chained onto instance(); a call with false still sets canRecWeb.
     */
    public MessageDetailFragment setIsAutoCountdown(boolean isAutoCountdown) {
        canRecWeb = true;
        this.isAutoCountdown = isAutoCountdown;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the binding is attached in onViewCreated.
        View view = inflater.inflate(R.layout.message_process, null);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The message is read from the arguments only when none is set yet.
        if (message == null && getArguments().containsKey(KEY_MESSAGE)) {
            message = (Message) getArguments().getSerializable(KEY_MESSAGE);
        }
        binding = DataBindingUtil.bind(view);

        binding.rvMessage.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.rvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.rvMessage.getRefreshableView().setHasFixedSize(false);
        binding.rvMessage.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                // After a pull from the top resets, the last-updated label is set on the next
                // frame through post.
                if (state == PullToRefreshBase.State.RESET) {
                    if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                        binding.rvMessage.post(new Runnable() {
                            @Override
                            public void run() {
                                binding.rvMessage.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
                            }
                        });
                    }
                }
                // Called on every pull event, not only on RESET.
                refreshView.setRefreshCompletedWhenRefreshOver();

            }
        });
        // The adapter survives view recreation, and the account is set again on each bind.
        if (adapter == null) {
            adapter = new MessageDetailAdapter();
        }
        Account account = getArguments() == null ? null : (Account) getArguments().getSerializable("Account:current_account");
        adapter.setAccount(account);
        binding.rvMessage.getRefreshableView().setAdapter(adapter);
        onCreateLoader();
    }

    /**
     * Formats the current time and fills it into the last_updated string resource.
     */
    final String getLastUpdateLabel() {
        String lastUpdatedLabel = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);
        String formatString = getResources().getString(RefResourceUtil.getStringId(getActivity(), "last_updated"));
        String message = String.format(formatString, lastUpdatedLabel);
        return message;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Reloads on every start, which relies on onViewCreated having built the task.
        getMessageDetailTask.startLoading();

        // Example: timeLeft 3 on a type 8 message with auto countdown ticks at 1, 2 and 3 seconds;
        // the third tick reaches 0, closes the message and posts EventRefreshDetail instead of
        // reposting.
        if (softReference.get() != null) {
            if (message.getMsgType() == 8) {
                if (message.getTimeLeft() > 0
                        && isAutoCountdown) {
                    timeMillis = System.currentTimeMillis();
                    softReference.get().postDelayed(runnable, DELAY_MILLIS);
                }
            }
        }
    }

    public void onCreateLoader() {
        Account account = getArguments() == null ? null : (Account) getArguments().getSerializable("Account:current_account");
        // With no message the task is built with id -1.
        int id = message == null ? -1 : message.getMessageId();
        getMessageDetailTask = new GetMessageDetailTask(getActivity(), account == null ? "" : account.getAccessToken(), id);
        // 6 is the id this task reports to onLoadComplete with.
        getMessageDetailTask.registerListener(6, this);
    }

    @Override
    public void onLoadComplete(Loader<BaseResult> loader, BaseResult result) {
        if (isDetached()) {
            return;
        }
        if (result == null) {
            if (binding != null) {
                Snackbar.make(binding.getRoot(), "没有数据", Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
        NetworkClientResult r = (NetworkClientResult) result;
        switch (r.getErrorCode()) {
            case 0://请求成功的状态码。
                // The response is parsed into the existing message object, so the adapter, the
                // title and the countdown all see the new fields.
                Message.parse(r.getResponseResult(), message);
                message.parseAvatar(getActivity());
                adapter.setContent(message);
                updateParentTitle();
                // Scrolls to the end of the list so the newest entry is visible.
                binding.rvMessage.getRefreshableView().smoothScrollToPosition(adapter.getItemCount());

                /**更新消息中心服务列表*/
                EventBus.getDefault().post(new EventRefreshService());

                break;
            default:
                if (getActivity().getCurrentFocus() != null && !TextUtils.isEmpty(r.getErrorMessage())) {
                    Snackbar.make(getActivity().getCurrentFocus(), r.getErrorMessage() + "", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Carries the possibly updated message with isForce false to any EventBus subscriber.
        EventBus.getDefault().post(new EventRefreshMessage().setIsForce(false).setMessage(message));

        getMessageDetailTask.unregisterListener(this);

        // A tick still pending finds softReference null and does nothing.
        softReference.clear();
        softReference = null;
    }

    public void update() {
        getMessageDetailTask.startLoading();
    }

    private void updateParentTitle() {
        if (getActivity() instanceof MessageDetailActivity) {
            ((MessageDetailActivity) getActivity()).updateTitle(message.getTypeName());
        }
    }

    /**
     * Names not ending in .pdf open MsgWebActivity; .pdf names and a null name go to the PDF
     * download dialog.
     */
    public void onEventMainThread(DownLoadPdf.Attach handler) {
        if (handler == null || canRecWeb)
            return;
        if (handler.attachName != null && !handler.attachName.endsWith(".pdf")) {
            /**加载WEB*/
            Account account = getArguments() == null ? null : (Account) getArguments().getSerializable("Account:current_account");
            MsgWebActivity.callMe(getContext(), account, handler.attachName, handler.attachUrl);
        } else {
            /**下载PDF*/
            new DownLoadPdf(new ProgressDialog(getContext()), handler.attachName, handler.attachUrl).showDialog("文件下载中...");
        }

    }

    /**
     * Rebinds the message, for example after the countdown has closed it.
     */
    public void onEventMainThread(EventRefreshDetail action) {
        adapter.setContent(message);
    }

    Runnable runnable = new Runnable() {
        public void run() {
            if (softReference != null) {
                // Logs the measured time since the last tick was scheduled.
                Log.d("MessageDetailFragment", "period:" + (System.currentTimeMillis() - timeMillis));
                message.setTimeLeft(message.getTimeLeft() - 1);
                // Counting stops once time runs out or auto countdown is off; only a type 8
                // message at zero is marked closed and the list refreshed.
                if (message.getTimeLeft() <= 0 || !isAutoCountdown) {
                    if (message.getMsgType() == 8 && message.getTimeLeft() <= 0) {
                        message.setClosed(true);
                        EventBus.getDefault().post(new EventRefreshDetail());
                    }
                } else {
                    if (softReference != null && softReference.get() != null) {
                        // Removing before reposting leaves at most one pending tick on the
                        // handler.
                        softReference.get().removeCallbacks(runnable);
                        softReference.get().postDelayed(runnable, DELAY_MILLIS);
                        timeMillis = System.currentTimeMillis();
                    }
                }
            }
        }
    };

    /**
     * The Handler is created when the fragment is constructed, on that thread's looper.
     */
    SoftReference<Handler> softReference = new SoftReference<>(new Handler());
    long timeMillis = 0L;
}
