/*
 * Static helpers for the upload flow: launching the system image picker or the camera from a
 * fragment, recording a chosen file as a pending upload, compressing an image on an Rx stream, and
 * driving a TaskCallback through start and finish. saveUploadRecord flushes the entity to
 * UploadCache before adding it to UploadQueue, so a queued record is already cached. startTask and
 * finishTask bracket work with progress values 0 and 100.
 */
package com.sellarel.mcloud.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskCallback;
import com.sellarel.framework.util.StorageUtil;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.util.LoginNavigator;

import rx.Observable;

import java.io.File;

public class UpLoadHelper {
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String IMAGE_PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/selector";

    public static void openGallery(BaseFragment fragment, int requestCode) {
        // Without external storage the picker is not opened; error code 10004 goes to
        // LoginNavigator instead.
        if (!StorageUtil.isExternalStorageAvailable()) {
            LoginNavigator.handleError(fragment.getContext(), 10004);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void openCamera(BaseFragment fragment, int requestCode, String path, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File baseFile = new File(path);
        // Creates the target directory so the camera app has somewhere to write; the result of
        // mkdirs is not checked.
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        File file = new File(path + "/" + fileName);
        // The camera app writes the photo to this file, so the result handler should read path +
        // "/" + fileName rather than the returned intent.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void saveUploadRecord(Account account, String filepath, String displayName) {
        // A null or empty path saves and queues nothing.
        if (!TextUtils.isEmpty(filepath)) {
            UploadEntity entity = new UploadEntity();
            entity.setBelongAccount(account);
            entity.setLocalFilePath(filepath);
            // A new record starts with local id -1 and state -1 before it is cached and queued.
            entity.setLocalRecordId(-1L);
            entity.setFileName(displayName);
            entity.setState(-1);
            entity.invalidate();
            new UploadCache().flush(entity);
            UploadQueue.add(entity);
        }
    }

    public static Observable<String> compressImage(final String fileName, final String filePath) {
        final String path = Environment.getExternalStorageDirectory() + "/sellarel/tmp";
        // just(1) only triggers the map: the emitted 1 is ignored, and CompressImageFunc produces
        // the String result when the stream is subscribed.
        return Observable.just(1)
                .map(new CompressImageFunc(path, filePath, fileName));
    }

    public static void startTask(TaskCallback call) {
        if (call != null) {
            call.onStart();
            call.onProgress(0);
        }
    }

    public static void finishTask(TaskCallback call) {
        if (call != null) {
            call.onProgress(100);
            call.onComplete();
        }
    }
}
