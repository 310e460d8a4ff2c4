/*
 * Fills a date question row whose value field opens a dialog on tap instead of taking typed input.
 * A birthday question gets setBirthday, limited from 1900-01-01 to now and started at the stored
 * date or a default. Any other key gets showDatePickDialog, limited to the next 279 days. Both
 * dialogs format the chosen date as year-month-day with zero padding. They then write it into the
 * QAHealth, into answer and into the visible field, and cache it through TemporaryData under
 * birthday or prebornaday.
 */
package com.sellarel.cloud.comp.cloudwebview.viewholder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.kidney.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *
 * 日期选择答题
 *
 */
public class QAHealthDatePickerViewholder extends AbsQAHealthViewHolder {

	private TextView tvProfileKey;
	TextView tvProfileValue;
	/**
	 * Shadows the context inherited from AbsQAHealthViewHolder; the dialogs use this one, passed
	 * in by the adapter, rather than the row view's own.
	 */
	private Context context;
	private View.OnClickListener listener;

	public QAHealthDatePickerViewholder(View rootView, Context context) {
		super(rootView);
		this.context = context;

	}

	@Override
	public void init(View rootView) {
		tvProfileKey = (TextView) rootView.findViewById(R.id.tv_profile_key);
		tvProfileValue = (TextView) rootView.findViewById(R.id.et_number);
	}

