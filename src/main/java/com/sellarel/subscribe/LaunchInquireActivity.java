/*
 * Builds the screen where a user writes a question, attaches images and pays for a consultation on
 * an Order passed in the launch Intent. On each start it reads the Order and asks
 * ConsultPriceController for pricing. A ConsultPrice arriving through EventBus fills the price
 * views, the hint and the help link. Taps on attachments go through EventBus to a permission
 * check, the image picker or a preview screen. Picked images are uploaded right away, and
 * EventUpload events fill in their remote paths. Sending checks the text, joins the attachment
 * file names, then either pays through PayClient or opens PaymentActivity.
 */
package com.sellarel.subscribe;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.framework.util.Tools;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.EventPayComplete;
import com.sellarel.mcloud.paymethod.PayClient;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.upload.EventUpload;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadManager;
import com.sellarel.mcloud.util.FileNameUtil;
import com.sellarel.mcloud.util.ImageCropUtil;
import com.sellarel.mcloud.util.UploadUtil;
import com.sellarel.mcloud.util.UriUtil;
import com.sellarel.subscribe.adapter.AttachmentAdapter;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.subscribe.bean.ConsultPrice;
import com.sellarel.subscribe.controller.ConsultPriceController;
import com.sellarel.subscribe.databinding.SubscribeActivityConsultBinding;
import com.sellarel.subscribe.event.EventClickAttachment;
import com.sellarel.subscribe.event.EventRefreshMessage;
import com.sellarel.subscribe.event.EventRefreshService;
import com.sellarel.subscribe.widget.StatusMenu;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Activity is its own TextWatcher for the description box and click listener for the back
 * button; onCreate registers both.
 */
