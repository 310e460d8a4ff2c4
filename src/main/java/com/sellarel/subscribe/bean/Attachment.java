/*
 * Data-binding bean for one attachment in which only localUri and remoteUri notify bound views
 * when they change; id, fileName and desc are plain fields.
 */
package com.sellarel.subscribe.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.sellarel.subscribe.BR;

import java.io.Serializable;

/**
 * 咨询或回复的一个附件（图片）：本地路径、上传后的远程地址与上传名。id为-1的是“添加图片”的占位项。
 */
public class Attachment extends BaseObservable implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String localUri;
    private String remoteUri;
    private String fileName;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Bindable
    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
        // Each bindable setter notifies only its own BR field, so a view bound only to localUri is
        // not redrawn when remoteUri changes.
        notifyPropertyChanged(BR.localUri);
    }

    @Bindable
    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
        notifyPropertyChanged(BR.remoteUri);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