	@Override
	public void fillFromItem(Object obj) {
		super.fillFromItem(obj);
		qa = (QAHealth) obj;

		answer = qa.getProfileidValue();

		tvProfileKey.setText(TextUtils.isEmpty(qa.getTitle()) ? qa
				.getProfileidDescription() : qa.getTitle());
		// Not focusable, so the field can't be edited directly; its text changes only through the
		// dialogs.
		tvProfileValue.setFocusable(false);
		tvProfileValue.setText(answer);

		// The listener is built only on the first fill. qa and its profileidKey are read from the
		// field when the tap happens.
		if (listener == null) {
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (TextUtils.equals(qa.getProfileidKey(), "birthday")) {
						setBirthday(qa);
					} else {
						showDatePickDialog(qa);
					}

				}
			};
		}

		tvProfileValue.setOnClickListener(listener);
	}

	/**
	 * DatePickerDialog，可选范围为当前时间起之后的 279 天
	 */
	@SuppressLint("NewApi")
	public void showDatePickDialog(final QAHealth health) {
		final Calendar calendar = Calendar.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.datepick_content, null);
		final DatePicker picker = (DatePicker) view.findViewById(R.id.data);
		// The minimum sits one minute before now, so the picker's starting date, taken from the
		// current time, is not below it.
		final long min = System.currentTimeMillis() - 1000 * 60;
		// 1000L forces long math: a day is 86,400,000 ms and 279 days is 24,105,600,000 ms, which
		// would overflow int.
		long max = min + 1000L * 60 * 60 * 24 * 279;
		picker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {
					/*
					 * 在 API Level 11 以上，若选择的日期早于最小时间，则回到当前日期
					 */
					@Override
					public void onDateChanged(DatePicker datePicker, int year,
							int monthOfYear, int dayOfMonth) {
						// When isNewAPI(11) holds, the calendar view's time is compared with min;
						// a date before it resets the picker to today, passing this so the
						// listener stays attached.
						if (CloudApplication.isNewAPI(11)) {
							long time = datePicker.getCalendarView().getDate();
							if (time < min) {
								picker.init(TimeUtils.getCurrentYear(), TimeUtils
										.getCurrentMonth(), TimeUtils
										.getCurrentDay(), this);
							}
						}
					}
				});
		if (CloudApplication.isNewAPI(11)) {
			picker.setMinDate(min);
			picker.setMaxDate(max);
		}

		builder.setView(view);
		builder.setTitle(health.getProfileidDescription());

		builder.setPositiveButton(R.string.public_submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder dateTime = new StringBuilder();
						// DatePicker months are 0-based, so 1 is added; month index 2 with day 7
						// gives year-03-07.
						dateTime.append(picker.getYear())
								.append("-")
								.append(assemblyValue(picker.getMonth() + 1))
								.append("-")
								.append(assemblyValue(picker
										.getDayOfMonth()));
						// 保存QA
						health.setProfileidValue(dateTime.toString());
						answer = dateTime.toString();
						// 刷新UI
						tvProfileValue.setText(dateTime.toString());
						// 缓存数据
						saveInfo("prebornaday", dateTime.toString());
					}
				});

		builder.setNegativeButton(R.string.public_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		Dialog dialog = builder.create();
		// A tap outside doesn't dismiss the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 生日选择对话框，可选范围为 1900-01-01 至当前时间
	 */
	@SuppressLint("NewApi")
	public void setBirthday(final QAHealth health) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.datepick_content, null);
		final DatePicker picker = (DatePicker) view.findViewById(R.id.data);

		// GregorianCalendar months are 0-based, so (1900, 0, 1) is 1 January 1900, the earliest
		// selectable birthday.
		GregorianCalendar start = new GregorianCalendar(1900, 0, 1);
		final long minTime = start.getTimeInMillis();
		final long maxTime = System.currentTimeMillis();
		// Starts at the stored answer when it parses, otherwise at year 1960, month index 0, day
		// 1.
		int[] date = parseFromQa(1960, 0, 1, health.getProfileidValue());
		picker.init(date[0], date[1], date[2], new DatePicker.OnDateChangedListener() {
			/*
			 * 在 API Level 11 以上，若选择的日期早于最小时间，则回到当前日期
			 */
			@Override
			public void onDateChanged(@SuppressWarnings("unused") DatePicker datePicker,
					@SuppressWarnings("unused") int year,
					@SuppressWarnings("unused") int monthOfYear,
					@SuppressWarnings("unused") int dayOfMonth) {
				if (CloudApplication.isNewAPI(11)) {
					// Reads picker directly instead of the callback's arguments; a date before
					// 1900 resets the picker to today.
					long time = picker.getCalendarView().getDate();
					if (time < minTime) {
						picker.init(TimeUtils.getCurrentYear(), TimeUtils
								.getCurrentMonth(), TimeUtils.getCurrentDay(),
								this);
					}
				}
			}
		});
		if (CloudApplication.isNewAPI(11)) {
			picker.setMinDate(minTime);
			picker.setMaxDate(maxTime);
		}
		builder.setView(view);
		builder.setTitle(health.getProfileidDescription());

		builder.setPositiveButton(R.string.public_submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder dateTime = new StringBuilder();
						dateTime.append(picker.getYear())
								.append("-")
								.append(assemblyValue(picker.getMonth() + 1))
								.append("-")
								.append(assemblyValue(picker
										.getDayOfMonth()));
						health.setProfileidValue(dateTime.toString());
						answer = dateTime.toString();
						tvProfileValue.setText(dateTime.toString());
						// 生日
						saveInfo("birthday", dateTime.toString());

					}
				});

		builder.setNegativeButton(R.string.public_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * 缓存信息
	 */
	final void saveInfo(String key, String value) {
		// Null or empty keys and values are dropped, so nothing is cached for them.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
		TemporaryData.save(key, value);
	}

	/**
	 * 添加 0 (这个方法只能用在时间格式化的地方)
	 */
	@Deprecated
	final String assemblyValue(int num) {
		// Pads single-digit numbers for the date string: 7 gives 07 and 12 stays 12.
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/**
	 * Returns year, month index and day, starting from the defaults. Only a value that splits on -
	 * into exactly three parts changes them, and each part replaces its slot only when
	 * AccountUtil.isNum accepts it.
	 */
	private int[] parseFromQa(int year, int monthOfYear, int dayOfMonth, String time) {

		int[] array = new int[3];
		array[0] = year;
		array[1] = monthOfYear;
		array[2] = dayOfMonth;

		if (time != null && !time.equals("")) {
			// 设置初始日期
			String[] dates = time.split("-");
			if (dates != null && dates.length == 3) {
				for (int i = 0; i < dates.length; i++) {
					if (AccountUtil.isNum(dates[i])) {
						array[i] = Integer.valueOf(dates[i]);
						// The stored month is 1-based but DatePicker wants 0-based, so x-07-15
						// gives the default year, month index 6 and day 15.
						if (i == 1) {
							array[i]--;
						}
					}
				}
			}
		}
		return array;
	}
}
