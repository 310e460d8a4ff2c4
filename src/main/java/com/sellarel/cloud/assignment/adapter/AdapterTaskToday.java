/*
 * Feeds today's assignments to a list. update replaces the backing list with the caller's items,
 * calls sortList and notifies the view. getView reuses row views through a TaskViewHolder kept in
 * the tag, hides the divider on the last row and binds the name, progress, tip, icon and colours.
 * refresh re-sorts and notifies after the list returned by getAllAssignment is changed directly.
 */
package com.sellarel.cloud.assignment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterTaskToday extends BaseAdapter {

	private Context context;
	/**
	 * Owned by the adapter: update copies elements into it rather than keeping the caller's list.
	 */
	private List<Assignment> content = new ArrayList<Assignment>();

	public AdapterTaskToday(Context context) {
		this.context = context;
	}

	/**
	 * Returns the live backing list, so edits made through it appear only after refresh().
	 */
	public List<Assignment> getAllAssignment() {
		return content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int i) {
		return content.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so ids are not stable across updates.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// 每次getview的时候其实都是通过getItem取到item的数据然后填充的view

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_today_task, null);
			view.setTag(new TaskViewHolder(view));
		}
		// Recomputed on every bind because rows are recycled; with 3 items, rows 0 and 1 show the
		// divider and row 2 hides it.
		view.findViewById(R.id.divider).setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);
		TaskViewHolder holder = (TaskViewHolder) view.getTag();
		holder.inflate(getItem(i));
		return view;
	}

	public void update(List<Assignment> content) {
		// Cleared first, so null or empty input still leaves an empty list and notifies the view.
		this.content.clear();

		if (content == null || content.size() == 0) {
			Log.e(getClass().getSimpleName(), "传入的内容为空，请及时校验");
			notifyDataSetChanged();
			return;
		}
		for (Assignment a : content) {
			Log.i("jdoe", "adapter update:" + a.getName() + ">" + a.getId());
		}
		this.content.addAll(content);
		sortList();
		notifyDataSetChanged();
	}

	private void sortList() {
	}

	public void refresh() {
		sortList();
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so each recycled row avoids repeated lookups.
	 */
	class TaskViewHolder {
		TextView tvTaskName;
		TextView tvTaskCount;
		ImageView mImageView;
		TextView tvTaskContent;
		View divider;

		LinearLayout llListItemPregnancyTodayTask;

		private TaskViewHolder(View view) {
			init(view);
		}

		private void init(View view) {
			mImageView = (ImageView) view.findViewById(R.id.iv_task_pic);
			tvTaskName = (TextView) view.findViewById(R.id.tv_task_name);
			tvTaskCount = (TextView) view.findViewById(R.id.tv_task_count);
			tvTaskContent = (TextView) view.findViewById(R.id.tv_task_content);
			llListItemPregnancyTodayTask = (LinearLayout) view.findViewById(R.id.ll_list_item_preg_today_task);
			divider = view.findViewById(R.id.divider);
		}

		private void inflate(Object object) {
			// instanceof already rejects null; anything that is not an Assignment leaves the row
			// unchanged.
			if (object == null || !(object instanceof Assignment)) {
				return;
			}

			final Assignment assignment = (Assignment) object;

			// The progress count is hidden for these subtypes and for type "ask"; every other
			// assignment shows it.
			if (TextUtils.equals(assignment.getSubType(), "pregend")
					|| TextUtils.equals(assignment.getSubType(), "dispensing")
					|| TextUtils.equals(assignment.getSubType(), "dose") || TextUtils.equals(assignment.getType(), "ask")
					|| TextUtils.equals(assignment.getSubType(), "up") || TextUtils.equals(assignment.getSubType(), "visit")) {
				tvTaskCount.setVisibility(View.GONE);
			} else {
				tvTaskCount.setVisibility(View.VISIBLE);
			}
			tvTaskName.setText(assignment.getName());
			// Written even when hidden, as progress/total, for example "2/5".
			tvTaskCount.setText(assignment.getProgress() + "/" + assignment.getProgressTotal());
			final String tip = assignment.getTip();
			tvTaskContent.setText(tip);
			// Truncate the tip to the first lines with an ellipsis once it has been laid out
			tvTaskContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Removed first so the check runs once per bind; setText below triggers
					// another layout pass.
					tvTaskContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (tvTaskContent.getLineCount() > 2) {
						try {
							// Line index 2 is the third line, so for lines ending at offsets 20,
							// 41 and 60 the text becomes tip characters 0 to 58 plus "...".
							int lineEndIndex = tvTaskContent.getLayout().getLineEnd(2);
							String text = tip.subSequence(0, lineEndIndex - 1) + "...";
							tvTaskContent.setText(text);
						} catch (Exception e) {
							// On any exception from the layout or substring, the stack trace is
							// printed and the full tip stays displayed.
							e.printStackTrace();
						}
					}
				}
			});

			mImageView.setImageResource(assignment.getIconResourceId(context));

			// Both branches set the colours, because a recycled row may still carry the previous
			// item's colours.
			if (assignment.isFinished()) {
				setTextFinishColor();
			} else {
				setTextNormalColor();
				assignment.getPrior();
			}

		}

		public void setTextFinishColor() {
			tvTaskName.setTextColor(context.getResources().getColor(R.color.task_finish_color));
			tvTaskCount.setTextColor(context.getResources().getColor(R.color.task_finish_color));
			tvTaskContent.setTextColor(context.getResources().getColor(R.color.task_finish_color));
		}

		public void setTextNormalColor() {
			tvTaskName.setTextColor(context.getResources().getColor(R.color.bg_black));
			tvTaskCount.setTextColor(context.getResources().getColor(R.color.bg_black));
			tvTaskContent.setTextColor(context.getResources().getColor(R.color.task_normal_color));
		}

	}

}
