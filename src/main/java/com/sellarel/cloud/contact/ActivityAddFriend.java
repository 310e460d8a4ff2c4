/*
 * Adds a contact by phone, email or ID-card number, typed in or filled from a Bluetooth ID-card
 * reader. onStart opens the reader with the last saved address, and onStop closes it along with
 * any Bluetooth helper. mHandler receives the reader and Bluetooth messages; after a successful
 * read it puts the card number in the search box and keeps the name and portrait in fields.
 * Searches go through performAddContactClick, which validates the text and calls
 * runAddContactEvent. Online, a remote account lookup either opens the detail screen or offers to
 * create the person; offline, the cached contacts are checked before the create screen opens.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.PreferencesUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.idcard.IDInfo;
import com.sellarel.mcloud.background.util.IDCReader;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomDialogProgressWithImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Bar为联系人的搜索框，实现在线的功能，因此跳转至新朋友详情界面。
 */
public class ActivityAddFriend extends BasePermissionActivity implements
		View.OnClickListener {

	/**
	 * Static entry point that starts this screen from any context with no extras.
	 */
	public static void callMe(Context context) {
		Intent intent = new Intent(context, ActivityAddFriend.class);
		context.startActivity(intent);
	}

	/**
	 * Replaces the action bar content with an inflated layout holding the title and a back button,
	 * whose clicks reach onClick as actionbar_left.
	 */
	private void initActionbar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View cusView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView bar_title = (TextView) cusView
				.findViewById(R.id.actionbar_title);
		ImageButton bar_left = (ImageButton) cusView
				.findViewById(R.id.actionbar_left);
		bar_title.setText(getString(com.sellarel.mcloud.kidney.R.string.contact_title_add));
		bar_left.setImageResource(R.drawable.public_ic_back);
		bar_left.setOnClickListener(this);
		actionBar.setCustomView(cusView, layoutParams);
		actionBar
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar
				.setDisplayShowCustomEnabled(true);
		// When the custom view sits in a Toolbar, its content insets are set to zero so the view
		// fills the bar edge to edge; the cast assumes that parent type.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	/** 联系人控制器 **/
	private ContactController controller;

	/** 当前账户 **/
	private Account account;

	/** 导航栏下方 组合输入框(包含一个物理输入框以及一个搜索按钮) **/
	CleanableEditText cet_search_phone;

	/** 发现队友按钮 **/
	LinearLayout llFindContacts;

	/** 手动创建账号 **/
	LinearLayout llFaceCreateAccount;

	/** 搜索按钮 **/
	ImageView ivSearch;

	/** 身份证读卡器 **/
	IDCReader mIDCardReader;

	/** 蓝牙连接 **/
	Bluetooth2Helper mBonder;

	/** 身份证读卡器的MAC地址 **/
	String mDefaultAddr = null;
	/** 剩余重试读卡器连接的次数 **/
	int mTimes;
	/** 读取到的身份证信息 **/
	IDInfo mIDInfo;
	/** 身份证上的中文名，默认为空字符串 **/
	String nickName = "";

	String avatar; // 身份证上标记的头像

	/**
	 * The card reader and the Bluetooth helper both post to this handler, so all their results
	 * arrive here. Messages are dropped once the activity is finishing or inactive, or after
	 * onStop has cleared mIDCardReader.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!ActivityAddFriend.this.isFinishing()
					&& isActive
					&& mIDCardReader != null) {
				switch (msg.what) {
				case 1:
					/* 读卡器连接结果 */
					if (msg.arg1 == 0) {
						// On arg1 0 the reader address is saved for the next start, and a card
						// read begins at once.
						onIdcardConnected((String) msg.obj);
						mIDCardReader.read();
					} else if (msg.arg1 == -2) {
						// On arg1 -2 any earlier helper is released before a fresh one is created
						// and told to search for ID-card devices; its results come back through
						// this same handler.
						if (mBonder != null) {
							mBonder.uninit(ActivityAddFriend.this);
						}
						mBonder = new Bluetooth2Helper(mHandler);
						mBonder.init(ActivityAddFriend.this);
						mBonder.search(DeviceType.ID_CARD,null);
					} else if (msg.arg1 == -3) {
						// On arg1 -3 the counter is tested before it is decremented. Starting from
						// 3, the test passes at 3, 2, 1 and 0, so four reconnects to mDefaultAddr
						// are tried and the fifth failure returns.
						Log.v(ActivityCreateFriend.class.getSimpleName(),
								(String) msg.obj);
						/* 连接失败，需要重试 */
						if (mTimes-- < 0) {
							return;
						}
						mIDCardReader.connect(mDefaultAddr);
					}
					break;

				case 16385:
					/* 发现身份证读卡器，即可连接 */
					mIDCardReader.connect(null);
					// A reader found by the Bluetooth search is connected with a null address
					// rather than the saved one.
					break;
				case 2:
					/* 读取到身份证下的信息 */
					if (msg.arg1 == 0) {
						/* 读取成功了 */
						mIDInfo = (IDInfo) msg.obj;
						// The card number goes into the search box and the name into its tag. The
						// offline path sends that tag as the nickname extra, while nickName and
						// avatar feed the not-found dialog.
						cet_search_phone.setText(mIDInfo.id);
						cet_search_phone.setTag(mIDInfo.name);
						nickName = mIDInfo.name;
						avatar = mIDInfo.headPortrait;
						Log.d(this.getClass().getSimpleName(), "nickname:"
								+ nickName);
					}
					else {
						// Both known error codes and any other failure still fall through to a new
						// read, so reading restarts after every failed attempt.
						switch (msg.arg1) {
						case -5:
							ToastUtils
									.show(getApplicationContext(),	ActivityAddFriend.this.getString(com.sellarel.mcloud.kidney.R.string.china_card));
							break;
						case -99:
							ToastUtils
									.show(getApplicationContext(),ActivityAddFriend.this.getString(com.sellarel.mcloud.kidney.R.string.red_china_card));
							break;
						default:
							break;
						}
						/* 读取失败，继续读取 */
						mIDCardReader.read();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * 开启身份证阅读器
	 */
	private void openIdcard() {
		// Each start builds a new reader bound to mHandler. The address under "CVR-SCANNER" is
		// null when none has been saved; onIdcardConnected writes it.
		mIDCardReader = new IDCReader(getApplicationContext(), mHandler);
		/* 使用上次保存的读卡器的Addr */
		mDefaultAddr = PreferencesUtils.getString(this, "CVR-SCANNER", null);
		mIDCardReader.connect(mDefaultAddr);
		// Gives the -3 branch of mHandler its retry budget.
		mTimes = 3;
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// The controller's cache is scanned for duplicates in runAddContactEvent, and account
		// becomes the owner of each ContactPerson that performAddContactClick builds.
		controller = ContactPersonModule.getInstance()
				.getCacheController();
		account = AccountProxy.getInstance().getCurrentAccount();
	}

	@Override
	protected void initUI() {
		super.initUI();
		initActionbar();
		setContentView(com.sellarel.mcloud.kidney.R.layout.activity_add_friend);
		cet_search_phone = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.cet_search_phone);
		llFindContacts = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.ll_find_contacts);
		llFaceCreateAccount = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.ll_face_create_account);
		ivSearch = (ImageView) findViewById(com.sellarel.mcloud.kidney.R.id.iv_search);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();

		llFindContacts.setOnClickListener(this);
		llFaceCreateAccount.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		// On the IME Go action the text is passed through AccountUtil.obtainAutoFilledIDCard,
		// written back and submitted untrimmed. Returning false also leaves the action to default
		// handling.
		cet_search_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					String result = AccountUtil
							.obtainAutoFilledIDCard(cet_search_phone.getText()
									.toString());
					cet_search_phone.setText(result);

					performAddContactClick(result);

					break;
				}
				return false;
			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// These rows and hints are shown again every time the screen starts, and then the reader
		// opens, pairing with onStop, which closes it.
		findViewById(com.sellarel.mcloud.kidney.R.id.ll_find_contacts).setVisibility(View.VISIBLE);
		findViewById(com.sellarel.mcloud.kidney.R.id.ll_face_create_account).setVisibility(View.VISIBLE);
		findViewById(R.id.divide).setVisibility(View.VISIBLE);

		((TextView) findViewById(com.sellarel.subscribe.R.id.tv_hint))
				.setHint(com.sellarel.mcloud.kidney.R.string.contact_add_phone_input_please);
		((TextView) findViewById(com.sellarel.mcloud.kidney.R.id.cet_search_phone))
				.setHint(com.sellarel.mcloud.kidney.R.string.contact_add_phone_hint);
		openIdcard();
	}

	@Override
	protected void onStop() {

		// Disconnecting and nulling the reader makes mHandler's guard drop late messages; the
		// Bluetooth helper is released the same way.
		if (mIDCardReader != null) {
			mIDCardReader.disconnect();
			mIDCardReader = null;
		}

		if (mBonder != null) {
			mBonder.uninit(this);
			mBonder = null;
		}

		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// The back button ends the screen and the search icon submits the trimmed text. The other
		// two rows open the phone-friend list or the create screen with no prefilled data.
		switch (view.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.mcloud.kidney.R.id.iv_search:
			performAddContactClick(cet_search_phone.getText().toString()
					.trim());
			break;

		case com.sellarel.mcloud.kidney.R.id.ll_find_contacts:
			ActivityListPhoneFriendState.callMe(ActivityAddFriend.this);
			break;
		case com.sellarel.mcloud.kidney.R.id.ll_face_create_account:
			ActivityCreateFriend.callMe(this, null, null);
			break;

		}

	}

	/**
	 * 执行“添加”按钮的点击事件
	 */
	final void performAddContactClick(String phone) {
		// Network is checked first; when offline, only a toast is shown and nothing is validated.
		if (!NetUtil.isConnect(this)) {
			ToastUtils.show(this,
					getString(com.sellarel.mcloud.kidney.R.string.error_net_unreachable));
			return;
		}

		// Text is accepted as a phone number, an email, or an ID card for which IDCardValidate
		// returns 0. It is stored as the phone of a new ContactPerson owned by the current
		// account.
		if (AccountUtil.isPhoneCorrect(phone) || AccountUtil.isEmailCorrect(phone)
				|| AccountUtil.IDCardValidate(phone) == 0) {
			ContactPerson cperson = new ContactPerson();
			cperson.setPhone(phone);
			cperson.setBelongAccount(account);
			runAddContactEvent(cperson);
		} else {
			ToastUtils.show(this,
					getString(com.sellarel.mcloud.kidney.R.string.errr_phoneoremail));
		}
	}

	/**
	 * 显示个人未被注册时的对话框
	 * 
	 * @throws Exception
	 */
	final void showFindFailedDialog(final String phone) throws Exception {

		// The neutral button opens the create screen with the searched text plus nickName and
		// avatar from the last card read. With no read, these are "" and null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(com.sellarel.mcloud.kidney.R.string.conatct_task_response_failed_title));
		builder.setMessage(getString(com.sellarel.mcloud.kidney.R.string.conatct_task_response_failed_content));
		builder.setNeutralButton(getString(com.sellarel.mcloud.kidney.R.string.contact_action_create),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCreateFriend.callMe(ActivityAddFriend.this,
								phone, nickName, avatar);
					}
				});
		builder.setNegativeButton(getString(com.sellarel.mcloud.kidney.R.string.action_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	private void runAddContactEvent(final ContactPerson person) {

		final String phone = person.getPhone();
		Context ctx = getApplicationContext();
		// Network is tested again here; online, the lookup runs through TaskPool with a progress
		// dialog passed in.
		if (NetUtil.isConnect(ctx)) {

			final CustomDialogProgressWithImage cpdiadlog = new CustomDialogProgressWithImage(
					this,
					getString(com.sellarel.mcloud.kidney.R.string.conatct_task_run_searchcontact),
					getResources().getDrawable(com.sellarel.mcloud.kidney.R.drawable.set_ic_load));

			TaskPool.doGetAccountDetail(this, phone, null, cpdiadlog,
					new TaskHost() {

						@Override
						public void onPostExecute(int taskType, BaseResult result) {
							super.onPostExecute(taskType, result);

							// Only error codes 0 and 41800 are handled; any other code gets only
							// super.onPostExecute.
							switch (result.getErrorCode()) {
							case 0:

								/* 请求远程数据，处理完毕，获得返回结果 */
								ContactPerson hitPerson = new ContactPerson();
								// Each field is copied only when present and not JSON null, so
								// missing fields keep hitPerson's defaults. A JSONException stops
								// the remaining copies, but the detail screen still opens with
								// whatever was set.
								JSONObject temp = ((NetworkClientResult) result)
										.getResponseResult();

								try {

									if (temp.has("username") && !temp.isNull("username")) {
										hitPerson.setUsername(temp
												.getString("username"));
									}
									if (temp.has("phone") && !temp.isNull("phone")) {
										hitPerson.setPhone(temp
												.getString("phone"));
									}
									if (temp.has("weight") && !temp.isNull("weight")) {
										hitPerson.setWeight(temp
												.getString("weight"));
									}
									if (temp.has("idcode") && !temp.isNull("idcode")) {
										hitPerson.setIDCard(temp
												.getString("idcode"));
									}
									// Birthday is parsed as yyyy-MM-dd, for example "1980-05-01",
									// and turned into whole years by TimeUtils. A ParseException
									// is only printed, leaving date null for that call.
									if (temp.has("birthday") && !temp.isNull("birthday")) {
										SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
												"yyyy-MM-dd");
										Date date = null;
										try {
											date = simpleDateFormat
													.parse(temp.getString("birthday"));
										} catch (ParseException e) {
											e.printStackTrace();
										}

										hitPerson
												.setAge((int) TimeUtils
														.getGapYearByBirthday(date));
									}
									if (temp.has("nickname") && !temp.isNull("nickname")) {
										hitPerson.setNickname(temp
												.getString("nickname"));
									}
									if (temp.has("email") && !temp.isNull("email")) {
										hitPerson.setEmail(temp
												.getString("email"));
									}
									if (temp.has("location") && !temp.isNull("location")) {
										hitPerson.setLocation(temp
												.getString("location"));
									}
									if (temp.has("imagefile") && !temp.isNull("imagefile")) {
										hitPerson.setHeadPortraits(temp
												.getString("imagefile"));
									}
									// Gender becomes true only when the string equals "男"; any
									// other value gives false.
									if (temp.has("gender") && !temp.isNull("gender")) {
										hitPerson.setGender(temp
												.getString("gender")
												.equals("男"));
									}
									if (temp.has("tall") && !temp.isNull("tall")) {
										hitPerson.setHeight(temp
												.getString("tall"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

								/* 跳转至详情 */
								ActivityApplyFriendDetail.callMe(
										ActivityAddFriend.this, hitPerson);
								break;

							case 41800:

								/* 未找到该用户，弹出一个对话框，提示用户即刻创建一个 */
								if (AccountUtil.isEmailCorrect(phone)) {
									ToastUtils
											.show(getApplicationContext(),
													getString(com.sellarel.mcloud.kidney.R.string.not_register_email));
									return;
								}

								try {
									showFindFailedDialog(phone);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;

							}

						}

					});
			
		} else if (!TextUtils.isEmpty(phone)) {

			/* 离线状态 不能用邮箱 */
			if (!AccountUtil.isPhoneCorrect(phone)
					&& !AccountUtil.isEmailCorrect(phone)) {
				// Offline, text that is neither a phone number nor an email is refused here and an
				// email is refused next, so only phone numbers reach the duplicate check.
				ToastUtils
						.show(getApplicationContext(),
								getString(com.sellarel.mcloud.kidney.R.string.errr_phoneoremail));
			}

			else if (AccountUtil.isEmailCorrect(phone)
					&& !NetUtil.isConnect(getApplicationContext()))
				ToastUtils
						.show(getApplicationContext(),
								getString(com.sellarel.mcloud.kidney.R.string.offline_not_email));

			else {

				// 判断已添加列表里是否有该手机号
				List<ContactPerson> cplist = controller
						.getCache().snapshot();
				// Linear scan over a snapshot of cached contacts, comparing phones with the
				// null-safe TextUtils.equals; the first match wins.
				ContactPerson exsit = null;
				for (ContactPerson cp : cplist) {
					if (TextUtils.equals(cp.getPhone(), phone)) {
						exsit = cp;
						break;
					}
				}
				// A duplicate gets a toast with the number formatted in. Otherwise the create
				// screen opens with the phone, card-name tag and avatar, and this screen finishes
				// so back does not return to it.
				if (exsit != null) {
					ToastUtils.show(getApplicationContext(),
							String.format(getString(com.sellarel.mcloud.kidney.R.string.agin_phone), phone));
				} else {
					/* 跳转至新创建好友界面 */
					Intent intent = new Intent(this, ActivityCreateFriend.class);
					intent.putExtra("phone", phone);
					intent.putExtra("nickname", (String) cet_search_phone.getTag());
					intent.putExtra("avatar", avatar);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Called from mHandler on a successful connect; the saved address is what openIdcard reads on
	 * the next start.
	 */
	final void onIdcardConnected(String addr){
		PreferencesUtils.putString(this, "CVR-SCANNER", addr);
		Log.v(this.getClass().getSimpleName(), "身份证读卡器连接：" + addr + "成功!");
	}
}
