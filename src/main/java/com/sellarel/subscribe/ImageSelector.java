/*
 * Shows a dialog that offers camera capture or an album pick, then launches the matching activity
 * for a result with a request code that the caller's result handling must match. The camera branch
 * stores a fresh file path in static currentFilePath before launch, and the caller reads it back
 * through getCurrentFilePath. The album branch tries ACTION_OPEN_DOCUMENT with code 5 on API 19
 * and up, and falls back to ACTION_GET_CONTENT with code 4. loadImageShower opens a local file in
 * an external image viewer.
 */
package com.sellarel.subscribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.Tools;

import java.io.File;

public class ImageSelector {

	// 相机打开
	final static int RESULT_CODE_CAMERA_OPEN = 100;
	// 图库取图
	final static int RESULT_CODE_IMAGE_CHOOSE = 4;

	/**
	 * Marks a pick made through ACTION_OPEN_DOCUMENT, so the caller can handle its result apart
	 * from code 4.
	 */
	final static int RESULT_CODE_IMAGE_CHOOSE_KITKAT = 5;

	// 删除附件
	final static int RESULT_CODE_DELETE_ATTACH = 6;
	// 截图
	final static int RESULT_CODE_IMAGE_TAILORING = 2;

	/**
	 * Built once when the class loads; every captured photo goes in this one directory.
	 */
	private final static String IMAGE_PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/selector";
	private final static String IMAGE_PATH_SUFFIX = "ic.jpg";

	/**
	 * Only the camera branch sets this, and it is never reset, so after an album pick it still
	 * holds the previous camera path.
	 */
	static String currentFilePath;

	public static String getCurrentFilePath() {
		return currentFilePath;
	}

	/**
	 * The millisecond timestamp makes the name differ on each call for the same account, unless
	 * two calls fall in the same millisecond.
	 */
	public static String getStoreFileName(int accountId) {
		/* 创建目录 */
		File f = new File(IMAGE_PATH_PREFIX);
		// The result of mkdirs is ignored; the name is returned even if the directory could not be
		// made.
		f.mkdirs();

		// Example: accountId 7 at millis 1000 gives ".../sellarel/selector/tp71000ic.jpg" with "_"
		// between 7 and 1000. There is no separator before the suffix.
		String name = IMAGE_PATH_PREFIX + "/tp" + accountId + "_" + System.currentTimeMillis() + IMAGE_PATH_SUFFIX;

		return name;

	}

	public static void show(final Activity activity, final int accountId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// Layout and view ids are looked up by name at runtime, so the layout must contain views
		// named camera and album.
		View contentView = mInflater.inflate(RefResourceUtil.getLayoutId(activity.getBaseContext(), "dialog_avator_layout"), null);
		builder.setView(contentView);
		final AlertDialog dialog = builder.create();
		View camera = contentView.findViewById(RefResourceUtil.getId(activity.getBaseContext(), "camera"));
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without an SD card no EXTRA_OUTPUT is set and currentFilePath keeps its old
				// value, so the camera app picks its own output.
				if (Tools.hasSdcard()) {
					currentFilePath = getStoreFileName(accountId);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentFilePath)));
				}
				activity.startActivityForResult(intent, RESULT_CODE_CAMERA_OPEN);
			}
		});

		View album = contentView.findViewById(RefResourceUtil.getId(activity.getBaseContext(), "album"));
		album.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				// The return skips the fallback only when the document picker launches.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					try {
						activity.startActivityForResult(intent, RESULT_CODE_IMAGE_CHOOSE_KITKAT);
						return;
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// 无文档选择器时退回到通用内容选择
				intent.setAction(Intent.ACTION_GET_CONTENT);
				try {
					activity.startActivityForResult(intent, RESULT_CODE_IMAGE_CHOOSE);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(activity, "您没有可以打开图库的应用", Toast.LENGTH_LONG).show();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void loadImageShower(Activity activity, String fileUri) {
		try {
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);
			// fileUri is read as a filesystem path and wrapped as a file Uri. Any exception, such
			// as a missing viewer, is printed and swallowed, so the caller gets no signal.
			intent.setDataAndType(Uri.fromFile(new File(fileUri)), "image/*");
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
