/*
 * Requests one of three named permissions from a contact, optionally confirmed with a code. callMe
 * stores the permission type and the ContactPerson in TemporaryData. preLoadData reads them from
 * there on a fresh start, or from the saved Bundle after recreation, and finishes when no person
 * is found. postInitUI sends a first request with whatever is in the code field, and the confirm
 * button resends with the typed code; a "finished" result broadcasts a detail refresh and closes,
 * while "pending" shows a toast. While registered with PropertyCenter, a push of type
 * perm_response with a non-empty response also closes the screen.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.defender.CloudPush;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.CleanableEditText;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ActivityApplyFriendPermission extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {

	ContactPerson person;

	private CleanableEditText cetCode;
	private Button btnConfirm;
	public static final String KEY_TYPE_PERM = "type_perm";
	private String perm;

	/**
	 * args[0] must be the permission type string and args[1] the ContactPerson; preLoadData casts
	 * them back from these same keys.
	 */
	public static void callMe(Context context, Object... args) {
		if (args != null) {
			TemporaryData.save(KEY_TYPE_PERM, args[0]);
			TemporaryData.save(ContactPerson.class.getName(), args[1]);
		}
		Intent intent = new Intent(context, ActivityApplyFriendPermission.class);
		context.startActivity(intent);
	}

	/**
	 * Maps the three permission keys to title strings; any other value, including null, returns
	 * null, which initActionbar then sets as the title.
	 */
	private String getPermDescription(final String perm) {
		if (TextUtils.equals(perm, "allowtest")) {
			return getString(R.string.other_test_permissions);
		} else if (TextUtils.equals(perm, "allowview")) {
			return getString(R.string.other_data_permissions);
		} else if (TextUtils.equals(perm, "allowedit")) {
			return getString(R.string.other_modify_permissions);
		} else {
			return null;
		}
	}

	@SuppressLint("InlinedApi")
	private void initActionbar() {
		ActionBar actionbar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		ImageButton ifEnabled = (ImageButton) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ifEnabled.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		ifEnabled.setOnClickListener(ActivityApplyFriendPermission.this);
		// The title depends on perm having been read in preLoadData.
		title.setText(getPermDescription(perm));
		actionbar.setCustomView(actionbarView, layoutParams);
		actionbar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void preLoadData(Bundle bundle) {
		super.preLoadData(bundle);
		// A null bundle means a fresh launch, so values come from TemporaryData; otherwise only
		// the saved state is read.
		if (bundle == null) {
			if (TemporaryData.containsKey(ContactPerson.class.getName())) {
				person = (ContactPerson) TemporaryData.get(ContactPerson.class.getName());
			}

			if (TemporaryData.containsKey(KEY_TYPE_PERM)) {
				perm = (String) TemporaryData.get(KEY_TYPE_PERM);
			}
		} else {
			person = bundle.getParcelable(ContactPerson.class.getName());
			perm = bundle.getString(KEY_TYPE_PERM);

		}

		// With no person there is nothing to request for, so the activity closes.
		if (person == null) {
			finish();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(ContactPerson.class.getName(), person);
		// Keys match the ones preLoadData reads from the Bundle.
		outState.putString(KEY_TYPE_PERM, perm);
	}

	@Override
	protected void preInitUI() {
		super.preInitUI();
		initActionbar();
		// initActionbar runs before setContentView here, unlike the detail screen.
		setContentView(R.layout.activity_apply_friend_permission);
	}

	@Override
	protected void initUI() {
		super.initUI();
		// The confirm button id comes from another module's R class, and onClick matches on that
		// same id.
		btnConfirm = (Button) findViewById(com.sellarel.subscribe.R.id.btn_confirm);
		cetCode = (CleanableEditText) findViewById(R.id.et_code);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		// isInit true lets the request go out even when the code field is empty.
		doRequestPerm(true);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onDestroy, so push events reach propertyChange
		// between those two calls.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.subscribe.R.id.btn_confirm:
			doRequestPerm(false);
			break;
		}
	}

	/**
	 * The controller is fetched on each call. A button press with an empty trimmed code sends
	 * nothing; for example, "  " trims to "" and is ignored.
	 */
	private void doRequestPerm(boolean isInit) {
		ContactController controller = ContactPersonModule.getInstance().getCacheController();
		final String checkCode = cetCode.getText().toString().trim();
		if (!TextUtils.isEmpty(checkCode) || isInit) {
			controller.doRequestPermFromServer(person, perm, checkCode, new ITaskCallback() {

				@Override
				public void onComplete(int event, Object result) {
					switch (event) {
					case 0:
						// A "finished" result shows CONTACT_CODE_005, fires
						// property_cp_detail_refresh with the person's id, and closes. "pending"
						// shows CONTACT_CODE_006 when no code was sent and CONTACT_CODE_007
						// otherwise. Other results and nonzero events are ignored.
						if (TextUtils.equals((String) result, "finished")) {
							ToastUtils.show(ActivityApplyFriendPermission.this.getApplicationContext(), getString(R.string.CONTACT_CODE_005));
							PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, person.getId());
							ActivityApplyFriendPermission.this.finish();
						} else if (TextUtils.equals((String) result, "pending")) {
							if (TextUtils.isEmpty(checkCode)) {
								ToastUtils.show(ActivityApplyFriendPermission.this.getApplicationContext(), getString(R.string.CONTACT_CODE_006));
							} else {
								ToastUtils.show(ActivityApplyFriendPermission.this.getApplicationContext(), getString(R.string.CONTACT_CODE_007));
							}
						}
						break;
					default:
						break;
					}

				}
			});
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only property_refresh_notify events are examined, and their new value is cast to
		// CloudPush.
		if (evt.getPropertyName().equals("property_refresh_notify")) {
			CloudPush push = (CloudPush) evt.getNewValue();
			if (push != null) {
				// Any non-empty perm_response closes the screen; the response's content is not
				// inspected.
				if (TextUtils.equals(push.getExtraType(), "perm_response")) {
					if (!TextUtils.isEmpty(push.getExtraResponse())) {
						ActivityApplyFriendPermission.this.finish();
					}
				}
			}
		}
	}
}
