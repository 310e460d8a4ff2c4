/*
 * Downloads one file into the app's external files directory, then asks the system to open it as a
 * PDF. showDialog shows the dialog and copies the URL's stream to the file on a new thread. It
 * then posts back to the main thread to dismiss the dialog and either open the file or show a
 * toast.
 */
package com.sellarel.subscribe.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sellarel.framework.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载一个PDF附件到本机，完成后交给能查看PDF的应用打开；下载时显示进度框。
 */
public class DownLoadPdf {

    /**
     * 被点击的附件
     */
    public static class Attach {
        public String attachName;
        public String attachUrl;

        public Attach(String attachName, String attachUrl) {
            this.attachName = attachName;
            this.attachUrl = attachUrl;
        }
    }

    private final ProgressDialog dialog;
    private final String name;
    private final String url;

    public DownLoadPdf(ProgressDialog dialog, String name, String url) {
        this.dialog = dialog;
        // A null name falls back to attachment.pdf, and an existing file of the same name is
        // overwritten.
        this.name = name == null ? "attachment.pdf" : name;
        this.url = url;
    }

    public void showDialog(String message) {
        dialog.setMessage(message);
        dialog.show();
        final Context context = dialog.getContext();
        final File file = new File(context.getExternalFilesDir(null), name);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // try-with-resources closes both streams even on failure, and any exception,
                // including a malformed URL, leaves done false.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1; a 20000-byte file takes
                    // reads of 8192, 8192 and 3616.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean downloaded = done;
                // The dialog and toasts must be touched on the main thread, hence the Handler on
                // the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (!downloaded) {
                            ToastUtils.show(context, "文件下载失败");
                            return;
                        }
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // If starting the viewer throws, for example when no app handles PDFs,
                            // the saved path is shown instead.
                            ToastUtils.show(context, "文件已保存：" + file.getPath());
                        }
                    }
                });
            }
        }).start();
    }
}
