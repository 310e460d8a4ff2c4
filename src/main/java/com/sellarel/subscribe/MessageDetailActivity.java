/*
 * Shows one service message and lets the user reply to it with text and up to three uploaded
 * images. The callMe methods put the account, message and service group into the intent, and
 * onCreate reads them, places two MessageDetailFragment views and builds one LaunchInquireTask
 * from the message id. A picked or shot image travels from onActivityResult through
 * addNormalAttachment and uploadAttachment to UploadManager. EventBus upload events then add the
 * remote path to the send menu, and onClickSend hands the collected image tags and text to the
 * task. A finished send, or a push reply for this message, makes the detail fragment reload.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.framework.util.Tools;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.event.EventUploadDef;
import com.sellarel.mcloud.upload.EventUpload;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadManager;
import com.sellarel.mcloud.util.FileNameUtil;
import com.sellarel.mcloud.util.ImageCropUtil;
import com.sellarel.mcloud.util.UploadUtil;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.databinding.SubscribeActivityMessageDetailBinding;
import com.sellarel.subscribe.event.EventPush;
import com.sellarel.subscribe.task.LaunchInquireTask;
import com.sellarel.subscribe.widget.SendMenuBar;
import com.sellarel.widget.ImageGallery;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;

/**
 * Acts as the reply task's completion listener, the toolbar click handler, the send menu's
 * callback and the handler for taps on attached thumbnails.
 */
public class MessageDetailActivity extends BaseActivity implements Loader.OnLoadCompleteListener<BaseResult>, View.OnClickListener, SendMenuBar.onMenuMonitorListener, ImageGallery.ImgClickListener {

    private static final String KEY_MESSAGE = "key:message";
    private static final String KEY_SERVICE_GROUP_ID = "key:service_group_id";
    private static final String KEY_TITLE = "key:title";
    public static final String KEY_ATTACHMENT = "key_attachment";
    public static final String KEY_DESCRIPTION = "key_description";
    /**
     * Gallery request codes; both are resolved the same way, through ImageCropUtil.getPath on the
     * returned data URI.
     */
    private static final int RESULT_CODE_IMAGE_CHOOSE = 4;
    private static final int RESULT_CODE_IMAGE_CHOOSE_KITKAT = 5;

    private SubscribeActivityMessageDetailBinding binding;

    /**
     * 服务消息。
     */
    private Message message;

    /**
     * Built once in onCreate and reused for every send; the attachment and description are set on
     * it before each startLoading.
     */
    private LaunchInquireTask loader;

