/*
 * upload() marks the row as uploading and reads the whole file into memory. It sends the file
 * Base64-encoded with the owner's access token, then records state 2 with the returned url or
 * state 3 without one, and posts events before and after. startUpload() runs the same work on a
 * new thread for each call, while UploadExecutor calls upload() on its own thread.
 */
package com.sellarel.mcloud.upload;

import android.net.Uri;
import android.util.Base64;

import com.sellarel.CloudApplication;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.event.EventUploadDef;
import com.sellarel.mcloud.network.NetworkClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import de.greenrobot.event.EventBus;

/**
 * 立即上传一个已存入上传表的附件：在后台线程把文件交给服务器，记下结果，并以{@link EventUpload}通知（之前与之后各有一个
 * {@link EventUploadDef}：1 上传中，2 结束）。
 */
public class UploadManager {

	public static void startUpload(final UploadEntity entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(entity);
			}
		}).start();
	}

	/**
	 * 在调用者的线程上传
	 */
	public static void upload(UploadEntity entity) {
		EventBus.getDefault().post(new EventUploadDef(1));
		entity.setState(1);
		new UploadCache().flush(entity);
		String remotePath = null;
		try {
			// NO_WRAP keeps the text on one line. The encoded text is about four thirds of the
			// file size; for example, 3000 bytes become 4000 characters.
			String data = Base64.encodeToString(read(entity.getLocalFilePath()), Base64.NO_WRAP);
			NetworkClientResult result = NetworkClient.getInstance().uploadFile(entity.getBelongAccount().getAccessToken(), entity.getFileName(), data);
			if (result.getErrorCode() == 0) {
				// A reply with error code 0 but no url field still ends as state 3, because
				// optString then returns null.
				remotePath = result.getResponseResult().optString("url", null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		entity.setState(remotePath == null ? 3 : 2);
		new UploadCache().flush(entity);
		EventBus.getDefault().post(new EventUpload(entity.getFileName(), entity.getLocalFilePath(), entity.getState(), remotePath));
		EventBus.getDefault().post(new EventUploadDef(2));
	}

	/**
	 * 文件路径或content://等地址的内容
	 */
	private static byte[] read(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A path containing :// is opened through the app's ContentResolver; anything else is read
		// as a plain file path.
		try (InputStream in = path.contains("://") ? CloudApplication.getInstance().getContentResolver().openInputStream(Uri.parse(path))
				: new FileInputStream(path)) {
			byte[] buffer = new byte[8192];
			// read() returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}
}
