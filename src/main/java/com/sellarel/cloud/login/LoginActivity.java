/*
 * One screen serves login, registration and password reset, and setMode switches between them by
 * toggling the code row, the links row, the nickname field, the password hint, the title and the
 * button text. The submit button runs AccountUtil checks in an order that depends on the mode. It
 * then logs in through an EventBus event, or runs a register or reset task whose callback returns
 * to login mode on success. Every error goes through showError as a dialog keyed by status code,
 * and back from register or reset returns to login mode instead of leaving.
 */
package com.sellarel.cloud.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sellarel.CloudApplicationPreference;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.task.RegisterByEmailTask;
import com.sellarel.cloud.base.task.RegisterByPhoneTask;
import com.sellarel.cloud.base.task.ResetPwdTask;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.errorcode.CloudStatusCodeProxy;
import com.sellarel.mcloud.kidney.R;

import de.greenrobot.event.EventBus;

/**
 * 登录、注册（手机或邮箱，带验证码）和重置密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final int MODE_LOGIN = 0;
	private static final int MODE_REGISTER = 1;
	private static final int MODE_RESET = 2;
	/**
	 * Indexed by the MODE_ constants, which therefore have to stay 0, 1 and 2.
	 */
	private static final int[] TITLES = {R.string.login_title, R.string.register_title, R.string.reset_title};

	private int mode;
	private EditText accountEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText nicknameEdit;
	private Button sendCodeBtn;
	private Button submitBtn;

	/**
	 * 登出后回到登录页，清掉之前的界面
	 */
	public static void callMeLogout(Context context) {
		// CLEAR_TASK removes the whole previous task and only takes effect together with NEW_TASK,
		// which also lets a non-activity context start the screen.
		context.startActivity(new Intent(context, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_login);
		accountEdit = (EditText) findViewById(R.id.ce_edit_account);
		codeEdit = (EditText) findViewById(R.id.edit_code);
		passwordEdit = (EditText) findViewById(R.id.ce_edit_password);
		nicknameEdit = (EditText) findViewById(R.id.ce_edit_nickname);
		sendCodeBtn = (Button) findViewById(R.id.button_send_code);
		submitBtn = (Button) findViewById(R.id.button_submit);
		// Prefills the account field with the last recorded login name.
		accountEdit.setText(CloudApplicationPreference.getInstance().getLastLoginRecord());
	}

	@Override
	protected void postInitUI() {
		sendCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		setMode(MODE_LOGIN);
		// Why the last session ended: the server kicked it off, or called its token invalid.
		if (AccountProxy.getPermission().isKickOffed()) {
			ErrorDialogUtil.showErrorDialog(this, CloudStatusCodeProxy.TYPE_LOGIN_AND_REGISTER, 10126, true);
		} else if (AccountProxy.getPermission().isTokenInvalid()) {
			ErrorDialogUtil.showErrorDialog(this, CloudStatusCodeProxy.TYPE_LOGIN_AND_REGISTER, 40001, true);
		}
	}

	private void setMode(int mode) {
		this.mode = mode;
		setTitle(TITLES[mode]);
		// The verification code row is needed only to register or reset, and the register and
		// forgot-password links only in login mode.
		findViewById(R.id.ll_code).setVisibility(mode == MODE_LOGIN ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_links).setVisibility(mode == MODE_LOGIN ? View.VISIBLE : View.GONE);
		nicknameEdit.setVisibility(mode == MODE_REGISTER ? View.VISIBLE : View.GONE);
		passwordEdit.setHint(mode == MODE_RESET ? R.string.login_new_password : R.string.login_password);
		submitBtn.setText(TITLES[mode]);
	}

	@Override
	public void onBackPressed() {
		if (mode == MODE_LOGIN) {
			super.onBackPressed();
		} else {
			setMode(MODE_LOGIN);
		}
	}

	@Override
	public void onClick(View v) {
		String name = accountEdit.getText().toString().trim();
		switch (v.getId()) {
			case R.id.tv_register:
				setMode(MODE_REGISTER);
				break;
			case R.id.tv_forget_password:
				setMode(MODE_RESET);
				break;
			case R.id.button_send_code:
				// 0 means the name passed the check; any other value is a status code shown in an
				// error dialog.
				int code = AccountUtil.checkAccountNameAvailable(name);
				if (code == 0) {
					doSendCodeTask(name);
				} else {
					showError(code);
				}
				break;
			case R.id.button_submit:
				String password = passwordEdit.getText().toString().trim();
				// Login checks only the account name; register and reset pass both the name and
				// the typed code to checkBindParamsStyle.
				code = mode == MODE_LOGIN ? AccountUtil.checkAccountNameAvailable(name)
						: AccountUtil.checkBindParamsStyle(name, codeEdit.getText().toString().trim());
				if (code == 0 && mode == MODE_REGISTER) {
					// Registration checks the nickname and passes the password twice, as the
					// password and as its own confirmation; login and reset only reject an empty
					// password.
					code = AccountUtil.checkRegisterPersonDetailAndPassword(nicknameEdit.getText().toString().trim(), null, null, password, password);
				} else if (code == 0 && TextUtils.isEmpty(password)) {
					code = CloudStatusCodeProxy.LocalCode.CODE_PASSWORD_EMPTY;
				}
				if (code != 0) {
					showError(code);
				} else if (mode == MODE_LOGIN) {
					doLogin(credential(name, password));
				} else if (mode == MODE_REGISTER) {
					doRegister(credential(name, password));
				} else {
					// Reset builds the same Account as login and register, and sends whatever
					// getPassword returns after setPasswordUnEncoded.
					doReset(name, credential(name, password).getPassword());
				}
				break;
		}
	}

	private Account credential(String name, String password) {
		Account account = new Account();
		// A name that passes the email check is stored as the email and any other name as the
		// phone; doRegister picks its task by the same split.
		if (AccountUtil.isEmailCorrect(name)) {
			account.setEmail(name);
		} else {
			account.setPhone(name);
		}
		account.setPasswordUnEncoded(password);
		// The typed code and nickname are set in every mode, even when their fields are hidden.
		account.setTag(codeEdit.getText().toString().trim());
		account.setNickname(nicknameEdit.getText().toString().trim());
		return account;
	}

	private void showError(int code) {
		ErrorDialogUtil.showErrorDialog(this, CloudStatusCodeProxy.TYPE_LOGIN_AND_REGISTER, code, true);
	}

	private void doSendCodeTask(final String name) {
		// Disabled at once so repeated taps cannot start a second request; it is enabled again on
		// failure or when the countdown ends.
		sendCodeBtn.setEnabled(false);
		TaskPool.doVerifyAccountTask(this, name, null, null, null, new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);
				if (result.getErrorCode() != 0) {
					sendCodeBtn.setEnabled(true);
					showError(result.getErrorCode());
					return;
				}
				ErrorDialogUtil.showErrorDialog(LoginActivity.this, CloudStatusCodeProxy.TYPE_LOGIN_AND_REGISTER, 10203, name);
				// 60 s before the code can be asked for again.
				new CountDownTimer(60000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Shows whole seconds left, for example 59500 ms / 1000 gives 59s.
						sendCodeBtn.setText(millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						sendCodeBtn.setEnabled(true);
						sendCodeBtn.setText(R.string.checkcode_reget);
					}
				}.start();
			}
		});
	}

	private void doLogin(Account credential) {
		// Login is handed to whatever handles the EventBus login event; its callback opens the
		// main screen and finishes this one on code 0.
		EventBus.getDefault().post(AccountProxy.EventLogin.obtainLoginEvent(credential, new ITaskCallback() {

			@Override
			public void onComplete(int code, Object data) {
				if (code == 0) {
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				} else {
					showError(code);
				}
			}
		}));
	}

	private void doRegister(Account account) {
		// An empty email means credential stored the name as a phone number.
		BaseTask task = TextUtils.isEmpty(account.getEmail()) ? new RegisterByPhoneTask(account) : new RegisterByEmailTask(account);
		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);
				if (result.getErrorCode() == 0) {
					ToastUtils.show(LoginActivity.this, R.string.register_success);
					// Returns to login mode without clearing the fields, so the new account can
					// sign in straight away.
					setMode(MODE_LOGIN);
				} else {
					showError(result.getErrorCode());
				}
			}
		});
		task.execute();
	}

	private void doReset(String name, String passwordNew) {
		// The code is read again from the field rather than from the Account built for this
		// request.
		ResetPwdTask task = new ResetPwdTask(name, codeEdit.getText().toString().trim(), passwordNew);
		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);
				if (result.getErrorCode() == 0) {
					// Success is reported through the error dialog helper with a settings status
					// code, and then login mode returns.
					ErrorDialogUtil.showErrorDialog(LoginActivity.this, CloudStatusCodeProxy.TYPE_SETTING, 13223, true);
					setMode(MODE_LOGIN);
				} else {
					showError(result.getErrorCode());
				}
			}
		});
		task.execute();
	}
}