    /**
     * Replaced by each new upload and closed by a null EventUpload or by an EventUploadDef whose
     * state is not 1.
     */
    private CustomDialogProgress progress;
    /**
     * The group and thumbnail from the last imgClick, kept so a delete result from the image
     * viewer can remove that view.
     */
    private ViewGroup imgGroup;
    private ImageView iv;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a context that is not an activity.
     */
    public static void callMe(Context context, Account account, int serviceGroup, Message message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_SERVICE_GROUP_ID, serviceGroup);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only the id is known here, so an otherwise empty Message carries it; the fragments load the
     * rest, and the title stays blank until that load calls updateTitle.
     */
    public static void callMe(Context context, Account account, int serviceGroup, int messageId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("Account:current_account", (Serializable) account);
        Message message = new Message();
        message.setMessageId(messageId);

        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_SERVICE_GROUP_ID, serviceGroup);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 更新Activity 显示标题
     */
    protected void updateTitle(String title) {
        // Empty titles are ignored, so a load that gives no type name keeps the current title.
        if (!TextUtils.isEmpty(title)) {
            binding.setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A message must be in the extras, because onCreateLoader reads its id.
        if (message == null && getIntent().hasExtra(KEY_MESSAGE)) {
            message = (Message) getIntent().getSerializableExtra(KEY_MESSAGE);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_message_detail);

        setSupportActionBar(binding.cloudToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.actionbarRight.setOnClickListener(this);
        binding.sendMenu.setOnMenuMonitorListener(this);
        binding.sendMenu.setImgClickListener(this);

        binding.setMessage(message);
        binding.setTitle(message == null ? "" : message.getTypeName());

        boolean isAutoCountdown = false;//仅对未关闭、仍有剩余时间的类型8消息自动倒计时
        if (null != message && !message.isClosed() && message.getTimeLeft() > 0) {
            if (message.getMsgType() == 8) {
                isAutoCountdown = true;
            }
        }
        // Both fragments get the same account and message. Only the one in fragment_message_detail
        // goes through setIsAutoCountdown, which also makes it ignore attachment events, so only
        // the normal-detail fragment opens attachments. update() reloads only the
        // fragment_message_detail one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_message_normal_detail, MessageDetailFragment.instance((Account) getIntent().getSerializableExtra("Account:current_account"), message)).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_message_detail, MessageDetailFragment.instance((Account) getIntent().getSerializableExtra("Account:current_account"), message).setIsAutoCountdown(isAutoCountdown)).commit();
        // Runs after message is read, since the task is built from its id.
        onCreateLoader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard keeps repeated onStart calls from registering twice; unregistering happens
        // only in onDestroy, so events still arrive while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        loader.unregisterListener(this);
    }

    private void onCreateLoader() {
        // With no account the task gets an empty token, and a missing group extra becomes -1.
        Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        int group_id = getIntent() == null ? -1 : getIntent().getIntExtra(KEY_SERVICE_GROUP_ID, -1);

        loader = new LaunchInquireTask(getBaseContext(), account == null ? "" : account.getAccessToken(), group_id, null, message.getMessageId());
        loader.setProgress(new CustomDialogProgress(this));
        // 7 is the id this task reports to onLoadComplete with.
        loader.registerListener(7, this);

    }

    @Override
    public void onLoadComplete(Loader<BaseResult> loader, BaseResult result) {
        // Results that arrive while the screen is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        if (result == null) {
            if (binding != null) {
                Snackbar.make(binding.getRoot(), "没有数据", Snackbar.LENGTH_SHORT).show();
            }
            return;
        }

        NetworkClientResult r = (NetworkClientResult) result;
        // Code 0 and every other code share one branch: an error text is shown only for non-zero
        // codes with a message, and the detail fragment reloads in both cases, so the thread shows
        // what the server holds.
        switch (result.getErrorCode()) {
            case 0://请求成功的状态码。
            default:
                if (result.getErrorCode() != 0) {
                    if (getWindow().getCurrentFocus() != null && !TextUtils.isEmpty(r.getErrorMessage())) {
                        Snackbar.make(getWindow().getCurrentFocus(), r.getErrorMessage() + "", Snackbar.LENGTH_SHORT).show();
                    }
                }
                update();
                break;
        }
    }

    /**
     * Starts the GetMessageDetailTask of the fragment in fragment_message_detail again.
     */
    private void update() {
        MessageDetailFragment fragment = (MessageDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_message_detail);
        fragment.update();
    }

    @Override
    public void onClickCamera(View v) {
        // The count comes from the send menu, so images already attached to the pending reply
        // count toward the limit of 3.
        if (binding.sendMenu.getImageCount() >= 3) {
            Snackbar.make(v, "最多只能上传3张图片", Snackbar.LENGTH_SHORT).show();
            return;
        }
        Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        if (account != null) {
            // The chosen or shot image comes back through onActivityResult under one of the
            // request codes handled there.
            ImageSelector.show(this, account.getId());
        }
    }

    @Override
    public void onClickSend(View v, String content) {
        if (v != null) {
            // A reply is refused only when both the text and the image tags are empty; either one
            // alone is enough.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(binding.sendMenu.getImageTags())) {
                Snackbar.make(v, "请先上传图片或者添加回复语", Snackbar.LENGTH_SHORT).show();
                return;
            } else {
                if (v instanceof EditText) {
                    ((EditText) v).setText("");
                }
            }

            // The reply carries the images uploaded for it, none when there are none.
            loader.setAttachment(TextUtils.isEmpty(binding.sendMenu.getImageTags()) ? null : binding.sendMenu.getImageTags());

            // setDescription returns the task, so startLoading is chained onto it.
            loader.setDescription(content)
                    .startLoading();
            // After a send the menu is cleared, and the camera entry is added back so the next
            // reply can take photos again.
            binding.sendMenu.clear();
            binding.sendMenu.addShot("照片", RefResourceUtil.getDrawableId(getBaseContext(), "service_consult_ic_camera"));

        }
    }

    /**
     * A null event closes the progress dialog. Only uploadState 2 adds the remote path and file
     * name to the send menu, which is what getImageTags later returns for the reply.
     */
    public void onEventMainThread(EventUpload obj) {
        if (obj == null) {
            if (progress != null) {
                progress.finishProgress();
            }
        } else {
            if (obj.uploadState == 2) {
                binding.sendMenu.addImage(obj.remotePath, obj.fileName);
            }
        }
    }

    /**
     * 处理从Push传递过来的
     *
     * @param eventPush
     */
    public void onEventMainThread(EventPush eventPush) {
        // Only service replies are handled. A reply for another message id is passed back through
        // its callback with onComplete(0, null), and one for this message reloads the thread.
        if (eventPush != null) {
            if (message != null) {
                if (eventPush.isServiceReply()) {
                    if (eventPush.getMessageId() != message.getMessageId()) {
                        if (eventPush.getCallback() != null) {
                            eventPush.getCallback().onComplete(0, null);
                        }
                    } else {
                        update();
                    }
                }
            }
        }
    }

