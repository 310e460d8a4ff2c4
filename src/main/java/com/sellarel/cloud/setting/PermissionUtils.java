/*
 * Checks runtime permissions and groups permission names into arrays. Both checks return true
 * below Android 6.0 (API 23), where permissions are granted at install time. Otherwise they ask
 * ContextCompat for each permission's current state.
 */
package com.sellarel.cloud.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    //拍照
    public final static int CODE_CAMERA = 0x300;
    //文件读写
    public final static int CODE_STORAGE = 0x301;

    //下面常量代码表示的是，需要向用户请求相对应的权限
    //拍照所需的权限
    public static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA};
    /**
     * Storage needs both write and read permission, matching what hasPermission4Storage checks.
     */
    public static final String[] PERMISSION_STORAGE = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Union of the storage and camera arrays in one list.
     */
    public static final String[] PERMISSION_STORAGE_CAMERA = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};


    /**
     * 检查是否开启sd卡读写权限
     */
    public static boolean hasPermission4Storage(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int write = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // True only when both are granted; e.g. write granted but read denied makes the inner
            // condition true, so the method returns false.
            return !(write != PackageManager.PERMISSION_GRANTED || read != PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }


    public static boolean hasPermission4Camera(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int camera = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            // Equivalent to camera == PERMISSION_GRANTED.
            return !(camera != PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }
}