public class LaunchInquireActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    @SuppressWarnings("unused")
    private final static int DESC_LIMIT = 300;

    @Deprecated
    private final static String KEY_FIRST_LAUNCH_BY_DATA = "key:first_launch_by_data";

    /**
     * 启动此Activity的某个服务
     */
    public static final String KEY_LAUNCH_ORDER = "key:launch_order";

    /**
     * 输入限制。当前仅有输入字数的限制，以此逻辑封装，以便扩展。
     */
    private ObservableList<Object> inputLimit = new ObservableArrayList<>();
    /**
     * 是否显示更过辅助详情的标识
     */
    private ObservableList<Object> data = new ObservableArrayList<>();
    /**
     * 附件提供器
     */
    AttachmentAdapter adapter;
    /**
     * data-binding
     */
    SubscribeActivityConsultBinding binding;
    /**
     * 数据源
     */
    private List<Attachment> attachmentList = new ArrayList<>();
    /**
     * 所持有的可能的有用数据
     */
    private Order order;
    /**
     * 此页面的价格收费策略
     */
    ConsultPrice cp;

    /**
     * 使用此方法以保证该类能够限用在 implicit=false
     *
     * @param context 上下文
     * @param account 用户对象
     * @param service 服务订单类型
     */
    public static void callMe(Context context, Account account, Order service) {
        // The Order and the account travel as Serializable extras. onStart and the attachment
        // handlers read them back by these same keys, so the keys must stay in step.
        Intent intent = new Intent(context, LaunchInquireActivity.class);
        intent.putExtra(KEY_LAUNCH_ORDER, service);
        intent.putExtra("Account:current_account", (Serializable) account);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (SubscribeActivityConsultBinding) DataBindingUtil.setContentView(this, R.layout.subscribe_activity_consult);
        setSupportActionBar(binding.cloudToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The attachment grid shows five tiles per row.
        binding.rvAttachment.setLayoutManager(new GridLayoutManager(getBaseContext(), 5));
        //中划线
        binding.tvBeforeDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

        //清空输入框的按钮
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), RefResourceUtil.getDrawableId(getBaseContext(), "common_ic_cancle"));
        // Bounds must be set by hand, because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        binding.etInput.setCompoundDrawables(null, null, drawable, null);

        // Slot 0 holds the current character count and slot 1 the maximum of 300. onTextChanged
        // updates slot 0, and the layout reads both through the binding.
        inputLimit.add(0, 0);
        inputLimit.add(1, 300);

        // Slot 0 is the flag for the help link; it starts false and loadData sets it once pricing
        // is known.
        data.add(0, false);

        binding.setInputLimit(inputLimit);
        binding.setData(data);

        //监听文本变化
        binding.etInput.addTextChangedListener(this);

        binding.tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before pricing arrives do nothing, since the link target and title come
                // from cp.
                if (cp != null) {
                    Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
                    WebViewActivity.callMe(view.getContext(), account, new StatusMenu.Menu().setData(cp.getUrl()).setDesc(cp.getTitle()));
                }
            }
        });
        // The add tile is added only while the adapter is new, so it is the single entry with id
        // -1 and sits last in attachmentList; addNormalAttachment inserts before it.
        if (adapter == null) {
            adapter = new AttachmentAdapter();
            attachmentList.add(createFakeItem());
            adapter.setContent(attachmentList);
        }
        binding.rvAttachment.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the guard avoids a second
        // registration; unregistering happens only in onDestroy, so events keep arriving while the
        // screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ConsultPriceController controller = new ConsultPriceController();

        // The Order is read on every start and the price is requested again each time; without an
        // Order the screen closes instead of showing empty prices.
        if (getIntent().hasExtra(KEY_LAUNCH_ORDER)) {
            order = (Order) getIntent().getSerializableExtra(KEY_LAUNCH_ORDER);
        }

        if (order == null) {
            finish();
        } else {
            controller.getConsultPrice(order.getAccessToken(), order.getServiceId(), order.getDataId(), order.getType());
        }
    }

    @Override
    public void onClick(View v) {
        // The id is looked up by name at run time, in the same way as the back icon is resolved.
        if (v.getId() == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(EventClickAttachment eventClickAttachment) {
        // Without storage permission the request is made and this click is dropped;
        // onRequestPermissionsResult replays an add click once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(getClass().getSimpleName(), "WRITE_EXTERNAL_STORAGE not authorized");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            Log.d(getClass().getSimpleName(), "WRITE_EXTERNAL_STORAGE has been authorized");
            Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
            if (account == null) {
                ToastUtils.show(getBaseContext(), "UnExpected Error");
                return;
            }
            if (adapter == null || eventClickAttachment == null || eventClickAttachment.attachment == null) {
                return;
            }
            // Id -1 marks the add tile. Because the tile is always in the list, the size is one
            // more than the number of real images. Three images give size 4, so a further pick is
            // refused, while size 3 (two images) still opens the picker.
            if (eventClickAttachment.attachment.getId() == -1) {
                if (attachmentList.size() > 3) {
                    if (getCurrentFocus() != null) {
                        Snackbar.make(getCurrentFocus(), "上传附件已经达到限制的数量", Snackbar.LENGTH_SHORT).show();
                    }
                    return;
                }
                ImageSelector.show(this, account.getId());
            } else if (!eventClickAttachment.isLongCLick) {
                Intent intent = new Intent(this, ServiceImgActivity.class);
                intent.putExtra(Attachment.class.getSimpleName(), eventClickAttachment.attachment);
                startActivityForResult(intent, ImageSelector.RESULT_CODE_DELETE_ATTACH);
            }
        }
    }

    /**
     * 需要服务价格，收费策略等显示。
     *
     * @param cp
     */
    public void onEventMainThread(ConsultPrice cp) {
        // A null price keeps any earlier one, and loadData still runs so the views are refreshed
        // from it.
        if (cp != null) {
            this.cp = cp;
        }
        loadData();
    }

    /**
     * 将价格，收费策略等显示。
     */
    protected void loadData() {
        if (cp != null) {
            // The unit falls back to a single session when no dialog time is given; for a basic
            // price of 50 and an empty dialog time, the struck-through text reads 50元/次.
            binding.tvBeforeDiscount.setText(cp.getBasic() + "元/" + (TextUtils.isEmpty(cp.getDialogTime()) ? "次" : cp.getDialogTime()));
            binding.tvAfterCountUnit.setText("元/" + (TextUtils.isEmpty(cp.getDialogTime()) ? "次" : cp.getDialogTime()));
            binding.tvAfterDiscount.setText(cp.getDiscount() + "");
            binding.etInput.setHint(getHint());
            // The link is flagged for display only when the price carries both a data id and a
            // URL.
            data.set(0, !TextUtils.isEmpty(cp.getDataId()) && !TextUtils.isEmpty(cp.getUrl()));
            binding.tvLink.setText(Html.fromHtml("<u>" + cp.getTitle() + "</u>"));
        }
    }

    /**
     * 获取输入框的提示语
     *
     * @return
     */
    private String getHint() {
        // There are three hints. Before pricing, it is the base hint alone. For any order type
        // other than TimeLimit, it is the base plus a format filled twice with the dialog time.
        // For TimeLimit, or when no Order is held, it is the base plus a time hint.
        if (cp == null) {
            return getString(R.string.consult_hint);
        } else if (order != null && order.getType() != Order.OrderType.TimeLimit.getOrigin()) {
            return getString(R.string.consult_hint) + String.format(getString(R.string.consult_ins_hint), cp.getDialogTime(), cp.getDialogTime());
        } else {
            return getString(R.string.consult_hint) + getString(R.string.consult_time_hint);
        }
    }


    /**
     * 提示对话框
     *
     * @param attachment 要删除的附件
     */
    private void showDelDialog(@NonNull final Attachment attachment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除当前所选");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter removes the entry using the attachment object itself.
                adapter.remove(attachment);
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count is clamped to 300, so slot 0 never exceeds the limit in slot 1 even when
        // longer text is pasted; null text counts as 0.
        inputLimit.set(0, s == null ? 0 : (300 >= s.length() ? s.length() : 300));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before super.onActivityResult, so the superclass never sees
        // cancellations.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case ImageSelector.RESULT_CODE_CAMERA_OPEN:
                //拍照
                if (!Tools.hasSdcard()) {
                    ToastUtils.show(getBaseContext(), "没有找到储存卡");
                    break;
                }
                Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
                // The photo path is the one ImageSelector recorded when it launched the camera; an
                // empty path means there is no capture to attach.
                if (account == null || TextUtils.isEmpty(ImageSelector.getCurrentFilePath())) {
                    ToastUtils.show(getBaseContext(), "UnExpected Error");
                    return;
                }
                File currentFile = new File(ImageSelector.getCurrentFilePath());
                Uri currentUri = Uri.fromFile(currentFile);
                if ((currentUri == null)) {
                    ToastUtils.show(getBaseContext(), "UnExpected Error");
                    return;
                }
                addNormalAttachment(Uri.fromFile(currentFile).getPath());
                break;
            // Folder result: the returned Uri is resolved to a file path, as for the gallery.
            case ImageSelector.RESULT_CODE_IMAGE_CHOOSE:
                //从文件夹获取
                String imgPath = ImageCropUtil.getPath(getApplicationContext(), data.getData());
                addNormalAttachment(imgPath);
                break;
            // The gallery Uri is resolved to a file path the same way as in the folder case; an
            // empty path is caught in addNormalAttachment.
            case ImageSelector.RESULT_CODE_IMAGE_CHOOSE_KITKAT:
                //手机相册获取
                String kitkatImgPath = ImageCropUtil.getPath(getApplicationContext(), data.getData());
                addNormalAttachment(kitkatImgPath);
                break;
            case ImageSelector.RESULT_CODE_DELETE_ATTACH:
                // The preview screen sends back the attachment to delete, and the adapter removes
                // the entry matching both its remote and its local URI.
                Attachment updateAttachment = (Attachment) data.getSerializableExtra(Attachment.class.getSimpleName());
                adapter.remove(updateAttachment.getRemoteUri(), updateAttachment.getLocalUri());
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage permission is handled. On grant, a synthetic id -1 click replays the
        // add flow, which again checks the account and the attachment limit.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Attachment createItem = new Attachment();
                    createItem.setId(-1);
                    onEventMainThread(new EventClickAttachment(createItem));
                }
            }
        }
    }

    /**
     * 添加一个普通附件，只存储在本地
     *
     * @param path
     */
    private void addNormalAttachment(String path) {
        //上传到列表
        if (TextUtils.isEmpty(path)) {
            // A Snackbar needs a view, so the failure message is skipped when nothing has focus.
            if (getCurrentFocus() != null) {
                Snackbar.make(getCurrentFocus(), "图片选择失败", Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
        Attachment newAttachment = new Attachment();
        // Id 0 marks a real image, as opposed to the add tile's -1, which launchInquire skips.
        newAttachment.setId(0);
        newAttachment.setLocalUri(path);

        // The upload starts before the item is listed. uploadAttachment sets the generated file
        // name on this same object, which later lets the EventUpload handler find it.
        uploadAttachment(newAttachment);

        // The new item goes just before the last entry so the add tile stays last: with [tile] the
        // index is 0, giving [new, tile]; an empty list also uses index 0.
        attachmentList.add(attachmentList.size() - 1 >= 0 ? attachmentList.size() - 1 : 0, newAttachment);
        adapter.notifyDataSetChanged();
    }

    /**
     * 图片选择器用的假Item
     *
     * @return
     */
    private Attachment createFakeItem() {
        Attachment createItem = new Attachment();
        createItem.setId(-1);
        // The tile's image is a URI built from a drawable resource, so the adapter can show it
        // like any local image.
        createItem.setLocalUri(UriUtil.createUriFromDrawable(getBaseContext(), RefResourceUtil.getDrawableId(getBaseContext(), "consult_icon_add")).toString());
        createItem.setDesc("添加图片");
        return createItem;
    }

    /**
     * 创建一个有效的订单
     *
     * @param view 发送按钮
     */
    public void launchInquire(View view) {

        // The button is disabled at once to block double sends; every early exit re-enables it,
        // and so does the end of payment.
        binding.btnSend.setEnabled(false);

        if (cp == null) {
            binding.btnSend.setEnabled(true);
            ToastUtils.show(getBaseContext(), "价格获取失败，请重试");
            return;
        }
        String inputText = binding.etInput.getText() == null ? "" : binding.etInput.getText().toString();

        //获取文件名
        String fileName = "";
        // Builds a comma list of file names, skipping the add tile and any entry without a name.
        // For a.jpg and b.jpg the loop yields a.jpg,b.jpg, and the substring below drops the last
        // comma.
        for (Attachment attachment : attachmentList) {
            if (!TextUtils.isEmpty(attachment.getFileName())) {
                if (attachment.getId() == -1)
                    continue;
                fileName += (attachment.getFileName() + ",");
            }
        }
        if (fileName.length() > 0) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        // The text counts as empty after all Unicode punctuation and ASCII spaces are removed, so
        // a description made only of ?? or spaces is rejected.
        if (TextUtils.isEmpty(inputText.replaceAll("\\p{P}", "").replaceAll(" ", ""))) {
            binding.btnSend.setEnabled(true);
            Snackbar.make(view, "请描述您的具体问题！", Snackbar.LENGTH_SHORT).show();
        } else {
            //订单的数据内容，已在上方获得
            order.setOrderData(inputText, fileName);
            // The amount charged is the discounted price from cp, narrowed to float.
            order.setPrice((float) cp.getDiscount());
            // When isPriceValid is false, the order is paid through PayClient from here. When it
            // is true, PaymentActivity takes over and this screen stays open.
            if (!order.isPriceValid()) {
                PayClient client = new PayClient();
                client.requestCloudPayOrder(order);
                client.pay(this, order, new ITaskCallback() {
                    @Override
                    public void onComplete(int taskId, final Object result) {
                        // Re-enabling is posted to the button, so the view is touched on its own
                        // thread whatever thread runs the callback.
                        binding.btnSend.post(new Runnable() {
                            @Override
                            public void run() {
                                binding.btnSend.setEnabled(true);
                            }
                        });
                        // Task id 0 counts as success: the screen closes and EventPayComplete is
                        // posted. That event also reaches this Activity's own handler while it is
                        // still registered, which posts the refresh events.
                        if (taskId == 0) {
                            finish();
                            EventBus.getDefault().post(new EventPayComplete());
                        } else {
                            postErrorMsg(taskId, result);
                        }
                    }
                });
            } else {
                binding.btnSend.setEnabled(true);
                PaymentActivity.callMe(this, order);
            }
        }
    }

    /**
     * 上传附件
     *
     * @param newAttachment
     */
    private void uploadAttachment(@NonNull Attachment newAttachment) {
        // Nothing is uploaded for an item without a local path, or when no account came with the
        // Intent; the caller still lists such an item, but it gets no file name.
        if (!TextUtils.isEmpty(newAttachment.getLocalUri())) {

            Account account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");

            if (account == null) {
                return;
            }
            //生成上传附件的文件名
            newAttachment.setFileName(FileNameUtil.getFileName(account.getId(), "service",
                    "inquire", UploadUtil.getFileSuffix(newAttachment.getLocalUri())));

            UploadEntity entity = new UploadEntity();
            entity.setBelongAccount(account);
            entity.setLocalFilePath(newAttachment.getLocalUri());
            entity.setLocalRecordId(-1L);
            entity.setFileName(newAttachment.getFileName());
            entity.setState(-1);
            entity.invalidate();

            // The entity is written to UploadCache before UploadManager starts it.
            UploadCache cache = new UploadCache();
            cache.flush(entity);

            UploadManager.startUpload(entity);
        }
    }


    public void onEventMainThread(EventUpload event) {
        if ((event != null)) {
            for (Attachment a : attachmentList) {
                // Matching uses the generated file name, and entries without one, such as the add
                // tile, are skipped. Each match receives the remote path that the delete result
                // later uses to find it.
                if ((a.getFileName() != null) && a.getFileName().equals(event.fileName)) {
                    a.setRemoteUri(event.remotePath);
                }
            }
        }
    }

    /**
     * 代表用户已经支付完成
     *
     * @param event
     */
    public void onEventMainThread(EventPayComplete event) {
        // Closes the screen and posts events asking other screens to refresh their messages and
        // services.
        finish();
        EventBus.getDefault().post(new EventRefreshMessage());
        EventBus.getDefault().post(new EventRefreshService());
    }

    /**
     * The Handler is created while the Activity's fields are set up, on the main thread, so its
     * messages show the toast there. Because it is held only softly, postErrorMsg shows nothing
     * once it has been collected.
     */
    private SoftReference<Handler> softReference = new SoftReference<>(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.show(getBaseContext(), (String) msg.obj);
        }
    });

    /**
     * 提交支付订单错误，利用Handler实现错误信息显示
     *
     * @param taskId 错误id
     * @param error  错误信息
     */
    final void postErrorMsg(int taskId, Object error) {
        if (softReference.get() != null) {
            Message msg = new Message();
            // A null error becomes a generic failure text; handleMessage casts obj to String
            // before showing it.
            msg.obj = error == null ? "付款失败" : error;
            softReference.get().sendMessage(msg);
        }
    }
}
