/*
 * Hosts one page of the current check module from CheckListProxy: history, add or detail, chosen
 * by the IntentType extra. onCreate switches the module to the requested check id when needed and
 * sets up the action bar, with a delete button only on deletable detail pages. It adds the
 * fragment only on a fresh start. The static choosePicture and obtainPicture start the camera or
 * gallery and turn the result into a file: URI; PathologyFragment uses them too, and they share
 * the static photo field.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.listener.DeleteCheckList;
import com.sellarel.cloud.archive.listener.PicObtainListener;
import com.sellarel.cloud.base.archive.IntentType;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 检查单、检验单的容器：按IntentType展示当前检查类型（CheckListProxy的模块）的历史、添加或详情页。
 */
public class CheckListContainerActivity extends BaseActivity implements View.OnClickListener {

	private static final String KEY_ID = "key_check_id";
	private static final String KEY_INTENT_TYPE = "key_intent_type";
	private static final String KEY_ENTITY_ID = "key_entity_id";
	private static final String KEY_CAN_DELETE = "key_can_delete";
	/**
	 * obtainPicture recognizes a result only by these two request codes, whichever activity or
	 * fragment started the request.
	 */
	private static final int REQUEST_CAMERA = 0x301;
	private static final int REQUEST_GALLERY = 0x302;
	/** 拍照时写入的文件 */
	private static File photo;

	private BaseFragment fragment;

	public static void callMe(Context context, String id, IntentType type) {
		context.startActivity(new Intent(context, CheckListContainerActivity.class).putExtra(KEY_ID, id).putExtra(KEY_INTENT_TYPE, type));
	}

	public static void callMe(Context context, String id, String entityId, String recordId) {
		// Shorthand for a detail page that can be deleted.
		callMe(context, id, entityId, recordId, true);
	}

	/**
	 * 详情页：entityId为检查单的measureUID，canDelete为false时不能删除。
	 */
	public static void callMe(Context context, String id, String entityId, String recordId, boolean canDelete) {
		context.startActivity(new Intent(context, CheckListContainerActivity.class).putExtra(KEY_ID, id)
				.putExtra(KEY_INTENT_TYPE, IntentType.Detail).putExtra(KEY_ENTITY_ID, entityId).putExtra(KEY_CAN_DELETE, canDelete));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list_container);
		CheckListModule module = CheckListProxy.getInstance().getCheckModule();
		String id = getIntent().getStringExtra(KEY_ID);
		// The module switches only when the id differs from its current one and the module knows
		// that id; an unknown id keeps the current check type.
		if (!TextUtils.equals(id, module.getId()) && module.getCheckInfo(id) != null) {
			module.setCheckItemInfo(module.getCheckInfo(id));
		}
		IntentType type = (IntentType) getIntent().getSerializableExtra(KEY_INTENT_TYPE);
		ImageButton left = (ImageButton) findViewById(R.id.actionbar_left);
		left.setImageResource(R.drawable.public_ic_back);
		left.setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(module.getName());
		ImageButton right = (ImageButton) findViewById(R.id.actionbar_right);
		if (type == IntentType.Detail && getIntent().getBooleanExtra(KEY_CAN_DELETE, true)) {
			right.setImageResource(R.drawable.home_checklist_icon_dustbin);
			right.setOnClickListener(this);
		} else {
			right.setVisibility(View.GONE);
		}
		// On recreation the fragment manager restores the old fragment, so it is looked up rather
		// than created again; this keeps onClick and onActivityResult reaching the page that is
		// shown.
		if (savedInstanceState == null) {
			// Any type other than Add or Detail, including a missing extra, shows the history
			// page.
			fragment = type == IntentType.Add ? module.getAddPage()
					: type == IntentType.Detail ? module.getDetail(getIntent().getStringExtra(KEY_ENTITY_ID)) : module.getHistory();
			getSupportFragmentManager().beginTransaction().replace(R.id.check_container, fragment).commit();
		} else {
			fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.check_container);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.actionbar_right:
			// Deleting works only when the shown fragment implements DeleteCheckList; otherwise
			// the button does nothing.
			if (fragment instanceof DeleteCheckList) {
				((DeleteCheckList) fragment).deleteItem();
			}
			break;
		}
	}

	/**
	 * 添加检查单：先拍照或从相册选一张图片，再交给历史页（PicObtainListener）进入添加页。
	 */
	public void initPopWindow(View v) {
		choosePicture(this, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picture = obtainPicture(this, requestCode, resultCode, data);
		// The picture reaches the fragment only if it implements PicObtainListener; otherwise it
		// is dropped.
		if (picture != null && fragment instanceof PicObtainListener) {
			((PicObtainListener) fragment).recData(picture, null);
		}
	}

	/**
	 * 拍照或从相册选图，结果回到fragment（为null时回到activity）的onActivityResult，由obtainPicture取得。
	 */
	static void choosePicture(final Activity activity, final Fragment fragment) {
		new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				int request;
				if (which == 0) {
					// The timestamped name keeps earlier photos from being overwritten. The path
					// is kept in the static field because the camera writes to this file and
					// obtainPicture later looks there.
					photo = new File(activity.getExternalFilesDir(null), "check_" + System.currentTimeMillis() + ".jpg");
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
					request = REQUEST_CAMERA;
				} else {
					intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
					request = REQUEST_GALLERY;
				}
				// Starting the request through the fragment sends the result to that fragment's
				// onActivityResult rather than to the activity's.
				if (fragment != null) {
					fragment.startActivityForResult(intent, request);
				} else {
					activity.startActivityForResult(intent, request);
				}
			}
		}).show();
	}

	/**
	 * @return 拍到或选到的图片（复制到本应用目录）的file:地址；不是选图的结果或取消时为null
	 */
	static String obtainPicture(Context context, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		// A camera result counts only if the file exists, since a failed capture may leave no
		// file.
		if (requestCode == REQUEST_CAMERA && photo != null && photo.exists()) {
			return Uri.fromFile(photo).toString();
		}
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			// Gallery content is copied into the app's own directory, so the caller gets a file:
			// URI just as in the camera case.
			File file = new File(context.getExternalFilesDir(null), "check_" + System.currentTimeMillis() + ".jpg");
			try (InputStream in = context.getContentResolver().openInputStream(data.getData());
				 OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return Uri.fromFile(file).toString();
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the partial file is deleted, a toast is shown, and the method
				// falls through to return null.
				file.delete();
				Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
			}
		}
		return null;
	}
}
