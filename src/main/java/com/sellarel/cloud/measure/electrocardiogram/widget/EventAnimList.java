/*
 * Keeps a newest-first list of ECG events as two parallel LinkedLists, one of timestamps and one
 * of display strings, and shows the newest entries as sliding items in llEventAnim. initEventList
 * rebuilds both lists from RecordDataCache. updateEvent and updateLabel add a new entry, or merge
 * into the head entry when the timestamp falls in the same 65536-wide bucket, which lastETS
 * tracks. refeshEventList compares the list size with tmpSize and then either relabels the newest
 * item or adds views. It posts a newly built animated item to animHandler, which attaches the item
 * and starts a slide-in, or a slide-out once count passes 3.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.EcgScreenProtectActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.kidney.R;

import java.util.LinkedList;

public class EventAnimList {
	public static final String TAG = "EventAnimList";
	private LinearLayout eventLayout;
	private LinearLayout noEventLayout;
	/**
	 * Bits of the event types merged into the head entry; updateLabel resets it when it opens a
	 * new bucket.
	 */
	private int lastEvent = 0;
	/**
	 * Bucket-aligned timestamp of the head entry, or the largest raw cached timestamp after
	 * initEventList; it is -1 before any event.
	 */
	private int lastETS = -1;

	private LinkedList<Integer> timeStamps = new LinkedList<Integer>();// 标签
	private LinkedList<String> events = new LinkedList<String>();// 事件

	private String feeling;
	private String event;

	/**
	 * List size at the last refresh; the same size on the next refresh means only the head text
	 * can have changed.
	 */
	private int tmpSize = -1;
	private String tmpEvent = "";
	/**
	 * Number of item views added since the row was last rebuilt; animHandler slides the new item
	 * in while it is 1 to 3 and slides every item out above that.
	 */
	int count = 0;
	LinearLayout llEventAnim;
	TranslateAnimation slideOutAnimation;
	TranslateAnimation slideInAnimation;

	public EventAnimList(View view) {
		eventLayout = (LinearLayout) view.findViewById(R.id.anim_l);
		noEventLayout = (LinearLayout) view.findViewById(R.id.anim_check);
		llEventAnim = (LinearLayout) view.findViewById(R.id.ll_event_anim);
		initAnimation();
	}

	public void refeshEventList(Activity activity, View.OnClickListener o) {
		// Nothing happens while the list is empty or the container is missing; otherwise both
		// lists are also handed to EcgScreenProtectActivity.sendMessage.
		if (timeStamps.size() > 0 && llEventAnim != null) {
			eventLayout.setVisibility(View.VISIBLE);
			llEventAnim.setVisibility(View.VISIBLE);
			final Object obj[] = { timeStamps, events };

			EcgTimeStamp.getGapByTimeStamp(this.timeStamps.get(0));
			EcgScreenProtectActivity.sendMessage(2, obj);
			int size = this.timeStamps.size();
			if (tmpSize == size) { // 当前已存事件个数和原有事件个数一致，直接刷新相应事件
				// Only the newest item's text is refreshed; no views are added or animated.
				updateAnimView();
			} else {
				tmpSize = size;
				tmpEvent = events.getFirst();
				View view = null;
				// With one event, the row is cleared and the single item is built with slide-in,
				// for animHandler to attach.
				if (size == 1) { // 只有一个存在的事件
					removeAnim();
					llEventAnim.removeAllViews();
					count++;
					view = fillAnimView(activity, o, slideInAnimation,
							events.get(0), this.timeStamps.get(0), size);
				} else if (size == 2) { // 只有二个存在事件
					// If items are already shown, only the new head is built to slide in.
					// Otherwise both events are added directly, oldest first and without
					// animation, which leaves view null so that the handler does nothing.
					if (llEventAnim.getChildCount() > 0) {
						count++;
						view = fillAnimView(activity, o, slideInAnimation,
								events.get(0), this.timeStamps.get(0), size);
					} else {
						removeAnim();
						llEventAnim.removeAllViews();
						count = 0;
						count += 2;
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(1), this.timeStamps.get(1), size));
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(0), this.timeStamps.get(0), size));
					}
				} else if (size == 3) {
					// If fewer than two items are shown, the row is rebuilt from the three newest
					// events; otherwise only the new head slides in.
					if (llEventAnim.getChildCount() < 2) {
						removeAnim();
						llEventAnim.removeAllViews();
						count = 0;
						count += 3;
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(2), this.timeStamps.get(2), size));
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(1), this.timeStamps.get(1), size));
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(0), this.timeStamps.get(0), size));
					} else {
						count++;
						view = fillAnimView(activity, o, slideInAnimation,
								events.get(0), this.timeStamps.get(0), size);
					}
				} else {
					// With four or more events, the three newest are rebuilt if fewer than three
					// items are shown. Otherwise the row is trimmed to three items and the new
					// head is built with slide-out, so that animHandler (count now above 3) shifts
					// the whole row left and the end listener drops the oldest item.
					if (llEventAnim.getChildCount() < 3) {
						removeAnim();
						llEventAnim.removeAllViews();
						count = 0;
						count += 3;
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(2), this.timeStamps.get(2), size));
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(1), this.timeStamps.get(1), size));
						llEventAnim.addView(fillAnimView(activity, o, null,
								events.get(0), this.timeStamps.get(0), size));
					} else {
						count++;
						while (llEventAnim.getChildCount() > 3)
							llEventAnim.removeViewAt(0);
						view = fillAnimView(activity, o, slideOutAnimation,
								events.get(0), this.timeStamps.get(0), size);
					}
				}
				// The view is attached later, when the handler runs on its looper, and only if it
				// carries an animation.
				final Message msg = Message.obtain();
				msg.what = 291;
				msg.obj = view;
				animHandler.sendMessage(msg);
				if (size > 0) {
					eventLayout.setVisibility(View.VISIBLE);
					noEventLayout.setVisibility(View.GONE);
				} else {
					eventLayout.setVisibility(View.GONE);
					noEventLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Iterating by index with addFirst leaves the last cached event at the head of both lists;
	 * null entries are skipped.
	 */
	public void initEventList(RecordDataCache recordData) {
		timeStamps.clear();
		events.clear();
		String feel = "";
		String type = "";
		int size = recordData.mEvents.size();
		Log.e(TAG, "event size =" + size);
		for (int i = 0; i < size; i++) {
			Event event = recordData.mEvents.valueAt(i);
			if (event == null) {
				continue;
			}

			Log.v(TAG,
					"measure event time="
							+ (event.timeStamp & ~0xffff));
			// For example, 0x00051234 is stored as 0x00050000.
			timeStamps.addFirst(event.timeStamp & ~0xffff); // 去掉低16位，得到秒
			feel = EcgReporter.TypeAndTime.feel2String(event.feel);
			type = EcgReporter.TypeAndTime.type2String(event.type);
			// The label is "feel,type" when both exist, the feel alone when only the feel exists,
			// and otherwise the type, which may be empty.
			if (feel.length() > 0 && type.length() > 0) {
				feel += "," + type;
			} else if (feel.length() > 0 && type.length() == 0) {

			} else {
				feel = type;
			}
			events.addFirst(feel);
			// lastETS keeps the raw, unmasked maximum, so its high 16 bits still identify that
			// event's bucket.
			if (event.timeStamp > lastETS) {
				lastETS = event.timeStamp;
			}
		}
	}

	/**
	 * Attaches a feeling label at the given gap. The bucket is (timeStamp >> 16) + 1; 0x00050000,
	 * for example, gives 6 and is stored as lastETS 0x00060000. A bucket that differs from the
	 * head's opens a new entry with no event bits. The same bucket rewrites the head text as
	 * "feeling" or "feeling,event", which relies on events holding that head entry.
	 */
	public void updateLabel(int gap, int label) {
		int timeStamp = EcgTimeStamp.getTimeStampByGap(gap);
		int last_ts_inc = lastETS >> 16;
		int ts_inc = (timeStamp >> 16) + 1;
		if (ts_inc != last_ts_inc) {
			lastETS = ts_inc << 16;
			lastEvent = 0;
			feeling = EcgReporter.TypeAndTime.feel2String(label);
			timeStamps.addFirst(lastETS);
			events.addFirst(feeling);
		} else if (lastETS > 0) {
			event = EcgReporter.TypeAndTime.type2String(lastEvent);
			feeling = EcgReporter.TypeAndTime.feel2String(label);
			String evt = "";
			if (event.length() == 0) {
				evt = feeling;
			} else if (event.length() > 0) {
				evt = feeling + "," + event;
			}
			events.set(0, evt);
		}
	}

	/**
	 * Only a newer bucket opens an entry. The same bucket ORs the event bits into lastEvent and
	 * rebuilds the head text from feeling and the merged types. An older bucket is only logged and
	 * never adds an entry.
	 */
	public void updateEvent(VRG vrg) {
		int last_ts_inc = lastETS >> 16;
		int ts_inc = (vrg.timeStamp >> 16) + 1;
		if (ts_inc > last_ts_inc) { // append new event
			lastETS = ts_inc << 16;
			lastEvent = vrg.event;
			feeling = "";
			event = EcgReporter.TypeAndTime.type2String(vrg.event);
			timeStamps.addFirst(lastETS);
			events.addFirst(event);
		} else if (ts_inc == last_ts_inc) { // append event. merge if it is in
											// the same timestamp area
			lastEvent |= vrg.event;
			event = EcgReporter.TypeAndTime.type2String(lastEvent);
			String evt = "";
			// The text becomes the feeling alone if there are no types, the types alone if feeling
			// is null or empty, "feeling,types" if both exist, and otherwise stays empty.
			if (feeling != null && feeling.length() > 0 && event.length() == 0) {
				evt = feeling;
			}
			if (feeling == null && event.length() > 0) {
				evt = event;
			}
			if (feeling != null && feeling.length() == 0 && event.length() > 0) {
				evt = event;
			}
			if (feeling != null && feeling.length() > 0 && event.length() > 0) {
				evt = feeling + "," + event;
			}
			addEvent(events.getFirst(), evt);
		} else {
			Log.e(TAG, "vrg returns old events");
		}
		// Logs at most the three newest timestamps.
		final int mx = Math.min(timeStamps.size(), 3);
		for (int i = 0; i < mx; i++) {
			Log.v(TAG, "timeStamps [" + i + "]=" + timeStamps.get(i));
		}
	}

	/**
	 * Replaces the head string only when the text changed; last must be the current head.
	 */
	private void addEvent(String last, String evt) {

		if (!TextUtils.equals(last, evt)) {
			events.removeFirst();
			events.addFirst(evt);
		}
	}

	/**
	 * Every build path appends the newest event last, so the last child is the one relabelled. It
	 * is relabelled only while the list has at least as many entries as there are children.
	 */
	private synchronized void updateAnimView() {
		if (llEventAnim != null) {
			int cnt = llEventAnim.getChildCount();
			if (cnt <= timeStamps.size() && cnt > 0) {
				final View itemView = llEventAnim.getChildAt(--cnt);
				TextView tvEvent = (TextView) itemView
						.findViewById(R.id.tv_event_name);
				final String evt = tvEvent.getText().toString();
				if (!TextUtils.equals(evt, events.getFirst())) {
					tvEvent.setText(events.getFirst());
				}

			}
		}
	}

	/**
	 * Builds one item for an event; the divider is hidden when size is 1 or less.
	 */
	private View fillAnimView(Activity activity, View.OnClickListener o,
			Animation animation, String eventName, int timeStamp, int size) {
		View view = createView(activity, animation, o);
		View viewDivider = view.findViewById(R.id.view_divider);
		TextView tvEvent = (TextView) view.findViewById(R.id.tv_event_name);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_event_time);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.ll_anim);
		linearLayout.setOnClickListener(o);
		if (size <= 1) {
			viewDivider.setVisibility(View.GONE);
		} else {
			viewDivider.setVisibility(View.VISIBLE);
		}
		tvEvent.setText(eventName);
		tvTime.setText(getTimeString(timeStamp));
		// The second setTag on tvEvent replaces the name, so all three views end up tagged with
		// the timestamp.
		tvEvent.setTag(eventName); // 保存相应的tag
		tvEvent.setTag(timeStamp); // 保存相应的tag
		view.setTag(timeStamp); // 保存相应的tag
		linearLayout.setTag(timeStamp); // 保存相应的tag
		return view;
	}

	/**
	 * Each item is a third of the screen width, so three fill the row. The layout is inflated
	 * without a parent, so its LayoutParams are set here, and the animation is attached but not
	 * started.
	 */
	private View createView(Activity activity, Animation animation,
			View.OnClickListener o) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.ecg_measure_event_anim_layout, null, false);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setAnimation(animation);
		view.setOnClickListener(o);
		return view;
	}

	/**
	 * 描述: 对动画进行初始化
	 */
	private void initAnimation() {
		// Slide-out moves an item left by its own width, and slide-in enters from one parent width
		// to the right; both last 1000 ms.
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		slideOutAnimation.setDuration(1000);
		slideInAnimation.setDuration(1000);
		initAnimationListener();
	}

	private void initAnimationListener() {
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide-out, the oldest child at index 0 is removed and the divider of
				// the new first item is hidden.
				llEventAnim.removeViewAt(0);
				View view = llEventAnim.getChildAt(0);
				if (view != null) {
					view.findViewById(R.id.view_divider).setVisibility(
							View.GONE);
				}
			}

		});

	}

	/**
	 * Runs on the looper of the thread that created this object. Views without an animation are
	 * ignored, because rebuilt rows were already added directly.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			View view = (View) msg.obj;
			if (view == null || view.getAnimation() == null) {
				return;
			}
			llEventAnim.addView(view);
			// With count 1 to 3 the new item slides in; above that, every item, the new one
			// included, gets the slide-out so that the row shifts left together.
			switch (count) {
			case 1:
			case 2:
			case 3:
				slideInAnimation.startNow();
				break;

			default:
				for (int i = 0; i < llEventAnim.getChildCount(); i++) {
					llEventAnim.getChildAt(i).clearAnimation();
					llEventAnim.getChildAt(i).setAnimation(slideOutAnimation);

				}
				slideOutAnimation.startNow();
				break;
			}
		}
	};

	/**
	 * Stops each child's animation before the row is cleared and rebuilt.
	 */
	private void removeAnim() {
		if (llEventAnim != null) {
			for (int i = 0; i < llEventAnim.getChildCount(); i++) {
				llEventAnim.getChildAt(i).clearAnimation();

			}
		}

	}

	/**
	 * Converts the timestamp to a gap, subtracts 30 * 1000 and adds tmMeasureStart before
	 * formatting.
	 */
	private String getTimeString(int timeStamp) {
		long gap = EcgTimeStamp.getGapByTimeStamp(timeStamp);
		String timeStr = EcgTimeStamp.getTimeString3(gap - 30 * 1000L
				+ RecordDataCache.tmMeasureStart);
		return timeStr;
	}

}
