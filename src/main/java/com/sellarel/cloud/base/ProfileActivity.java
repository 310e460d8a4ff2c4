/*
 * Hosts ProfileFragment under a custom toolbar. The callMe methods build the launching Intent,
 * packing an EventProfile under ProfileFragment.TAG and, in the longer form, a title, a task id
 * and a jump-from label; all extras become the fragment's arguments. The right toolbar text posts
 * EventProfileComplete on the default EventBus, and the left icon finishes the activity. On every
 * onStart, renovate hands the toolbar title TextView to each attached fragment that implements
 * Renovate.
 */
package com.sellarel.cloud.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.profile.ProfileFragment;
import com.sellarel.profile.event.EventProfile;
import com.sellarel.profile.event.EventProfileComplete;
import com.sellarel.widget.Renovate;

import de.greenrobot.event.EventBus;

public class ProfileActivity extends BaseActivity
{
	public static void reTitle()
	{}

	private static final String JUMP_FROM = "jump_from";

	private static final String KEY_TASKID = "key_taskId";

	private static final String KEY_TITLE = "key_title";

	/**
	 * Passes only the event, so the started activity has no KEY_TITLE, KEY_TASKID or JUMP_FROM
	 * extra.
	 */
	public static void callMe(Context context, EventProfile eventProfile)
	{
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(ProfileFragment.TAG, eventProfile);
		context.startActivity(intent);
	}

	public static void callMe(Context ctx, String key, String value, String title, int taskId, String jumpFrom)
	{
		Intent intent = new Intent(ctx, ProfileActivity.class);

		// key and value travel together as one EventProfile extra.
		EventProfile eventProfile = new EventProfile(key, value);

		intent.putExtra(ProfileFragment.TAG, eventProfile);

		intent.putExtra(KEY_TITLE, title);

		intent.putExtra(JUMP_FROM, jumpFrom);

		intent.putExtra(KEY_TASKID, taskId);

		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity_main);

		// The toolbar and title ids come from com.sellarel.subscribe.R, not this app's R.
		Toolbar toolbar = (Toolbar) findViewById(com.sellarel.subscribe.R.id.cloud_toolbar);
		
		setSupportActionBar(toolbar);
		// Turns off the action bar's own title and up arrow. The layout's title view and
		// action_left icon appear in their place.
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		ImageView action_left = (ImageView) findViewById(R.id.action_left);
		TextView toolbar_right = (TextView) findViewById(R.id.toolbar_right);
		
		toolbar_right.setText(R.string.profile_confirm);

		toolbar_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only posts a completion event for subscribers. The activity itself stays open.
				EventBus.getDefault().post(new EventProfileComplete());
			}
		});
		action_left.setVisibility(View.VISIBLE);
		action_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		// Only on a fresh start. After recreation, the fragment manager restores the existing
		// fragment, and replacing it again would create a second instance.
		if (savedInstanceState == null)
		{
			ProfileFragment fragment = new ProfileFragment();
			// Every intent extra, including title, task id and jump_from, becomes the fragment's
			// arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (getIntent() != null)
		{
			if (getIntent().hasExtra(KEY_TITLE))
			{
				View viewTitle = findViewById(com.sellarel.subscribe.R.id.toolbar_title);
			}
		}
		// Runs on every onStart, so titles are pushed again when the user returns to this screen.
		renovate();
	}

	private void renovate()
	{
		View view = findViewById(com.sellarel.subscribe.R.id.toolbar_title);
		if (view != null && view instanceof TextView)
		{

			// getFragments can return null in the support library, and that case is counted as
			// zero fragments.
			int size = getSupportFragmentManager().getFragments() == null ? 0 : getSupportFragmentManager().getFragments().size();

			for (int i = 0; i < size; i++)
			{
				Fragment fragment = getSupportFragmentManager().getFragments().get(i);

				// instanceof is false for null, so null slots in the fragment list are skipped.
				if (fragment instanceof Renovate)
				{

					((Renovate) fragment).updateTitle((TextView) findViewById(com.sellarel.subscribe.R.id.toolbar_title));
				}
			}
		}
	}

}
