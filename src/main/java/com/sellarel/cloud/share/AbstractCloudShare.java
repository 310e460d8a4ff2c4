/*
 * Extends the base share with a step that turns a cached view into an image, and a dispatcher that
 * routes the platform code in mShareParams either to one share method or to a dialog listing
 * several platforms. The constructor reads the current account and then calls preLoad(), after the
 * base constructor has already run init(). doShare() prepares the image in TemporaryData and the
 * params, then executeShare() picks the path. Each cell of the platform dialog calls its share
 * method and then finish(), which closes the dialog kept in the dialog field.
 */
package com.sellarel.cloud.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.ViewUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCloudShare extends AbstractObjectShare {

	/**
	 * TemporaryData key under which callers leave a View or Bitmap to share; doShare() replaces a
	 * View with its rendered Bitmap.
	 */
	public static final String KEY_IMAGE = "key_image";

	/**
	 * Last platform dialog shown; finish() dismisses it, and each new displayPlatformDialog() call
	 * replaces it.
	 */
	private Dialog dialog;

	protected Account account;

	public AbstractCloudShare(Context context) {
		super(context);
		account = AccountProxy.getInstance().getCurrentAccount();
		// preLoad() runs inside this constructor, so fields of a further subclass are still at
		// their defaults when its preLoad() runs; account is already set by then.
		preLoad();
	}

	@Override
	public void doShare() {
		// A View stored under KEY_IMAGE is rendered to a bitmap, which is saved back under the
		// same key and compressed into the share params; any other stored type throws. Without the
		// key the share runs with whatever image the params already hold. A Bitmap saved there by an
		// earlier share is kept there and compressed again instead of throwing.
		if (TemporaryData.containsKey(KEY_IMAGE)) {
			Object obj = TemporaryData.get(KEY_IMAGE);
			if (obj instanceof View) {
				Bitmap bitmap = ViewUtil.view2Bitmap((View) obj);
				// 写入缓存。
				TemporaryData.save(KEY_IMAGE, bitmap);
				// 使用缓存的Bitmap转换成byte[],保存至内容分享参数对象中。
				mShareParams.setImageByteArray(ViewUtil.bmpToByteArray(bitmap, true, 30));
			} else if (obj instanceof Bitmap) {
				TemporaryData.save(KEY_IMAGE, obj);
				mShareParams.setImageByteArray(ViewUtil.bmpToByteArray((Bitmap) obj, true, 30));
			} else
				throw new IllegalArgumentException("必须传入view的实例");
		}
		// Runs whether or not an image was found under the key.
		executeShare();
	}

	/**
	 * Does nothing without params, and unknown platform codes fall to default and share nothing.
	 */
	private void executeShare() {
		if (mShareParams == null)
			return;
		switch (mShareParams.getPlatform()) {
		// 使用给定的平台列表
		case 268435456:
			// With a null or empty list no dialog opens, so the call ends silently.
			if (null != mShareParams.getPlatformList() && mShareParams.getPlatformList().size() > 0)
				displayPlatformDialog();
			break;
		// 微信
		case 268435457:
			doShareWithWechat();
			break;
		// 微信朋友圈
		case 268435458:
			doShareWithWechatMonent();
			break;
		// 邮件
		case 268435459:
			doShareWithEmail();
			break;
		// 短信
		case 268435460:
			doShareWithSMS();
			break;
		// 云分享
		case 268435461:
			doShareWithCloud();
			break;
		// 全部平台
		case 268435462:
			// Replaces any list the caller set with these six codes; the order they are added is
			// the order of the grid cells, read left to right in three columns.
			List<Integer> platformList = new ArrayList<Integer>();
			platformList.add(268435464);
			platformList.add(268435461);
			platformList.add(268435458);
			platformList.add(268435457);
			platformList.add(268435460);
			platformList.add(268435459);
			mShareParams.setPlatformList(platformList);
			displayPlatformDialog();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void displayPlatformDialog() {
		// Returns without showing anything when there is no context.
		if (mContext == null)
			return;
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
		// 使用此 Builder 创建 AlertDialog，并设置内容View。
		LinearLayout container = new LinearLayout(mContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.WHITE);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 填充父窗口大小。

		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(3);
		gridView.setGravity(Gravity.CENTER);

		// The adapter reads mShareParams.getPlatformList() on every call, so the grid follows that
		// list as it stands when cells are built.
		gridView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Builds a fresh cell on every call and ignores convertView, so each cell's
				// listener belongs only to its own platform.
				LinearLayout frameLayout = new LinearLayout(mContext);
				frameLayout.setGravity(Gravity.CENTER);
				frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				frameLayout.setOrientation(LinearLayout.VERTICAL);

				TextView mTextView = new TextView(mContext);
				mTextView.setGravity(Gravity.CENTER);

				ImageView mImageView = new ImageView(mContext);

				// fillView runs before the views are added; a code it has no case for leaves the
				// image and text empty and the cell without a click listener.
				fillView(frameLayout, mTextView, mImageView, (Integer) getItem(position));
				frameLayout.addView(mImageView);
				frameLayout.addView(mTextView);
				frameLayout.setPadding(10, 10, 10, 10);
				return frameLayout;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mShareParams.getPlatformList().get(position);
			}

			@Override
			public int getCount() {
				return mShareParams.getPlatformList().size();
			}

			@SuppressLint("NewApi")
			private void fillView(View parent, TextView mTextView, ImageView imageView, int platform) {
				// Each case sets the icon, the label and a click listener on the whole cell that
				// runs the matching share method and then finish(), so the dialog closes once the
				// share has started.
				switch (platform) {
				// 云分享
				case 268435461:
					imageView.setBackgroundResource(R.drawable.share_invite_mcloud);
					mTextView.setText(R.string.share_mcloud);
					parent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doShareWithCloud();
							finish();
						}
					});
					break;
				// 数据解读
				case 268435464:
					imageView.setBackgroundResource(R.drawable.share_invite_shuju);
					mTextView.setText(R.string.data_reading);
					parent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the clicked view so dataRead() can get a context for its
							// toast.
							dataRead(v);
							finish();
						}
					});
					break;

				// 微信
				case 268435457:
					imageView.setBackgroundResource(R.drawable.share_invite_wechat);
					mTextView.setText(R.string.share_wx);
					parent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doShareWithWechat();
							finish();
						}
					});
					break;
				// 微信朋友圈
				case 268435458:
					imageView.setBackgroundResource(R.drawable.share_invite_wechatmoments);
					mTextView.setText(R.string.share_wx_friends);
					parent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doShareWithWechatMonent();
							finish();
						}
					});
					break;
				// 邮件
				case 268435459:
					imageView.setBackgroundResource(R.drawable.share_invite_email);
					mTextView.setText(R.string.share_email);
					parent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doShareWithEmail();
							finish();
						}
					});
					break;
				// 短信
				case 268435460:
					imageView.setBackgroundResource(R.drawable.share_invite_shortmessage);
					mTextView.setText(R.string.share_sms);
					parent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doShareWithSMS();
							finish();
						}
					});
					break;
				}
			}
		});
		gridView.setPadding(0, 20, 0, 10);

		container.addView(gridView);

		Button cancel = new Button(mContext);
		cancel.setText(R.string.cancel);
		cancel.setBackgroundResource(R.drawable.selector_share_dialog_bg);
		cancel.setTextColor(mContext.getResources().getColor(R.color.selector_share_black_font));
		cancel.setPadding(0, 10, 0, 10);
		// Cancel only dismisses the dialog; no share method runs.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		container.addView(cancel);

		mBuilder.setView(container);
		// Kept in the field so finish(), called from any cell or the cancel button, can dismiss
		// it.
		dialog = mBuilder.create();
		dialog.show();
	}

	/**
	 * Gate before the service share: with no flag stored it proceeds; a stored 0 shows a toast and
	 * stops; any other value proceeds, e.g. 1 calls doShareWithService(). A stored value that is
	 * not an Integer throws ClassCastException.
	 */
	final void dataRead(View v) {
		// 进行是否上传过时的判断
		if (!TemporaryData.containsKey("full_ecg_data")) {
			doShareWithService();
			return;
		}
		int fullEcgData = (Integer) TemporaryData.get("full_ecg_data");
		// 这里需要判断数值的大小，如果为0,那么说明是之前没有上传过详细数据，如果为1，那么说明之前是有上传过。
		if (fullEcgData == 0) {
			ErrorDialogUtil.useToast(v.getContext(), R.string.upload_full_data_hint);
		} else {
			doShareWithService();
		}
	}

	/**
	 * Does nothing when no dialog has been shown or it is already closed, so cells and the cancel
	 * button can call it freely.
	 */
	final void finish() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
