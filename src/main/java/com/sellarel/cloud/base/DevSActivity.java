/*
 * Test screen for two widgets from a layout: a single-line TagView filled from a fixed string
 * array, whose tags toggle when tapped, and a pull-to-refresh RecyclerView backed by an in-memory
 * string list. The inner StringAdapter owns that list. The refresh callbacks append five rows on
 * pull-up and prepend five rows when a pull from the start reaches the refreshing state, and every
 * pull event rewrites the last-updated label. The two public methods take a View, so they can
 * serve as layout click handlers, and they log or display the tag lists.
 */
package com.sellarel.cloud.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.framework.Log;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.State;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevSActivity extends AppCompatActivity
{

	
	private TagView tagView;

	/**
	 * One Tag is added per entry, in array order.
	 */
	private String desc[] = { "first", "second", "aa", "first.firstfirstfirfirst.firstfirstfirstfirstfirstfirstfirstfirstfirsfirst.firstfirstfirstfirstfirstfirstfirtfirstfirstfirstfirst",
			"asd" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_dev2);

		tagView = (TagView) findViewById(R.id.tag_view);

		for (String s : desc)
		{
			// Every tag gets 0 as its first constructor argument, so all five share that value.
			tagView.addTag(new Tag(0, s));
		}

		tagView.setOnTagClickListener(new OnTagClickListener()
		{
			@Override
			public boolean onTagClick(Tag tag, int position)
			{
				tag.toggle();
				return true;
			}
		});
		tagView.setSingleLine(true);
		
		final PullToRefreshRecyclerView refreshableView=(PullToRefreshRecyclerView) this.findViewById(R.id.pull_to_refresh_recycler_view);
		final StringAdapter adapter=new StringAdapter();
		refreshableView.getRefreshableView().setAdapter(adapter);
		// Mode.BOTH enables pulling from the start and from the end, so both callbacks of
		// OnRefreshListener2 can fire.
		refreshableView.setMode(Mode.BOTH);
		refreshableView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getBaseContext()));
		// post queues the initial fill on the view's message queue, so it runs after onCreate has
		// returned.
		refreshableView.post(new Runnable()
		{
			@Override
			public void run()
			{
			    // The list starts empty, so row i lands at index i and notifyItemInserted(i) names
			    // the right position: con=>0 at 0 through con=>4 at 4.
			    for(int i=0;i<5;i++)
			    {
			    	adapter.content.add("con=>"+i);
			    	adapter.notifyItemInserted(i);
			    }
			}
		});
		refreshableView.setOnRefreshListener(new OnRefreshListener2<RecyclerView>()
		{

			// Pull-down does nothing here. Rows for that direction are prepended by the pull event
			// listener below.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView)
			{
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView)
			{
				// Appends five more rows. Each notification uses size()-1, the index just written;
				// with 5 rows present, the first new row is at 5.
				for(int i=0;i<5;i++)
			    {
			    	adapter.content.add("con=>"+i);
			    	adapter.notifyItemInserted(adapter.content.size()-1);
			    }
			}
		});
		refreshableView.setOnPullEventListener(new OnPullEventListener<RecyclerView>()
		{
			@Override
			public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, State state, Mode direction)
			{
				// The label is rebuilt on every pull event, so it shows the time of the latest
				// event.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
				// Only a pull from the start that has reached REFRESHING prepends rows; every
				// other state or direction skips this.
				if(state==State.REFRESHING&&direction==Mode.PULL_FROM_START)
				{
					refreshableView.post(new Runnable()
					{
						@Override
						public void run()
						{
						    // add(0, ...) pushes each row to the front, so after the loop the top
						    // reads con=>4 down to con=>0. A single notifyDataSetChanged then
						    // covers every shifted position.
						    for(int i=0;i<5;i++)
						    {
						    	adapter.content.add(0,"con=>"+i);
						    }
						    adapter.notifyDataSetChanged();
						}
					});
				}
				// Runs for every state and direction, after the optional prepend has been queued.
				refreshView.setRefreshCompletedWhenRefreshOver();
			}
		});
	}
final String getLastUpdateLabel() {
        
        // Formats the current time with the TimeUtils pattern constant, then substitutes it into
        // the last_updated format string.
        String dateLabel = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);

        return String.format(getResources().getString(R.string.last_updated), dateLabel);
    }
	/**
	 * Logs the whole tag list, tagged with this class's simple name.
	 */
	public void obtainTags(View v)
	{
		List<Tag> tags = tagView.getTags();
		Log.d(this.getClass().getSimpleName(), Arrays.toString(tags.toArray()));
	}

	public void obtainAll(View v)
	{
		// Shows the checked tags on the first line and all tags on the second, each rendered by
		// Arrays.toString.
		TextView tvShow = (TextView) findViewById(R.id.tv_show);
		tvShow.setText(Arrays.toString(tagView.getCheckTags().toArray()));
		tvShow.append("\n");
		tvShow.append(Arrays.toString(tagView.getTags().toArray()));
	}
	
	
	
	class StringAdapter extends RecyclerView.Adapter<ViewHolder>
	{
        /**
         * Shared with the callbacks above. Every add must be followed by a notify call, because
         * the adapter reads this list only in getItemCount and onBindViewHolder.
         */
        ArrayList<String> content=new ArrayList<String>();
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Each row is a bare TextView. The anonymous subclass is required because
			// RecyclerView.ViewHolder is abstract.
			ViewHolder holder=new ViewHolder(new TextView(getBaseContext()))
			{
				@Override
				public String toString()
				{
					return super.toString();
				}
			};
			return holder;
		}

		/**
		 * The TextView cast holds because onCreateViewHolder creates only TextViews. Each bind
		 * sets black text and the string stored at that position.
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			((TextView)holder.itemView).setTextColor(Color.BLACK);
			((TextView)holder.itemView).setText(content.get(position));
		}

		@Override
		public int getItemCount()
		{
			return content.size();
		}
		
	}
}
