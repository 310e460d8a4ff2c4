/*
 * Binds a PhoneContact row whose state picks the action button's label, colour and enabled flag,
 * and the first phone number shown. A click reads the state again: unregistered goes to
 * selectPhone2Create, which either asks which number to use or opens ActivityCreateFriend
 * directly. Registered goes to apply, which fetches the account for the first registered number
 * through TaskPool, copies the JSON reply into a ContactPerson and opens
 * ActivityApplyFriendDetail. Friend and other states do nothing on click.
 */
package com.sellarel.cloud.contact.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.ActivityApplyFriendDetail;
import com.sellarel.cloud.contact.ActivityCreateFriend;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.subscribe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHolderListPhoneFriendState extends BaseViewHolder {

	private TextView tvName;
	private TextView tvMessage;
	private TextView btn_operation;
	private View rootView;
	Context context;

	public ViewHolderListPhoneFriendState(View view) {
		super(view);
		this.rootView = view;
		context = this.rootView.getContext();
	}

	@Override
	public void init(View view) {
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvMessage = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_message);
		btn_operation = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_operation);
	}

	/**
	 * 按联系人状态设置操作按钮，并显示该状态下的第一个号码
	 * <p>
	 * 0：可创建；1：可添加；2：已添加，按钮不可点击；其他：隐藏按钮
	 * 
	 * @param item
	 */
	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		final PhoneContact contact = (PhoneContact) item;

		tvName.setText(contact.getDisplayName());
		// The builder stays empty when the state's number list is null or empty, so tvMessage is
		// cleared rather than keeping the text of a recycled row.
		StringBuilder messageBuilder = new StringBuilder();
		switch (contact.getState()) {
		case PhoneContact.STATE_UNREGITER:
			btn_operation.setVisibility(View.VISIBLE);
			btn_operation.setEnabled(true);
			btn_operation.setTextColor(context.getResources().getColor(com.sellarel.mcloud.kidney.R.color.font_measure_title_lightblue));
			btn_operation.setText(context.getString(com.sellarel.mcloud.kidney.R.string.contact_action_create_short));
			List<String> unregisteredPhones = contact.getCollectByState(PhoneContact.STATE_UNREGITER);
			if (unregisteredPhones != null && unregisteredPhones.size() > 0) {
				messageBuilder.append(unregisteredPhones.get(0));
			}
			tvMessage.setText(messageBuilder.toString());
			break;
		case PhoneContact.STATE_REGITER:
			btn_operation.setVisibility(View.VISIBLE);
			btn_operation.setEnabled(true);
			btn_operation.setTextColor(context.getResources().getColor(com.sellarel.mcloud.kidney.R.color.font_measure_title_lightblue));
			btn_operation.setText(context.getString(com.sellarel.mcloud.kidney.R.string.contact_action_add_short));
			List<String> registeredPhones = contact.getCollectByState(PhoneContact.STATE_REGITER);
			if (registeredPhones != null && registeredPhones.size() > 0) {
				messageBuilder.append(registeredPhones.get(0));
			}
			tvMessage.setText(messageBuilder.toString());
			break;
		case PhoneContact.STATE_FRIEND:
			btn_operation.setVisibility(View.VISIBLE);
			btn_operation.setText(context.getString(com.sellarel.mcloud.kidney.R.string.contact_action_added_short));
			// Disabled so the button gives no clicks; the click switch below also has no case for
			// STATE_FRIEND.
			btn_operation.setEnabled(false);
			btn_operation.setTextColor(context.getResources().getColor(com.sellarel.mcloud.kidney.R.color.font_measure_title_lightgray));
			List<String> friendPhones = contact.getCollectByState(PhoneContact.STATE_FRIEND);
			if (friendPhones != null && friendPhones.size() > 0) {
				messageBuilder.append(friendPhones.get(0));
			}
			tvMessage.setText(messageBuilder.toString());
			break;
		default:
			// For any other state the button is removed from layout, and the shown number comes
			// from the STATE_UNINITED list whatever the actual state value is.
			btn_operation.setVisibility(View.GONE);
			List<String> uninitedPhones = contact.getCollectByState(PhoneContact.STATE_UNINITED);
			if (uninitedPhones != null && uninitedPhones.size() > 0) {
				messageBuilder.append(uninitedPhones.get(0));
			}
			tvMessage.setText(messageBuilder.toString());
			break;
		}

		// The listener is set in every case, including when the button is gone or disabled; only
		// the state checked inside decides the action.
		btn_operation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// State is read at click time, not at bind time; STATE_FRIEND and all other values
				// fall through without any action.
				switch (contact.getState()) {
				case PhoneContact.STATE_UNREGITER:
					selectPhone2Create(contact);
					break;
				case PhoneContact.STATE_REGITER:
					List<String> registeredPhones = contact.getCollectByState(PhoneContact.STATE_REGITER);
					if (registeredPhones != null && registeredPhones.size() > 0) {
						apply(registeredPhones.get(0));
					}
					break;
				}
			}
		});
	}

	/**
	 * 选择电话号码创建
	 * 
	 * @param contact
	 */
	final void selectPhone2Create(final PhoneContact contact) {
		// Assumes the unregistered list is non-null and has at least one number. With two numbers
		// a chooser dialog lists both; with exactly one, that number is used directly.
		List<String> phones = contact.getCollectByState(PhoneContact.STATE_UNREGITER);
		if (phones.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(String.format(context.getString(com.sellarel.mcloud.kidney.R.string.invite_number), contact.getDisplayName()));

			// setItems needs an array, and the dialog's which index maps straight into this copy,
			// so the picked entry is the number sent to ActivityCreateFriend.
			final String[] phoneItems = new String[phones.size()];
			phones.toArray(phoneItems);
			builder.setItems(phoneItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String phone = phoneItems[which];
					ActivityCreateFriend.callMe(context,phone, contact.getDisplayName());
					dialog.dismiss();
				}
			});
			// A null listener on the negative button just lets the dialog close without starting
			// anything.
			builder.setNegativeButton(
					context.getResources().getString(com.sellarel.profile.R.string.action_cancel),
					null);
			builder.show();
		} else {
			ActivityCreateFriend.callMe(context,phones.get(0), contact.getDisplayName());
		}
	}
	final void apply(String phone) {
		// Looks up the account for the given number with a progress dialog showing the ongoing
		// text; the result arrives in onPostExecute below.
		TaskPool.doGetAccountDetail(context, phone,
				null, new CustomDialogProgress(context, context.getString(com.sellarel.mcloud.kidney.R.string.ongoing)),
				new TaskHost() {

					@Override
					public void onPostExecute(int taskID, BaseResult result) {
						super.onPostExecute(taskID, result);
						// Only error code 0 is handled; any other code ends here with nothing
						// opened.
						switch (result.getErrorCode()) {
						case 0:
							ContactPerson person = new ContactPerson();
							// The result is cast to NetworkClientResult to read the JSON body of
							// the reply.
							JSONObject responseResult = ((NetworkClientResult) result).getResponseResult();
							try {
								// Each field is copied only when its key is present and not JSON
								// null; missing fields keep the ContactPerson defaults.
								if (responseResult.has("username")
										&& !responseResult.isNull("username")) {
									person.setUsername(responseResult
											.getString("username"));
								}
								if (responseResult.has("phone")
										&& !responseResult.isNull("phone")) {
									person.setPhone(responseResult
											.getString("phone"));
								}
								if (responseResult.has("weight")
										&& !responseResult.isNull("weight")) {
									person.setWeight(responseResult
											.getString("weight"));
								}
								if (responseResult.has("birthday")
										&& !responseResult.isNull("birthday")) {
									// Birthday must look like 1990-05-20. On a ParseException the
									// trace is printed and birthdate stays null when passed to
									// getGapYearByBirthday.
									SimpleDateFormat sim = new SimpleDateFormat(
											"yyyy-MM-dd");
									Date birthdate = null;
									try {
										birthdate = sim.parse(responseResult
												.getString("birthday"));
									} catch (ParseException e) {
										e.printStackTrace();
									}

									// The gap in years is narrowed to int before being stored as
									// the age.
									int age = (int) TimeUtils
											.getGapYearByBirthday(birthdate);
									person.setAge(age);
								}
								if (responseResult.has("nickname")
										&& !responseResult.isNull("nickname")) {
									person.setNickname(responseResult
											.getString("nickname"));
								}
								if (responseResult.has("email")
										&& !responseResult.isNull("email")) {
									person.setEmail(responseResult
											.getString("email"));
								}
								if (responseResult.has("location")
										&& !responseResult.isNull("location")) {
									person.setLocation(responseResult
											.getString("location"));
								}
								if (responseResult.has("imagefile")
										&& !responseResult.isNull("imagefile")) {
									person.setHeadPortraits(responseResult
											.getString("imagefile"));
								}
								if (responseResult.has("gender")
										&& !responseResult.isNull("gender")) {
									// Only the exact string 男 sets gender true; every other value,
									// including an empty string, sets false.
									if (responseResult.getString("gender")
											.equals("男")) {
										person.setGender(true);
									} else
										person.setGender(false);
								}
								// The reply's tall key is stored as the person's height.
								if (responseResult.has("tall")
										&& !responseResult.isNull("tall")) {
									person.setHeight(responseResult
											.getString("tall"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							ActivityApplyFriendDetail.callMe(context, person);
							break;
						}
					}
				});
	}
}
