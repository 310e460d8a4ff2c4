/*
 * Decodes the image file named by the first argument, converts it to greyscale unless told
 * otherwise, compresses it to JPEG at quality 80 and writes it into the archive folder on external
 * storage. The file name comes from the current account id and the module id. On the main thread,
 * onPostExecute hands that name and its full path to the upload client for the current account.
 * The background step returns null when there is no SD card or when any step fails, and that null
 * still reaches the upload call.
 */
package com.sellarel.cloud.archive.controller;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.archive.AbstractInterfaceCheckListFactoryModule;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.util.Tools;
import com.sellarel.mcloud.util.FileNameUtil;
import com.sellarel.mcloud.util.ImageCropUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncBitmap extends AsyncTask<String, Void, String> {


	public static final String TEMP_PATH_PREFIX = Environment
			.getExternalStorageDirectory() + "/sellarel/temp";
    /**
     * 检查目录
     */
    private static final String PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/archive";

    /**
     * Supplies the id that goes into the generated file name; it is read once per run in
     * doInBackground.
     */
    private AbstractInterfaceCheckListFactoryModule module;
    /**
     * Greyscale conversion is on by default, so callers wanting colour must call setGrey(false)
     * before execute, since doInBackground reads this flag.
     */
    private boolean isGrey = true;
    protected Progress progress;

    public AsyncBitmap(AbstractInterfaceCheckListFactoryModule module, Progress progress) {
        this.module = module;
        this.progress = progress;
    }

    public void setGrey(boolean isgrey) {
        this.isGrey = isgrey;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected String doInBackground(String... filepath) {

        // Without external storage an error dialog is raised and null is returned, so
        // onPostExecute runs with a null result.
        if (!Tools.hasSdcard()) {
            ErrorDialogUtil.showErrorDialog(CloudApplication.getInstance().getApplicationContext(),
                    15,
                    10004,
                    true);
            return null;
        }

        String filename = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        try {

            // The folder must exist before the FileOutputStream below is opened, or opening it
            // throws FileNotFoundException.
            File dir = new File(PATH_PREFIX);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The name is fixed before decoding because the output file is opened under it first.
            filename = createFileName(module.getId());

            fos = new FileOutputStream(getFilePath(filename));
            bos = new BufferedOutputStream(fos);


            // Only the first path argument is used; any extra arguments are ignored.
            bitmap = decodeFile(new File(filepath[0]));

            if (isGrey) {
                bitmap = toGreyScale(bitmap);
            }

            baos = new ByteArrayOutputStream();
            // The JPEG bytes are built in memory first and then written to the file stream in one
            // call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            bos.write(baos.toByteArray());

        } catch (Exception e) {
            // Any failure clears the name, so callers see null rather than a partly written file's
            // name.
            filename = null;
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so its buffer is flushed into the file stream
            // before that stream is closed.
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            // Recycling releases the pixel memory of whichever bitmap the variable last held, the
            // greyscale one when isGrey is set.
            if (bitmap != null)
                bitmap.recycle();

        }

        return filename;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The path is rebuilt from the same prefix used when writing, so the upload points at the
        // file just saved.
        UploadClient.getInstance().putAttachment(AccountProxy.getInstance().getCurrentAccount(), result, AsyncBitmap.getFilePath(result));
    }


    public static Bitmap toGreyScale(Bitmap bitmap) {

        return ImageCropUtil.toGrayscale(bitmap);
    }


    private Bitmap decodeFile(File file) {

        return ImageCropUtil.decodeFile(file);
    }

    /**
     * 生成文件名
     */
    public static String createFileName(String name) {
        // The name is built from the current account id, the tag "check", the given name and the
        // extension "jpg"; the exact layout is set by FileNameUtil.
        String filename = FileNameUtil.getFileName(AccountProxy.getInstance().getCurrentAccount().getId(),
                "check",
                name,
                "jpg");
        return filename;
    }

    /**
     * 获取路径
     *
     * @param filename
     */
    public static String getFilePath(String filename) {
        // For example, the name "a.jpg" gives PATH_PREFIX followed by "/a.jpg".
        String filepath = PATH_PREFIX + "/" + filename;
        return filepath;
    }
}
