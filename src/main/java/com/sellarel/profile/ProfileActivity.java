/*
 * Hosts ProfileFragment for editing a profile, either as a login step or from elsewhere in the
 * app. Both start methods put the same four extras into the intent (the ProfileParams object,
 * title, jump source and task id), and onCreate passes all of them on as the fragment's arguments.
 * Whether the profile is a login step decides the right toolbar label, whether the back arrow
 * works, and whether the system back key does anything. On every start, each Renovate fragment
 * receives the toolbar title view to set its own title.
 */
package com.sellarel.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.bean.ProfileParams;
import com.sellarel.widget.Renovate;

public class ProfileActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate, and onBackPressed relies on it having been set there.
     */
    ProfileParams profile;

    /**
     * Title, source and task id are copied out of p into separate extras so the fragment can read
     * them directly from its arguments.
     */
    public static void start(Context context, ProfileParams p) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(ProfileFragment.KEY_PROFILE, p);
        intent.putExtra("key_title", p.getTitle());
        intent.putExtra("jump_from", p.getJumpFrom());
        intent.putExtra("key_taskId", p.getTaskId());
        context.startActivity(intent);
    }

    /**
     * @param from          jump from
     * @param title         title of actionbar
     */
    public static void startWithArgs(Context context, String mOldAccountId, String inviteCode, String title, int taskId, String from) {
        Intent intent = new Intent(context, ProfileActivity.class);

        // Builds the params from the account id and invite code only; title, task id and source
        // travel as separate extras.
        ProfileParams p = new ProfileParams(mOldAccountId, inviteCode);
        intent.putExtra(ProfileFragment.KEY_PROFILE, p);
        intent.putExtra("key_title", title);
        intent.putExtra("jump_from", from);
        intent.putExtra("key_taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.cloud_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().b(false);
            getSupportActionBar().a(false);
        }
        ImageView backView = (ImageView) findViewById(R.id.action_left);
        backView.setImageResource(ResourceUtil.getDrawableId(this, "public_ic_back"));
        TextView saveView = (TextView) findViewById(R.id.toolbar_right);
        // The extra must come from one of the start methods; if it is missing this is null and the
        // following isLoginStep call throws.
        profile = (ProfileParams) getIntent().getSerializableExtra(ProfileFragment.KEY_PROFILE);
        // 根据是否为登录步骤修改显示标题
        if (profile.isLoginStep()) {
            // The label reads "next step" during login and "save" otherwise.
            saveView.setText("下一步");
        } else {
            saveView.setText("保存");
        }

        // SaveClickListener handles saving in both modes.
        saveView.setOnClickListener(new SaveClickListener(this));

        // During login the back arrow keeps its layout visibility and gets no listener, so the
        // toolbar offers no way out.
        if (!profile.isLoginStep()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new BackClickListener(this));
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, profileFragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // 登录步骤中屏蔽返回键
        if (!profile.isLoginStep()) {
            // During a login step the press is ignored.
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null && getIntent().hasExtra("key_title")) {
            View view = findViewById(R.id.toolbar_title);
            if (view != null && view instanceof TextView) {
            }
        }
        // Runs on every start, so fragments can refresh the title when the user returns to this
        // screen.
        updateTitle();
    }

    /**
     * 让当前的fragment更新标题
     */
    private void updateTitle() {
        View view = findViewById(R.id.toolbar_title);
        if (view != null && view instanceof TextView) {
            // getFragments can return null, which is treated as zero fragments.
            int count = getSupportFragmentManager().getFragments() == null ? 0 : getSupportFragmentManager()
                    .getFragments().size();
            for (int i = 0; i < count; i++) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(i);
                // Every Renovate fragment gets the same title view, so with several of them the
                // last one in the list wins.
                if (fragment instanceof Renovate) {
                    ((Renovate) fragment).updateTitle((TextView) findViewById(R.id.toolbar_title));
                }
            }
        }
    }

}