    /**
     * Does nothing until an upload has created the dialog; after that, a null event or any state
     * other than 1 closes it.
     */
    public void onEventMainThread(EventUploadDef def) {
        if (progress != null) {
            if (def == null) {
                //finish.
                progress.finishProgress();
            } else {
                if (def.state != 1) {
                    progress.finishProgress();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before super.onActivityResult is reached.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_IMAGE_CHOOSE:
                String imgUri = ImageCropUtil.getPath(getApplicationContext(), data.getData());
                addNormalAttachment(imgUri);
                break;
            case RESULT_CODE_IMAGE_CHOOSE_KITKAT:
                //for Android Kitkat
                Uri uri = data.getData();
                addNormalAttachment(ImageCropUtil.getPath(getApplicationContext(), uri));
                break;
            case ImageSelector.RESULT_CODE_CAMERA_OPEN:
                // Camera results need an SD card and the file path ImageSelector kept when it
                // opened the camera; without both, a toast is shown and nothing is uploaded.
                if (Tools.hasSdcard()) {
                    Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
                    if (account != null && !TextUtils.isEmpty(ImageSelector.getCurrentFilePath())) {
                        File file = new File(ImageSelector.getCurrentFilePath());
                        Uri u = Uri.fromFile(file);
                        if (u == null) {
                            ToastUtils.show(getBaseContext(), "UnExpected Error");
                            return;
                        }
                        /**直接上传文件*/
                        addNormalAttachment(Uri.fromFile(file).getPath());

                    } else {
                        ToastUtils.show(getBaseContext(), "UnExpected Error");
                        return;
                    }
                } else {
                    ToastUtils.show(getBaseContext(), "没有找到储存卡");
                }
                break;
            case ImageSelector.RESULT_CODE_DELETE_ATTACH:
                data.getSerializableExtra(Attachment.class.getSimpleName());
                // Removes the thumbnail remembered by the last imgClick from its group.
                if (imgGroup != null && iv != null) {
                    imgGroup.removeView(iv);
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加普通的Attachment的，即图片、语音文件。
     *
     * @param localUri
     */
    private void addNormalAttachment(String localUri) {
        // An empty path only shows a snackbar, and only when some view has focus.
        if (TextUtils.isEmpty(localUri)) {
            if (getCurrentFocus() != null) {
                Snackbar.make(getCurrentFocus(), "图片选择失败", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Attachment attachment = new Attachment();
            // A new attachment starts with id 0 and only its local path before upload.
            attachment.setId(0);
            attachment.setLocalUri(localUri);

            uploadAttachment(attachment);
        }
    }

    /**
     * 上传Attachment
     *
     * @param attachment
     */
    private void uploadAttachment(@NonNull Attachment attachment) {
        // Without a local path or an account nothing is uploaded and no progress dialog appears.
        if (TextUtils.isEmpty(attachment.getLocalUri()))
            return;
        Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        if (account == null)
            return;

        // The remote file name is built from the account id, the "service" and "inquire" parts and
        // the suffix of the local path.
        attachment.setFileName(FileNameUtil.getFileName(
                account.getId(),
                "service",
                "inquire",
                UploadUtil.getFileSuffix(attachment.getLocalUri())));

        // The entity is filled with record id -1 and state -1, then flushed into UploadCache
        // before UploadManager.startUpload, so the cache holds the entry by the time the upload
        // starts.
        UploadEntity entity = new UploadEntity();
        entity.setBelongAccount(account);
        entity.setLocalFilePath(attachment.getLocalUri());
        entity.setLocalRecordId(-1L);
        entity.setFileName(attachment.getFileName());
        entity.setState(-1);
        entity.invalidate();
        new UploadCache().flush(entity);

        UploadManager.startUpload(entity);
        // A new dialog per upload replaces the field; the EventBus handlers above close it.
        progress = new CustomDialogProgress(this);
        progress.startProgress();
    }

    @Override
    public void imgClick(ViewGroup imgGroup, ImageView iv, String localUri) {
        // Kept for onActivityResult, which removes this view when the viewer returns
        // RESULT_CODE_DELETE_ATTACH.
        this.imgGroup = imgGroup;
        this.iv = iv;
        Attachment attachment = new Attachment();
        attachment.setLocalUri(localUri);

        Intent intent = new Intent(MessageDetailActivity.this, ServiceImgActivity.class);
        intent.putExtra(Attachment.class.getSimpleName(), attachment);
        startActivityForResult(intent, ImageSelector.RESULT_CODE_DELETE_ATTACH);
    }
}
