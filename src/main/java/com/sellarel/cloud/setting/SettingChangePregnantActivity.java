/*
 * Screen with a date picker for the due date. Saving writes the formatted date into the current
 * account and starts the update task, which closes the screen on success and puts the old date
 * back on failure.
 */
package com.sellarel.cloud.setting;

import android.view.View;
import android.widget.DatePicker;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.kidney.R;

import java.util.Locale;

/**
 * 怀孕模式设置：选择预产期（yyyy-MM-dd），存入账号资料。
 */
public class SettingChangePregnantActivity extends BasePermissionActivity implements View.OnClickListener {

	private DatePicker dpPrebornday;

	@Override
	protected void initUI() {
		super.initUI();
		setTitle(R.string.fhr_title);
		setContentView(R.layout.activity_setting_change_pregnant);
		dpPrebornday = (DatePicker) findViewById(R.id.dp_prebornday);
		findViewById(R.id.btn_prebornday_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Account account = AccountProxy.getInstance().getCurrentAccount();
		final String oldPrebornday = account.getPrebornday();
		// DatePicker months count from zero, hence the +1. The padded format writes month index 2
		// and day 5 as "-03-05".
		account.setPrebornday(String.format(Locale.CHINA, "%04d-%02d-%02d", dpPrebornday.getYear(), dpPrebornday.getMonth() + 1,
				dpPrebornday.getDayOfMonth()));
		TaskPool.doUpdateAccountTask(this, account, new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);
				if (result.getErrorCode() == 0) {
					finish();
				} else {
					// This screen edits the live account object directly rather than a clone, so a
					// failed update has to restore the previous value here.
					account.setPrebornday(oldPrebornday);
				}
			}
		});
	}
}
