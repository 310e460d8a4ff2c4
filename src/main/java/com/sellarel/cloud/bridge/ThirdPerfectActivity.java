/*
 * Registration screen that completes a user's profile. It prefills nickname, birthday and gender
 * from the shared AuthorizedArgs and lets the user pick a birth date in a dialog. On Next it
 * validates the input, copies it back into the args and runs an EditAccountTask with an Account
 * built from them. The listener classes in this package write into the package-private fields
 * nextBtn, editBirthday and genderValue. Order matters: preLoadData fetches args before initUI
 * reads them, and postInitUI wires the listeners after the gender prefill. Cancelling is posted on
 * the EventBus, and an EventFinish event closes the screen.
 */
package com.sellarel.cloud.bridge;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.task.EditAccountTask;
import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.event.EventFinish;
import com.sellarel.cloud.bridge.event.ExceptionDataArgs;
import com.sellarel.cloud.bridge.exception.Code;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ThirdPerfectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Package-private so EditAccountHost can re-enable it once the task reports.
	 */
	Button nextBtn;
	private CleanableEditText editNickname;
	/**
	 * Written by BirthDateSubmitListener; tapping it opens the birth date dialog.
	 */
	TextView editBirthday;
	private RadioGroup genderGroup;
	/**
	 * Stays null until initUI finds a matching gender in args or the user checks a radio button;
	 * validation receives it as is.
	 */
	String genderValue = null;
	private EditText etPassword, etPasswordAgain;
	/**
	 * Key-value store from AuthorizedImpl, read to prefill the form and written back in
	 * prepareParams.
	 */
	private AuthorizedArgs args;

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		args = AuthorizedImpl.getInstance().getAuthorizedArgs();
		if (args == null) {
			finish();
		}
	}

	@Override
	protected void preInitUI() {
		// 自定义标题栏
		ActionBar mActionBar = this.getSupportActionBar();
		// The custom title view fills the bar and centers its content.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_image, null);

		TextView title = (TextView) mCustomView
				.findViewById(R.id.actionbar_title);
		title.setText(com.sellarel.mcloud.kidney.R.string.action_title_register_personinfo);

		ImageView back = (ImageView) mCustomView
				.findViewById(R.id.actionbar_left);
		back.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		back.setOnClickListener(this);

		mActionBar.setCustomView(mCustomView, layout);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		// Zeroes the Toolbar's content insets so the custom view starts at the edge; this relies
		// on the custom view's parent being a Toolbar.
		if (mActionBar.getCustomView() != null
				&& mActionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void initUI() {
		setContentView(com.sellarel.mcloud.kidney.R.layout.activity_bind_perfect_information);
		nextBtn = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.btn_next);
		editNickname = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_edit_nickname);
		editBirthday = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.edit_birthday);
		genderGroup = (RadioGroup) findViewById(com.sellarel.mcloud.kidney.R.id.radiogroup_gender);

		etPassword = (EditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_edit_password);
		etPasswordAgain = (EditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_edit_password_again);

		editBirthday.setText(args.get("birthday"));
		editNickname.setText(args.get("nickname"));
		// Gender is matched against two fixed literals; the one that setMale later treats as male
		// checks radio_male. Any other value leaves genderValue null and checks no button here.
		if (TextUtils.equals("\u7537", args.get("gender"))) {
			genderValue = "\u7537";
			genderGroup.check(com.sellarel.mcloud.kidney.R.id.radio_male);
		} else if (TextUtils.equals("\u5973",
				args.get("gender"))) {
			genderValue = "\u5973";
			genderGroup.check(com.sellarel.mcloud.kidney.R.id.radio_female);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so the isRegistered check prevents a
		// second registration; unregistering happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	protected void postInitUI() {
		// Attached after initUI's check() call, so the prefill does not pass through
		// GenderCheckedListener.
		genderGroup.setOnCheckedChangeListener(new GenderCheckedListener(this));
		nextBtn.setOnClickListener(this);
		editBirthday.setOnClickListener(this);
	}

	/**
	 * 
	 * 出生日期设定对话框
	 * 
	 * @param birthdayView
	 */

	@TargetApi(11)
	public void showBirthDayDialog(final TextView birthdayView) {
		// Seeds the dialog from the field's current text, using the fixed default when it is
		// empty; non-empty text is parsed with TimeUtils.DATE_FORMAT_DATE.
		final String birthday = birthdayView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (TextUtils.isEmpty(birthday)) {
			/** 默认以1960年01月01日作为初始时间进行显示 **/
			calendar.set(1960, 0, 1);
		} else {
			calendar.setTime(TimeUtils.getDate(birthday,
					TimeUtils.DATE_FORMAT_DATE));
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = this.getLayoutInflater().inflate(
				com.sellarel.mcloud.kidney.R.layout.datepick_content, null);
		final DatePicker picker = (DatePicker) view.findViewById(com.sellarel.mcloud.kidney.R.id.data);
		// Only when isNewAPI accepts HONEYCOMB is the picker seeded from calendar and bounded
		// between the 1900 minimum and the current moment; otherwise the picker keeps what the
		// layout gives it.
		if (CloudApplication.isNewAPI(Build.VERSION_CODES.HONEYCOMB)) {
			final long maxDate = System.currentTimeMillis();
			final long minDate = new GregorianCalendar(1900, Calendar.JANUARY,
					1).getTimeInMillis();
			picker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					new BirthDateChangedListener(this));
			picker.setMinDate(minDate);
			picker.setMaxDate(maxDate);
		}
		dialog.setView(view);
		dialog.setTitle(com.sellarel.mcloud.kidney.R.string.birthday_setting);

		// Submit copies the picker's value into editBirthday; cancel changes nothing.
		dialog.setPositiveButton(com.sellarel.mcloud.kidney.R.string.public_submit,
				new BirthDateSubmitListener(this, picker));
		dialog.setNegativeButton(com.sellarel.mcloud.kidney.R.string.public_cancle,
				new BirthDateCancelListener(this));

		dialog.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow only posts the cancel event; unlike the back key, it does not call finish
		// here.
		case R.id.actionbar_left:
			EventBus.getDefault().post(
					new ExceptionDataArgs(Code.CODE_CANCEL));
			break;
		case com.sellarel.mcloud.kidney.R.id.edit_birthday:
			showBirthDayDialog(editBirthday);
			break;
		case com.sellarel.mcloud.kidney.R.id.btn_next:
			// The first check covers only the trimmed nickname, the birthday text and genderValue.
			// A returned value of 0 moves on to doNextAction, and any other value is shown as an
			// error code.
			int gender = AccountUtil.checkRegisterPersonDetail(editNickname
					.getText().toString().trim(), editBirthday.getText()
					.toString(), genderValue);
			if (gender == 0) {
				doNextAction();
			} else {
				ErrorDialogUtil.showErrorDialog(this, 10, gender, true);
			}
			break;
		}
	}

	/**
	 * 预设参数。
	 */
	private void prepareParams() {
		// The nickname is stored untrimmed. The password is trimmed and stored under
		// unecode_password, which doNextAction reads back.
		args.put("nickname", editNickname.getText().toString());
		args.put("gender", genderValue);
		args.put("birthday", editBirthday.getText().toString());
		args.put("unecode_password", etPassword.getText().toString().trim());
	}

	private void doNextAction() {
		// Disabled first so repeated taps cannot start a second task; it is re-enabled below on
		// validation failure, or by EditAccountHost once the task reports.
		nextBtn.setClickable(false);
		prepareParams();

		// The second check adds the password and its repetition, using the values just written
		// into args.
		int errorCode = AccountUtil.checkRegisterPersonDetailAndPassword(
				args.get("nickname"), args.get("birthday"), args.get("gender"),
				etPassword.getText().toString().trim(), etPasswordAgain
						.getText().toString().trim());

		if (errorCode != 0) {
			ErrorDialogUtil.showErrorDialog(this, 10, errorCode, true);
			nextBtn.setClickable(true);
			return;
		}

		Account account = new Account();
		// access_token is read from args, which this class never writes, so it comes from whatever
		// filled args before this screen.
		account.setAccessToken(args.get("access_token"));
		// Uses the same yyyy-MM-dd layout that BirthDateSubmitListener writes; on a
		// ParseException, setBirthday is skipped and the rest of the account is still built.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			account.setBirthday(sdf.parse(args.get("birthday")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Any gender other than the male literal, including null, gives setMale(false).
		account.setMale(TextUtils.equals("\u7537",
				args.get("gender")));
		account.setPasswordUnEncoded(args.get("unecode_password"));
		account.setNickname(args.get("nickname"));

		EditAccountTask task = new EditAccountTask(account.getAccessToken(),
				null, account);
		// EditAccountHost either calls AuthorizedImpl on success or shows the error, and in both
		// cases it re-enables nextBtn.
		task.setTaskHost(new EditAccountHost(this));
		task.execute();
	}

	/**
	 * EventBus calls this on the main thread whenever an EventFinish is posted, closing the
	 * screen.
	 */
	public void onEventMainThread(EventFinish event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes first and then posts the cancel event, returning true so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			EventBus.getDefault().post(
					new ExceptionDataArgs(Code.CODE_CANCEL));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
