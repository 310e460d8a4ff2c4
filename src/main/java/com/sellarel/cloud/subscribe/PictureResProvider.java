/*
 * Picks an image by camera or gallery for a host activity, optionally crops it, and returns the
 * image Uri to the host's caller through setResult. All state is static and shared: mUseCase and
 * isCrop decide whether and how to crop, and fileUri holds the latest photo, picked or crop-target
 * Uri. showContextMenu resets the use case to BIG_PICTURE_URI without cropping before offering
 * camera or album, so a caller that wants cropping has to call loadUseCase after it. The host must
 * forward its onActivityResult here. The request codes then route camera and gallery results into
 * runStartCrop, and crop results into setCropingImageFile, which finishes the host.
 */
package com.sellarel.cloud.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.Tools;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.util.ImageCropUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public final class PictureResProvider {


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; 1001 is
     * handled the same way as a crop result.
     */
    private static final int RESULT_CODE_CAMERA_OPEN = 1;
    private static final int RESULT_CODE_IMAGE_TAILORING = 2;
    private static final int RESULT_CODE_IMAGE_CHOOSE = 4;
    private static final int RESULT_CODE_IMAGE_CHOOSE_KITKAT = 5;
    private static final int RESULT_CODE_IMAGE_CHOOSE_DEFAULT = 1001;

    /**
     * Last Uri stored by the camera, gallery or crop paths; null until one of them has run.
     */
    public static Uri getFileUri() {
        return fileUri;
    }


    /**
     * Appended to the current account id, so id 42 gives "42_icon.jpg" in external storage; camera
     * output and crop output share this name.
     */
    private static final String IMAGE_FILE_NAME = "_icon.jpg"; // 头像名称

    private static Uri fileUri = null; // 拍照后临时存放的位置，用于裁剪

    private static final String tag = "PictureResProvider";

    public static void showContextMenu(final AppCompatActivity activity) {
        // Resets to background use without cropping each time the menu opens.
        loadUseCase(UseCase.BIG_PICTURE_URI, false);
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
        // Item positions follow the avatar_setting_values array: 0 takes a photo, 1 opens the
        // album, and other positions do nothing.
        mDialogBuilder.setItems(activity.getResources().getStringArray(R.array.avatar_setting_values), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int item) {
                switch (item) {
                    case 0: // 拍照
                        takePhoto(activity);
                        break;

                    case 1: // 本地相册选择
                        chooseFromAlbum(activity);
                        break;
                }
            }
        });
        AlertDialog mDialog = mDialogBuilder.create();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface arg0) {
                Log.e("CloudWebview", "showContextMenu> OnCancelListener");

                // Dismissing the menu without a choice posts an EventCancel on the default
                // EventBus so subscribers can react; no activity result is produced.
                EventBus.getDefault().post(new EventCancel());
            }
        });

        mDialog.show();
    }

    // 声明一个用例事件
    private static UseCase mUseCase = UseCase.BIG_PICTURE_URI;

    private static boolean isCrop = false;

    /**
     * 加载用例，并设置选图后是否裁剪
     *
     * @param mUseCase
     * @param shouldCrop
     */
    public static void loadUseCase(UseCase mUseCase, boolean shouldCrop) {
        // Static, so the setting applies to every later pick until it is changed.
        PictureResProvider.mUseCase = mUseCase;
        isCrop = shouldCrop;
    }


    public static void chooseFromAlbum(AppCompatActivity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        // When CloudApplication.isNewAPI(KITKAT) holds, ACTION_OPEN_DOCUMENT is tried first; if no
        // app handles it, the same intent falls through to ACTION_GET_CONTENT with the older
        // request code, and a toast appears when neither can be opened.
        if (CloudApplication.isNewAPI(Build.VERSION_CODES.KITKAT)) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            try {
                // 4.4 及以上优先使用 ACTION_OPEN_DOCUMENT 选择图片
                activity.startActivityForResult(intent, RESULT_CODE_IMAGE_CHOOSE_KITKAT);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            activity.startActivityForResult(intent, RESULT_CODE_IMAGE_CHOOSE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "您没有可以打开图库的应用", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * 调用相机
     *
     * @param activity
     */
    public static void takePhoto(AppCompatActivity activity) {

        // 开启拍照的相机
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera is told where to write only when external storage is present; the path
        // matches the one onActivityResult rebuilds for RESULT_CODE_CAMERA_OPEN.
        if (Tools.hasSdcard()) {
            Account mAccount = AccountProxy.getInstance().getCurrentAccount();
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mAccount.getId() + IMAGE_FILE_NAME)));
        }
        activity.startActivityForResult(getImageByCamera, RESULT_CODE_CAMERA_OPEN);
    }

    public static void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent intent) {
        // Without an activity there is no context and nothing to deliver a result to, so the call
        // returns; a cancelled picker or cropper also ends here with no result set.
        Context context = null;
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        if (context == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }


        switch (requestCode) {
            case RESULT_CODE_CAMERA_OPEN: // 当选择拍照时调用
                // The photo path is rebuilt from the current account id rather than read from the
                // intent, so it matches what takePhoto passed to the camera.
                if (Tools.hasSdcard()) {
                    Account mAccount = AccountProxy.getInstance().getCurrentAccount();
                    fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + mAccount.getId() + IMAGE_FILE_NAME));
                    runStartCrop(activity, mUseCase.code, fileUri);
                } else {
                    ErrorDialogUtil.showErrorDialog(context, 15, 10004, true);
                }

                break;
            case RESULT_CODE_IMAGE_TAILORING:
                setCropingImageFile(activity, intent);
                break;
            case RESULT_CODE_IMAGE_CHOOSE_DEFAULT:
                setCropingImageFile(activity, intent);
                break;
            // The gallery's returned data Uri is stored and cropped directly.
            case RESULT_CODE_IMAGE_CHOOSE:
                // 当选择相册时调用
                fileUri = intent.getData();
                runStartCrop(activity, mUseCase.code, fileUri);
                break;
            case RESULT_CODE_IMAGE_CHOOSE_KITKAT:
                // The OPEN_DOCUMENT Uri is resolved to a file path by ImageCropUtil.getPath and
                // wrapped as a file Uri before cropping.
                String path = ImageCropUtil.getPath(context, intent.getData());
                fileUri = Uri.fromFile(new File(path));
                runStartCrop(activity, mUseCase.code, fileUri);
                break;
        }
        Log.d(tag, "choose pic path :" + fileUri);
    }

    // 用于定制调用
    public enum UseCase {
        /**
         * The codes are compared in runStartCrop: 1 selects the 8:9 background crop, 2 the 1:1
         * avatar crop.
         */
        BIG_PICTURE_URI(1), SMALL_PICTURE(2);
        public int code;

        private UseCase(int code) {
            this.code = code;
        }

    }

    /**
     * Carries no data; its type alone signals that the picker menu was dismissed.
     */
    public static class EventCancel {
        public EventCancel() {
        }
    }


    /***
     * 裁剪图片
     *
     * @param activity
     * @param uri
     */
    public static void startCropPregnancyBackground(AppCompatActivity activity, Uri uri) {

        // A null uri starts no cropper and leaves fileUri unchanged.
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 8);
            // The 8:9 ratio matches the 640 by 720 output, since 640 / 8 = 720 / 9 = 80.
            intent.putExtra("aspectY", 9);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 720);

            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);// 是否返回bitmap对象
            intent.putExtra("noFaceDetection", true);// 关闭人脸检测
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // The crop target replaces fileUri so setCropingImageFile can fall back to it when the
            // cropper returns no EXTRA_OUTPUT.
            fileUri = cropOutputUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            activity.startActivityForResult(intent, RESULT_CODE_IMAGE_TAILORING);
            Log.d(tag, "startCropPregnancyBackground:裁剪图片地址:" + uri.toString());
        }
    }

    /***
     * 裁剪图片
     *
     * @param activity
     * @param uri
     */
    public static void startCropAvator(AppCompatActivity activity, Uri uri) {

        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            // The 1:1 ratio matches the square 320 by 320 output below.
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);

            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);// 是否返回bitmap对象
            fileUri = cropOutputUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("noFaceDetection", true);// 关闭人脸检测

            activity.startActivityForResult(intent, RESULT_CODE_IMAGE_TAILORING);
        }
    }

    /***
     * 裁剪后文件处理
     *
     * @param activity
     * @param intent
     */
    private static void setCropingImageFile(AppCompatActivity activity, Intent intent) {

        // A null result intent is reported as cancelled; in both cases the host activity finishes.
        if (intent == null) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            Uri u = PictureResProvider.fileUri;
            Bundle bundle = intent.getExtras();
            // Prefers an EXTRA_OUTPUT Uri returned by the cropper over the stored crop target.
            if (bundle != null && bundle.containsKey(MediaStore.EXTRA_OUTPUT)) {
                u = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
            }
            // The Uri is added to the host's own launching intent, and that intent is handed back
            // as the result under EXTRA_OUTPUT.
            activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra(MediaStore.EXTRA_OUTPUT, u));
        }

        activity.finish();
    }

    private static void runStartCrop(AppCompatActivity activity, int code, Uri imageUri) {
        // Without cropping, the picked Uri is returned to the host's caller at once under
        // EXTRA_OUTPUT; with cropping, a code matching neither use case starts nothing.
        if (isCrop) {
            if (code == UseCase.BIG_PICTURE_URI.code) {// 背景
                startCropPregnancyBackground(activity, imageUri);
            } else if (code == UseCase.SMALL_PICTURE.code) {// 头像
                startCropAvator(activity, imageUri);
            }
        } else {
            activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra(MediaStore.EXTRA_OUTPUT, imageUri));
        }
    }

    /**
     * Same path as the camera output in takePhoto, so cropping a camera photo writes back over
     * that file.
     */
    private static Uri cropOutputUri() {
        Account mAccount = AccountProxy.getInstance().getCurrentAccount();
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mAccount.getId() + IMAGE_FILE_NAME));
    }

}
