/*
 * Shows a found contact's profile and lets the current account send a friend request to it. callMe
 * stores the ContactPerson in TemporaryData before starting the activity. preLoadData reads it
 * back, or reads it from the saved Bundle after recreation, then binds the views and renders them
 * once with fillView. postInitUI then calls queryUseProfile, which fetches account details by
 * phone, merges any non-null fields into the same mContactPerson and renders again. The add button
 * builds a new ContactPerson from those fields and hands it to the cache controller, whose
 * callback event picks the toast and decides whether the screen closes.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.CustomDialogProgressWithImage;
import com.sellarel.widget.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApplyFriendDetail extends BasePermissionActivity implements View.OnClickListener {
	/**
	 * Shared by both render passes and the add click; the profile response changes it in place, so
	 * the saved-state copy holds whatever had been merged by then.
	 */
	ContactPerson mContactPerson;
	private static final String KEY_CONTACT_PERSON = "key_contact_person";
	private ContactController controller;

	/**
	 * The person is passed through TemporaryData, not Intent extras, so preLoadData must find this
	 * key there or in a saved Bundle.
	 */
	public static void callMe(Context context, ContactPerson acp) {
		TemporaryData.save(KEY_CONTACT_PERSON, acp);
		Intent intent = new Intent(context, ActivityApplyFriendDetail.class);
		context.startActivity(intent);
	}

	private void initActionbar() {
		ActionBar actionbar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// With a non-null root, inflate attaches the layout to that new LinearLayout and returns
		// it, so actionbarView is the wrapper and findViewById searches inside it.
		View actionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, new LinearLayout(this));
		TextView title = (TextView) actionbarView.findViewById(R.id.actionbar_title);
		ImageButton cancel = (ImageButton) actionbarView.findViewById(R.id.actionbar_left);
		title.setText(com.sellarel.mcloud.kidney.R.string.add_contacts);
		cancel.setImageResource(R.drawable.public_ic_back);
		cancel.setOnClickListener(this);
		actionbar.setCustomView(actionbarView, layoutParams);
		actionbar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view's parent is cast to Toolbar, and its content insets are set to zero so
		// the custom view can span the full width.
		if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private TextView tvNickname, tvAge;
	private ImageView ivSexImg;
	private RoundedImageView rivAvatar;
	private Account account;
	private Button btnAdd;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key preLoadData checks in the Bundle, so a recreated activity can
		// restore the person when TemporaryData no longer has it.
		outState.putParcelable(KEY_CONTACT_PERSON, mContactPerson);
	}

	@Override
	protected void preLoadData(Bundle bundle) {
		super.preLoadData(bundle);
		// The content view must be set before the findViewById calls below.
		setContentView(com.sellarel.mcloud.kidney.R.layout.activity_contact_addcontactdetails);
		initActionbar();
		controller = ContactPersonModule.getInstance().getCacheController();

		account = AccountProxy.getInstance().getCurrentAccount();

		// TemporaryData takes priority, and the Bundle is used only when the key is absent there;
		// if neither has it, mContactPerson stays null and fillView draws nothing.
		if (TemporaryData.containsKey(KEY_CONTACT_PERSON)) {
			mContactPerson = (ContactPerson) TemporaryData.get(KEY_CONTACT_PERSON);
		} else {
			if (bundle != null && bundle.containsKey(KEY_CONTACT_PERSON))
				mContactPerson = (ContactPerson) bundle.get(KEY_CONTACT_PERSON);
		}

		rivAvatar = (RoundedImageView) findViewById(com.sellarel.mcloud.kidney.R.id.tv_group_member_icon);
		tvNickname = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.tv_group_member_nick);
		tvAge = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.tv_group_member_age);
		ivSexImg = (ImageView) findViewById(com.sellarel.mcloud.kidney.R.id.iv_sex_img);
		// The first render uses the data the caller passed in, before the network refresh in
		// postInitUI.
		fillView();
		btnAdd = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.add_friend);
		btnAdd.setOnClickListener(this);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		// Runs after preLoadData, so mContactPerson and the views already exist when the response
		// arrives.
		queryUseProfile();
	}

	private void queryUseProfile() {
		CustomDialogProgressWithImage dialog = new CustomDialogProgressWithImage(this, getString(com.sellarel.mcloud.kidney.R.string.conatct_task_run_searchcontact),
				getResources().getDrawable(com.sellarel.mcloud.kidney.R.drawable.set_ic_load));
		TaskPool.doGetAccountDetail(this, mContactPerson.getPhone(), null, dialog, new TaskHost() {

			@Override
			public void onPostExecute(int event, BaseResult result) {
				super.onPostExecute(event, result);
				// Only error code 0 is handled; any other code leaves the first render in place
				// and shows no message.
				switch (result.getErrorCode()) {
				case 0:
					NetworkClientResult r = (NetworkClientResult) result;
					JSONObject ob = r.getResponseResult();
					try {
						// Each field is copied only when its key is present and not JSON null, so
						// missing keys keep the caller's values.
						if (ob.has("username") && !ob.isNull("username")) {
							mContactPerson.setUsername(ob.getString("username"));
						}
						if (ob.has("phone") && !ob.isNull("phone")) {
							mContactPerson.setPhone(ob.getString("phone"));
						}
						if (ob.has("weight") && !ob.isNull("weight")) {
							mContactPerson.setWeight(ob.getString("weight"));
						}
						if (ob.has("birthday") && !ob.isNull("birthday")) {
							SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
							Date d = null;
							// On a ParseException only the stack trace is printed, and d is still
							// null when the age is calculated.
							try {
								d = inputFormat.parse(ob.getString("birthday"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// The age is the year gap from the birthday, cast to int.
							mContactPerson.setAge((int) TimeUtils.getGapYearByBirthday(d));
						}
						if (ob.has("nickname") && !ob.isNull("nickname")) {
							mContactPerson.setNickname(ob.getString("nickname"));
						}
						if (ob.has("email") && !ob.isNull("email")) {
							mContactPerson.setEmail(ob.getString("email"));
						}
						if (ob.has("location") && !ob.isNull("location")) {
							mContactPerson.setLocation(ob.getString("location"));
						}
						if (ob.has("imagefile") && !ob.isNull("imagefile")) {
							mContactPerson.setHeadPortraits(ob.getString("imagefile"));
						}
						if (ob.has("gender") && !ob.isNull("gender")) {
							// Gender becomes true only when the string equals this literal, and
							// any other non-null value gives false; fillView maps true to
							// gender_male and false to gender_female.
							mContactPerson.setGender(ob.getString("gender").equals("男"));
						}
						if (ob.has("tall") && !ob.isNull("tall")) {
							mContactPerson.setHeight(ob.getString("tall"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					fillView();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Does nothing while mContactPerson is null. Gender is tested for null before unboxing: null
	 * hides the sex icon.
	 */
	final void fillView() {
		if (mContactPerson != null) {
			tvNickname.setText(mContactPerson.getNickname());
			CloudImageLoader.getInstance().displayImage(mContactPerson.getDisplayHeadPortraits(), rivAvatar);
			// The concatenation passes text to setText instead of an int that would be read as a
			// resource id.
			tvAge.setText("" + mContactPerson.getAge());
			if (mContactPerson.getGender() == null) {
				ivSexImg.setVisibility(View.GONE);
			} else {
				ivSexImg.setVisibility(View.VISIBLE);
				ivSexImg.setBackgroundResource(mContactPerson.getGender() ? com.sellarel.mcloud.kidney.R.drawable.gender_male : com.sellarel.mcloud.kidney.R.drawable.gender_female);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.mcloud.kidney.R.id.add_friend:
			performAddContactClick();
			break;
		}
	}

	/**
	 * The request sends a new ContactPerson, not mContactPerson. The nickname becomes the remark,
	 * and the identifying field is the phone, falling back to the email.
	 */
	private void performAddContactClick() {
		if (mContactPerson != null) {
			ContactPerson cPerson = new ContactPerson();
			cPerson.setPhone(mContactPerson.getPhone());
			// For example, an empty phone and an email "a@b" leave cPerson's phone set to "a@b".
			if (TextUtils.isEmpty(mContactPerson.getPhone())) {
				cPerson.setPhone(mContactPerson.getEmail());
			}
			cPerson.setRemark(mContactPerson.getNickname());
			cPerson.setLocation(mContactPerson.getLocation());
			cPerson.setHeadPortraits(mContactPerson.getHeadPortraits());
			cPerson.setGender(mContactPerson.getGender());
			// Ties the new contact to the account read in preLoadData.
			cPerson.setBelongAccount(account);
			cPerson.setIDCard(mContactPerson.getIDCard());
			runAddContactEvent(cPerson);
		}
	}

	private void runAddContactEvent(final ContactPerson person) {
		// No request is made when the controller is null.
		if (controller != null) {
			controller.doAddItemsFromServer(this, person, null, true, new ITaskCallback() {

				@Override
				public void onComplete(int event, Object result) {
					// Event 0 means success with a ContactPerson result. An isActive of false, not
					// null, shows CONTACT_CODE_014; null or true shows CONTACT_CODE_013. Only this
					// case closes the screen.
					switch (event) {
					case 0:
						ContactPerson ct = (ContactPerson) result;
						if ((ct.isActive() != null && !ct.isActive())) {
							ToastUtils.show(ActivityApplyFriendDetail.this.getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_014));
						} else {
							ToastUtils.show(ActivityApplyFriendDetail.this.getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_013));
						}
						finish();
						break;
					// 41000 and 41002 each map to their own message and leave the screen open.
					case 41000:
						ToastUtils.show(ActivityApplyFriendDetail.this.getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_015));
						break;
					case 41002:
						ToastUtils.show(ActivityApplyFriendDetail.this.getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_016));
						break;
					default:
						// 这里要处理对应的异常，否则用户没有弹出提示。需要合理设计参数和静态常量
						ErrorDialogUtil.showErrorToast(ActivityApplyFriendDetail.this.getApplicationContext(), 16, event);
						break;
					}
				}
			});
		}
	}
}
