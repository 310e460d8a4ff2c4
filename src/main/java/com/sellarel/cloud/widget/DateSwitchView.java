/*
 * A horizontal date switcher made of a left arrow, a centred time label and a right arrow.
 * Clicking an arrow moves one shared millisecond value back or forward by a year, month or day, as
 * chosen in the layout attributes. It stops at the optional minimum and maximum bounds, redraws
 * the label and reports to an optional listener. Bounds are compared only after both values are
 * cut down to the display pattern, so a bound is reached at that pattern's precision.
 */
package com.sellarel.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.kidney.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateSwitchView extends LinearLayout {
	public static final int STEP_YEAR = 0;
	public static final int STEP_MONTH = 1;
	public static final int STEP_DAY = 2;

	public static final String TAG = "com.blue.switch_widget";
	private TextView tvTime;
	private int step = STEP_YEAR;
	private String format;

	/**
	 * The time shown by the label; clicks step it, and the bounds are tested against it.
	 */
	private long currentTimeMillis;
	/**
	 * Null means there is no bound in that direction; the setters box a plain long into these
	 * fields.
	 */
	private Long minTimeMillis;
	private Long maxTimeMillis;

	private float textSize;
	private Context context;

	/**
	 * 设置当前时间点监听，该监听以当前界面显示时间为基准
	 * 
	 * @param onCurrentTimeListener
	 */
	public void setOnCurrentTimeListener(OnCurrentTimeListener onCurrentTimeListener) {
		this.onCurrentTimeListener = onCurrentTimeListener;
	}

	private OnCurrentTimeListener onCurrentTimeListener;

	public enum STATUS {
		REACHER_MINIMUM, REACHER_MAXIMUM
	}

	public static interface OnCurrentTimeListener {
		void onError(Enum<?> status);

		void onCurrentTime(long currentTime);
	}

	/**
	 * Built in code, textSize stays 0 and format stays null, so the label gets a 0 px text size
	 * and the default pattern.
	 */
	public DateSwitchView(Context context) {
		super(context);
		this.context = context;
		preLoadData();
		initView();
		updateView();
	}

	public DateSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes must be read before initView, which applies textSize to the label.
		initAttrs(attrs);
		preLoadData();
		initView();
		updateView();
	}

	// 从layout获取设置的参数:日期格式;步进类型
	private void initAttrs(AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.switchDate);
		// indices into R.styleable.switchDate: 0 = format, 1 = text size, 2 = step
		textSize = ta.getDimension(R.styleable.switchDate_dateSize, getResources().getDimension(R.dimen.font_pressure_history_list_biggest));
		format = ta.getString(R.styleable.switchDate_dateFormat);
		// A value other than 0, 1 or 2 matches no case in onClick, so a click then only redraws
		// and notifies.
		step = ta.getInt(R.styleable.switchDate_dateStep, STEP_YEAR);
		Log.i(TAG, "textSize:" + textSize + "--format:" + format + "--enum:" + step);
		ta.recycle();
	}

	private void preLoadData() {
		// 设置初始时间
		currentTimeMillis = System.currentTimeMillis();
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		ImageView imageLeft = new ImageView(context);
		imageLeft.setImageResource(R.drawable.group_ic_left);
		ImageView imageRight = new ImageView(context);
		imageRight.setImageResource(R.drawable.group_ic_right);
		tvTime = new TextView(context);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		tvTime.setLayoutParams(params);
		tvTime.setGravity(Gravity.CENTER);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tvTime.setTextColor(Color.parseColor("#525F79"));
		imageLeft.setOnClickListener(new DateActionListener(DATEACTION.LEFT));
		imageRight.setOnClickListener(new DateActionListener(DATEACTION.RIGHT));
		addView(imageLeft);
		addView(tvTime);
		addView(imageRight);
	}

	private void updateView() {
		// A null or empty format falls back to the default pattern in Util.dateFormat.
		tvTime.setText(Util.dateFormat(currentTimeMillis, format));
	}

	/**
	 * Stores the time and redraws in one call; a null argument throws when it is unboxed.
	 */
	public void updateView(Long settime) {
		// 设置初始时间
		currentTimeMillis = settime;
		tvTime.setText(Util.dateFormat(settime, format));
	}

	public TextView getShowTimeView() {
		return tvTime;
	}

	/**
	 * Only stores the value; the label keeps its old text until updateView(Long) or the next
	 * click.
	 */
	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public long getCurrentTimeMillis() {
		// Zero is taken as unset and replaced by the present time.
		if (currentTimeMillis == 0) {
			currentTimeMillis = System.currentTimeMillis();
		}
		return currentTimeMillis;
	}

	public void setMaxTimeMillis(long maxTimeMillis) {
		this.maxTimeMillis = maxTimeMillis;
	}

	public void setMinTimeMillis(long minTimeMillis) {
		this.minTimeMillis = minTimeMillis;
	}

	/**
	 * Takes effect on the next redraw and the next bound check.
	 */
	public void setTimeFormat(String format) {
		this.format = format;
	}

	private enum DATEACTION {
		LEFT, RIGHT
	}

	private class DateActionListener implements View.OnClickListener {
		private Enum<?> action;

		public DateActionListener(Enum<?> action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance(Locale.CHINA);

			if (action == DATEACTION.LEFT) {
				if (minTimeMillis != null) {
					// The comparison works at format precision: with "yyyy-MM", any time in the
					// bound's month counts as equal, so the click reports REACHER_MINIMUM and
					// leaves the time unchanged. The test uses the value before stepping, so one
					// step may still land past the bound.
					if (Util.timeCompare(currentTimeMillis, minTimeMillis, format) <= 0) {
						if (null != onCurrentTimeListener) {
							onCurrentTimeListener.onError(STATUS.REACHER_MINIMUM);
						}
						return;
					}
				}
				c.setTimeInMillis(currentTimeMillis);
				switch (step) {
				case STEP_YEAR:
					c.add(Calendar.YEAR, -1);
					break;
				case STEP_MONTH:
					// Calendar clamps the day, so stepping back a month from 31 March gives the
					// last day of February.
					c.add(Calendar.MONTH, -1);
					break;
				case STEP_DAY:
					c.add(Calendar.DATE, -1);
					break;
				}
				currentTimeMillis = c.getTimeInMillis();
				Log.i(TAG, ">>>click on left--currentTime" + Util.dateFormat(currentTimeMillis, null));
			} else if (action == DATEACTION.RIGHT) {
				if (maxTimeMillis != null) {
					if (Util.timeCompare(currentTimeMillis, maxTimeMillis, format) >= 0) {
						if (null != onCurrentTimeListener) {
							onCurrentTimeListener.onError(STATUS.REACHER_MAXIMUM);
						}
						return;
					}
				}
				c.setTimeInMillis(currentTimeMillis);
				switch (step) {
				case STEP_YEAR:
					c.add(Calendar.YEAR, 1);
					break;
				case STEP_MONTH:
					// For example, 31 January plus one month gives 28 or 29 February.
					c.add(Calendar.MONTH, 1);
					break;
				case STEP_DAY:
					c.add(Calendar.DATE, 1);
					break;
				}
				currentTimeMillis = c.getTimeInMillis();
				Log.i(TAG, ">>>click on right--currentTime" + Util.dateFormat(currentTimeMillis, null));
			}
			// This runs even when step matched no case, so the label and the listener then see an
			// unchanged time.
			updateView();
			if (null != onCurrentTimeListener) {
				onCurrentTimeListener.onCurrentTime(currentTimeMillis);
			}
		}

	}

	public static class Util {
		/**
		 * Read once, when Util is first used, so CloudApplication must be able to resolve strings
		 * by then.
		 */
		private static final String defaultFormat = CloudApplication.convertString(R.string.format_data);

		private Util() {
		}

		public static String dateFormat(long millis, String format) {
			// Starts from the default pattern and switches to format only when format is
			// non-empty.
			SimpleDateFormat sdf = new SimpleDateFormat(defaultFormat, Locale.CHINA);
			if (!TextUtils.isEmpty(format)) {
				sdf.applyPattern(format);
			}
			return sdf.format(new Date(millis));
		}

		public static int timeCompare(long current, long minMillis, String format) {
			int retval = 0;
			SimpleDateFormat sdf = new SimpleDateFormat(defaultFormat, Locale.CHINA);
			if (!TextUtils.isEmpty(format)) {
				sdf.applyPattern(format);
			}
			try {
				// Both values are formatted and parsed back, which drops every field the pattern
				// does not show; with "yyyy", any two times in the same year compare as 0.
				Date currentDate = sdf.parse(dateFormat(current, format));
				Date date = sdf.parse(dateFormat(minMillis, format));
				retval = currentDate.compareTo(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return retval;
		}
	}
}
