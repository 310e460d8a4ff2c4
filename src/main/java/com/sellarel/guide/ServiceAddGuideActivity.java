/*
 * Guide screen that lists service teams, lets the user follow or unfollow them, and then moves on.
 * onCreate reads the token and selectedItem extras, builds the list with a TeamAdapter, loads the
 * teams through ServiceApi and registers for EventBus events. handleProfileSelected sends a join
 * or a quit request depending on the item's selected flag. submit needs a logged-in user and at
 * least one selected team, then either posts a FinishEvent and closes or opens ProfileActivity;
 * any FinishEvent with code 1 also closes this screen.
 */
package com.sellarel.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.api.ServiceApi;
import com.sellarel.cloud.base.ProfileActivity;
import com.sellarel.framework.util.AccountUtils;
import com.sellarel.framework.util.ResourceUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.util.FunctionLauncher;
import com.sellarel.profile.R;
import com.sellarel.profile.adapter.TeamAdapter;
import com.sellarel.profile.event.FinishEvent;
import com.sellarel.profile.base.ProfileItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceAddGuideActivity extends BaseActivity implements View.OnClickListener {
    ServiceApi serviceApi;
    /**
     * 令牌
     */
    private String token;
    /**
     * Compared with the empty string in submit to choose between closing the guide and opening
     * ProfileActivity; a null value takes the ProfileActivity branch because
     * TextUtils.equals(null, "") is false.
     */
    private String selectedItem;

    private RecyclerView recyclerView;
    private Button confirmButton;
    TeamAdapter adapter;



    /**
     * The extra keys "token" and "selectedItem" must match the ones read in onCreate.
     */
    public static void start(Context context, String token, String selectedItem) {
        Intent intent = new Intent(context, ServiceAddGuideActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("selectedItem", selectedItem);
        context.startActivity(intent);
    }

    //初始化标题栏
    private void initToolbar() {
        TextView toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
        ImageView toolbarLeft = (ImageView) this.findViewById(R.id.action_left);
        TextView rightTextAction = (TextView) findViewById(R.id.toolbar_right);

        toolbarTitle.setText("");
        toolbarLeft.setOnClickListener(this);
        toolbarLeft.setVisibility(View.VISIBLE);
        toolbarLeft.setImageResource(ResourceUtils.getDrawableId(this, "public_ic_back"));

        // The right action shows no text but still triggers submit through onClick.
        rightTextAction.setText("");
        rightTextAction.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_add_guide);
        token = getIntent().getStringExtra("token");
        selectedItem = getIntent().getStringExtra("selectedItem");


        recyclerView = (RecyclerView) findViewById(R.id.rlv);
        confirmButton = (Button) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);

        serviceApi = new ServiceApi();

        // Order matters: the views bound above are used by both init methods, and initRecyclerView
        // creates the adapter that submit and the item listener rely on.
        initToolbar();
        initRecyclerView();
        loadMembers();

        // The isRegistered check keeps EventBus from throwing on a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initRecyclerView() {
        adapter = new TeamAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemClickListener(this));
    }

    /**
     * 加载服务团队列表。
     */
    private void loadMembers() {
        SimpleDialogProgress progress = new SimpleDialogProgress(this);
        // An empty id and a null flag mark a plain list load, unlike the join and quit calls in
        // handleProfileSelected; the subscription goes through addSubscription and the progress
        // dialog is handed to LoadSubscriber.
        addSubscription(serviceApi.requestTeams(token, "",null).subscribe(new LoadSubscriber(this, this, progress)));
    }


    /**
     * 团队成员被选择或者取消选择。
     */
    final void handleProfileSelected(ProfileItem profile) {
        SimpleDialogProgress progress = new SimpleDialogProgress(this);
        // The item's selected state at call time decides the request: true sends the profile id
        // with true and handles the reply in JoinSubscriber, false sends false and uses
        // QuitSubscriber.
        if (profile.isSelected()) {
            addSubscription(serviceApi.requestTeams(token, profile.id, true).subscribe(new JoinSubscriber(this, this, progress, profile)));
        } else {
            addSubscription(serviceApi.requestTeams(token, profile.id, false).subscribe(new QuitSubscriber(this, this, progress, profile)));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        // Only code 1 closes the screen; submit posts exactly this event, so this instance
        // receives its own post as well.
        if (event != null && event.code == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar's right text and the confirm button both lead to submit.
        int vId = v.getId();
        if (vId == R.id.action_left) {
            finish();
        } else if (vId == R.id.toolbar_right) {
            submit();
        } else if (vId == R.id.btn_ok) {
            submit();
        }
    }

    private void submit() {
        // When not logged in, the login function is launched and nothing is submitted.
        if (AccountUtils.isLoggedIn(this)) {
            // 至少关注一个。
            if(!adapter.hasSelectedItem()){
                ToastUtils.show(this, "至少需要关注一个团队");
                return;
            }
            // With an empty selectedItem every subscriber to FinishEvent code 1 is closed, this
            // screen included; any other value opens ProfileActivity with fixed arguments and
            // leaves this screen open.
            if (TextUtils.equals(selectedItem, "")) {
                FinishEvent finishEvent = new FinishEvent();
                finishEvent.code = 1;
                EventBus.getDefault().post(finishEvent);
                finish();
            } else {
                ProfileActivity.callMe(this, token, "_dynamic", getResources().getString(R.string.profile_qa), 0, "from_guide");
            }

        } else {
            FunctionLauncher.launch(this, FunctionLauncher.FUNCTION_LOGIN);
        }
    }
}
