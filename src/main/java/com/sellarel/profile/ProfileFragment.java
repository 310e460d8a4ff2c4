/*
 * Shows a questionnaire of profile entries in a RecyclerView for the EventProfile passed in its
 * arguments, and saves it through ProfileController. On each start it subscribes to EventBus and
 * asks the controller for the entries, which come back as an EventProfile event and fill the
 * adapter. For types in its type list it also loads a greeting description. An
 * EventProfileComplete event commits the adapter's current content, and each result code is turned
 * into a message, a closed activity or, after a '_manage' save started from a task, a switch to
 * the last matching questionnaire in the task list.
 */
package com.sellarel.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.framework.Config;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.event.EventRefreshModule;
import com.sellarel.medication.tasks.DoctorRemindTask;
import com.sellarel.profile.adapter.ProfileAdapter;
import com.sellarel.profile.base.Profile;
import com.sellarel.profile.event.EventProfile;
import com.sellarel.profile.event.EventProfileComplete;
import com.sellarel.profile.task.TaskListTask;
import com.sellarel.widget.Renovate;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ProfileFragment extends Fragment implements Renovate {

    /**
     * Argument key under which the serialized EventProfile arrives; onAttach reads it.
     */
    public static String TAG = "ProfileFragment";
    /**
     * A successful save of this type also posts EventRefreshModule and may lead on to the next
     * questionnaire.
     */
    public static String QA_TYPE_MANAGE = "_manage";
    RecyclerView recyclerView;
    TextView tvTitle;
    ProfileAdapter adapter;
    /**
     * The same object the controller holds, so a type change made here reaches the controller's
     * later commits.
     */
    EventProfile eventProfile;
    ProfileController controller;
    /**
     * The last list received by event; obtain prints it.
     */
    private List<Profile> profileList;
    // 是否使用自定义标题
    private boolean necessary = false;
    /**
     * Custom title, which updateTitle uses only once setTitle has set necessary.
     */
    private String title;
    /**
     * Types that get a greeting description and that getTaskList may switch to; containType
     * searches this array.
     */
    private String[] type = new String[]{"_msyz", "_mbs", "_mbp", "_manage","_mckd"};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a TAG argument, eventProfile and controller stay null, so onStart neither
        // fetches entries nor loads a description.
        if (getArguments() != null && getArguments().containsKey(TAG)) {
            eventProfile = (EventProfile) getArguments().getSerializable(TAG);
            controller = new ProfileController(eventProfile);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment_content, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_profile_content);
        adapter = new ProfileAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, and EventBus rejects registering
        // the same subscriber twice. Registration lasts until onDestroy, so events are also
        // received while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (controller != null) {
            // The fetch is repeated on every start, so coming back to the screen reloads the
            // entries and replaces the adapter content.
            controller.fetchProfile(getView());
        }
        if (eventProfile != null && containType(eventProfile.getType())) {
            // The task id comes from the activity's intent and is 0 when the extra is absent.
            refreshData(getActivity().getIntent().getIntExtra("key_taskId", 0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Developer-mode dump: one key==>value line per entry, or "no data" when no list has been
     * received yet.
     */
    public void obtain() {
        StringBuilder builder = new StringBuilder();
        if (null == profileList || profileList.size() == 0) {
            builder.append("no data");
        } else {
            for (int i = 0; i < profileList.size(); i++) {
                Profile profile = profileList.get(i);
                builder.append(profile.getProfileKey())
                        .append("==>")
                        .append(profile.getProfileValue())
                        .append("\n");
            }
        }
        Toast.makeText(getActivity(), builder.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * EventBus delivers this on the main thread. adapter must already exist, which is true once
     * onViewCreated has run. Events that carry no list are ignored.
     */
    public void onEventMainThread(EventProfile eventProfile) {
        if (eventProfile != null && eventProfile.list != null) {
            profileList = eventProfile.list;
            adapter.setContent(eventProfile.list);
            adapter.setQaType(eventProfile.getType());
        }
    }

    /**
     * Saves whatever the adapter currently shows. Code 11617 has no case of its own, so it ends in
     * the default save-failed message.
     */
    public void onEventMainThread(EventProfileComplete eventProfileComplete) {
        if (Config.isDeveloperMode) {
            obtain();
        }

        if (controller != null) {
            controller.commitProfile(getActivity(), controller.getEventProfile(), adapter.obtainShowContent(), new ITaskCallback() {
                @Override
                public void onComplete(int returnCode, Object obj) {
                    switch (returnCode) {
                        case 0:
                            if (controller.getEventProfile().getType().equals(QA_TYPE_MANAGE)) {
                                EventBus.getDefault().post(new EventRefreshModule());
                            }
                            // After a '_manage' save opened from a task (extra "jump_from" equal
                            // to "task"), the activity stays open and the next questionnaire is
                            // loaded. Every other success closes the activity.
                            if (controller.getEventProfile().getType().equals(QA_TYPE_MANAGE) && getActivity().getIntent().hasExtra("jump_from") && TextUtils.equals(getActivity().getIntent().getStringExtra("jump_from"), "task")) {
                                getTaskList(controller.getEventProfile().getAccessToken());
                            } else {
                                getActivity().finish();
                            }
                            break;
                        case 10001:
                            // A Snackbar needs a view, so nothing is shown while getView returns
                            // null.
                            if (null != getView()) {
                                Snackbar.make(getView(), "当前网络不可用,请检查网络设置", Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                        case 71002:
                            if (null != getView()) {
                                // For '_manage', a blank entry means no plan was chosen, so its
                                // message differs from the one used for other types.
                                if (controller.getEventProfile().getType().equals(QA_TYPE_MANAGE)) {
                                    Snackbar.make(getView(), "您还未选择方案", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Snackbar.make(getView(), "信息没有填写完整", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case 71003:
                            if (null != getView()) {
                                Snackbar.make(getView(), "填写的数字不在范围内", Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            if (null != getView()) {
                                Snackbar.make(getView(), "保存失败", Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fetches the reminder for taskId. A non-null, non-empty "description" in the response becomes
     * the adapter's greeting text; in any other case the adapter is left unchanged. No progress
     * dialog is shown.
     */
    final void refreshData(int taskId) {
        if (eventProfile != null) {
            DoctorRemindTask task = new DoctorRemindTask(eventProfile.getAccessToken(), taskId, null, null);
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int returnCode, BaseResult result) {
                    super.onPostExecute(returnCode, result);
                    NetworkClientResult taskResult = (NetworkClientResult) result;
                    if (null != taskResult.getResponseResult() && taskResult.getResponseResult().has("description") && !taskResult.getResponseResult().isNull("description")) {
                        try {
                            if (!TextUtils.isEmpty(taskResult.getResponseResult().getString("description"))) {
                                adapter.setGreetingDes(taskResult.getResponseResult().getString("description"));
                            }
                        } catch (JSONException e) {
                            // A parse failure only logs the stack trace and leaves the greeting as
                            // it was.
                            e.printStackTrace();
                        }
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * 获取任务列表
     */
    final void getTaskList(final String backAccessToken) {
        // The list request uses the stored event's token. backAccessToken is only passed on to
        // fetchTwoProfile for the chosen questionnaire.
        if (eventProfile != null) {
            TaskListTask task = new TaskListTask(eventProfile.getAccessToken());
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int returnCode, BaseResult result) {
                    super.onPostExecute(returnCode, result);
                    NetworkClientResult taskResult = (NetworkClientResult) result;
                    if (taskResult.getResponseResult() != null) {
                        JSONObject data = taskResult.getResponseResult();
                        List<Assignment> parse = Assignment.parse(data);
                        // The list is walked from its end, so only the last assignment whose
                        // sub type is in the type array is opened, and its content, type and
                        // title always belong together.
                        for (int i = parse.size() - 1; i >= 0; i--) {
                            Assignment assignment = parse.get(i);
                            if (containType(assignment.getSubType())) {
                                // The subtype is passed in directly, so the request does not
                                // depend on the setType call that follows.
                                controller.fetchTwoProfile(getView(), backAccessToken, assignment.getSubType(), assignment.getName());
                                // The controller holds this same object, so later commits and the
                                // adapter's setQaType on the next delivery use this type.
                                eventProfile.setType(assignment.getSubType());
                                refreshData(assignment.getTaskId());
                                // setTitle only stores the name. The shown text changes only if
                                // updateTitle has already supplied tvTitle.
                                setTitle(assignment.getName());
                                // 更新问卷名称
                                if (null != tvTitle) {
                                    updateTitle(tvTitle);
                                }
                                if (null != recyclerView) {
                                    // Goes back to the top of the list for the new questionnaire.
                                    recyclerView.scrollToPosition(0);
                                }
                                break;

                            }
                        }
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Exact, case-sensitive match: "_mbs" gives true, while "_MBS" or null gives false.
     */
    public boolean containType(String targetType) {
        int i = 0;
        boolean isType = false;
        while (i < type.length) {
            if (TextUtils.equals(targetType, type[i])) {
                isType = true;
                break;

            }
            i++;
        }
        return isType;
    }

    public void setTitle(String title) {
        // Lets the custom title take precedence over the intent's key_title.
        this.necessary = true;
        this.title = title;
    }

    @Override
    public void updateTitle(TextView textView) {
        tvTitle = textView;
        // Shows the custom title when it is set and non-empty, otherwise the intent's "key_title"
        // extra, otherwise "". For example, after setTitle("") the extra is shown.
        tvTitle.setText(necessary && !TextUtils.isEmpty(title) ? title : getActivity().getIntent().getStringExtra("key_title") == null ? "" : getActivity().getIntent().getStringExtra("key_title"));
    }

}
