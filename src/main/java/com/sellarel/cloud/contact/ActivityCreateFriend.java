/*
 * Screen for adding a contact (the current account's "friend") by hand-entered name, phone and ID
 * number, or by filling name and ID from a Bluetooth ID-card reader. preLoadData reads optional
 * extras set by the callMe methods, builds the form and opens the reader. mHandler then receives
 * the reader's connect and read results, pairs or reconnects as needed, and copies scanned data
 * into the form and mIDInfo. Submitting through performAddContactClick validates the input, builds
 * a ContactPerson and hands it to runAddContactEvent. That method sends it to the server when the
 * network is up, or stores it locally otherwise. The reader and pairing helper are released in
 * onStop and reopened in onStart.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.PreferencesUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.idcard.IDInfo;
import com.sellarel.mcloud.background.util.IDCReader;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

/**
 * The Activity listens for clicks from its own toolbar back button, the scan icon and the submit
 * button; the ID field's Enter key also submits.
 */
public class ActivityCreateFriend extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by the callMe starters and preLoadData.
     */
    private static final String KEY_EXTRA_NICKNAME = "nickname";
    private static final String KEY_EXTRA_PHONE = "phone";
    private static final String KEY_EXTRA_AVATAR = "avatar";
    private ContactController controller;
    CleanableEditText cetName;
    CleanableEditText cetIDCode;
    CleanableEditText cetPhone;
    private Button btnNext;
    private ImageView mScanner;
    /**
     * Current account, set as the owning account of every contact this screen builds.
     */
    private Account account;
    /**
     * Avatar passed in by the caller; it takes priority over a portrait read from an ID card.
     */
    private String avatar = null;
    IDCReader mIDCardReader;

    /**
     * Pairing helper, created only after the reader reports an unpaired device; released in
     * onStop.
     */
    Bluetooth2Helper mBonder;
    /**
     * Drop-down created by show(); hideSelection assumes show() has already run.
     */
    PopupWindow mSelection;
    /**
     * Overwritten with the phone field's text on each submit, so the server-error toast shows the
     * number actually sent.
     */
    String phone;
    private String nickname;
    /**
     * Reconnect budget for failed reader connections, reset to 3 by openIdcard.
     */
    int mTimes;

    /**
     * Last reader address saved after a successful connection, loaded from preferences under
     * "CVR-SCANNER".
     */
    String mDefaultAddr = null;
    /**
     * Data from the last successful card read; when set, it supplies location, portrait and gender
     * on submit.
     */
    IDInfo mIDInfo;

    /**
     * Phone numbers listed by LogAdapter in the drop-down; starts as an empty array, so the list
     * starts empty.
     */
    String[] mLatestContacts = new String[]{};

    private LogAdapter mLogAdapter = new LogAdapter();

    /**
     * Starts this screen; the nickname extra is attached only when the phone is non-empty, so a
     * nickname alone is dropped.
     */
    public static void callMe(Context context, String phone, String nickName) {
        Intent intent = new Intent(context, ActivityCreateFriend.class);
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(KEY_EXTRA_PHONE, phone);
            intent.putExtra(KEY_EXTRA_NICKNAME, nickName);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument form, but also carries an avatar; all three extras are skipped
     * when the phone is empty.
     */
    public static void callMe(Context context, String phone, String nickName, String avatar) {
        Intent intent = new Intent(context, ActivityCreateFriend.class);
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(KEY_EXTRA_PHONE, phone);
            intent.putExtra(KEY_EXTRA_NICKNAME, nickName);
            intent.putExtra(KEY_EXTRA_AVATAR, avatar);
        }
        context.startActivity(intent);
    }

    /**
     * Replaces the action bar with a custom view whose left button is the back arrow handled in
     * onClick.
     */
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        final ActionBar.LayoutParams actionbarLayoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mCustomActionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView actionbar_title = (TextView) mCustomActionbarView.findViewById(R.id.actionbar_title);
        actionbar_title.setText(com.sellarel.mcloud.kidney.R.string.create_account);
        actionbar_title.setOnClickListener(this);
        ImageButton image_btn = (ImageButton) mCustomActionbarView.findViewById(R.id.actionbar_left);
        image_btn.setImageResource(R.drawable.public_ic_back);
        image_btn.setOnClickListener(this);
        actionBar.setCustomView(mCustomActionbarView, actionbarLayoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar mToolbar = (Toolbar) actionBar.getCustomView().getParent();
            // 把返回图标和返回图标的文字距离屏幕两端调整下
            mToolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Initial setup runs here rather than in onCreate; the layout must be set before any
     * findViewById call below.
     */
    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_create_friend);
        controller = ContactPersonModule.getInstance().getCacheController();
        account = AccountProxy.getInstance().getCurrentAccount();
        phone = getIntent().getStringExtra(KEY_EXTRA_PHONE);
        nickname = getIntent().getStringExtra(KEY_EXTRA_NICKNAME);
        avatar = getIntent().getStringExtra(KEY_EXTRA_AVATAR);
        initActionbar();
        cetName = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_name);
        cetIDCode = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_idcode);
        btnNext = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.btn_next);
        mScanner = (ImageView) findViewById(com.sellarel.mcloud.kidney.R.id.scan_id_card);
        cetPhone = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_phone);
        cetPhone.setText(phone);
        cetName.setText(nickname);

        mScanner.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // The reader is opened first, then the ID and phone rows are shown with the scan icon
        // hidden until a connection succeeds.
        openIdcard();
        displayIdcard(true, false);
        // Enter pressed on the ID field submits the form and then dismisses the keyboard;
        // returning true consumes the key.
        cetIDCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    performAddContactClick();
                    keyBoardCancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * On a first start the reader opened in preLoadData is still set, so it is not reopened; after
     * onStop cleared it, the form is reset and a new connection is made.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TextView hintIdcard = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.tv_idcard_hint);
        hintIdcard.setHint(com.sellarel.mcloud.kidney.R.string.please_input_idcard);
        if (mIDCardReader == null) {
            displayIdcard(true, false);
            openIdcard();
        }
    }

    /**
     * Disconnects the reader and releases the pairing helper before the superclass stops; nulling
     * the field makes onStart reconnect and makes mHandler ignore later messages.
     */
    @Override
    protected void onStop() {
        if (mIDCardReader != null) {
            mIDCardReader.disconnect();
            mIDCardReader = null;
        }
        if (mBonder != null) {
            mBonder.uninit(this);
            mBonder = null;
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mcloud.kidney.R.id.scan_id_card:
                // Asks for a card read; the result arrives asynchronously in mHandler as message
                // 2.
                mIDCardReader.read();
                break;
            case com.sellarel.mcloud.kidney.R.id.btn_next:
                performAddContactClick();
                break;
            case R.id.actionbar_left:
                finish();
                break;
        }
    }

    /**
     * The first flag shows or hides both the ID and phone rows; the second shows and enables the
     * scan icon or hides and disables it.
     */
    final void displayIdcard(boolean truth, boolean reader) {
        View idcode = findViewById(com.sellarel.mcloud.kidney.R.id.ll_idcode);
        View phone = findViewById(com.sellarel.mcloud.kidney.R.id.ll_phone);
        if (truth) {
            idcode.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
        } else {
            idcode.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }

        if (reader) {
            mScanner.setVisibility(View.VISIBLE);
            mScanner.setEnabled(true);
        } else {
            mScanner.setVisibility(View.GONE);
            mScanner.setEnabled(false);
        }
    }

    /**
     * Creates a new reader bound to mHandler, connects to the saved address (null if none) and
     * resets the retry budget.
     */
    private void openIdcard() {
        mIDCardReader = new IDCReader(getApplicationContext(), mHandler);
        mDefaultAddr = PreferencesUtils.getString(this, "CVR-SCANNER", null);
        mIDCardReader.connect(mDefaultAddr);
        mTimes = 3;
    }

    /**
     * Receives messages from the ID-card reader and the pairing helper on the main thread;
     * msg.what selects the event and msg.arg1 carries its status code.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages are dropped once the screen is closing, inactive or has released its reader
            // in onStop.
            if (isFinishing() || !isActive || (mIDCardReader == null)) {
                return;
            }

            switch (msg.what) {

                case 1:
                    // Only this success case falls through to the read() below: it shows the scan
                    // icon, saves the address and starts reading at once.
                    if (msg.arg1 == 0) {
                        displayIdcard(true, true);
                        onIdcardConnected((String) msg.obj);
                    } else if (msg.arg1 == -2) {
                        // 未配对的读卡器,进行配对操作
                        if (mBonder != null) {
                            mBonder.uninit(ActivityCreateFriend.this);
                        }
                        // Any previous helper is released before a new one is made, so only one
                        // search runs; it reports back through the same handler.
                        mBonder = new Bluetooth2Helper(mHandler);
                        mBonder.init(ActivityCreateFriend.this);
                        String preferAddr = null;
                        mBonder.search(DeviceType.ID_CARD, preferAddr);
                        // The breaks in these branches leave the switch, so they skip the read()
                        // call and super.handleMessage.
                        break;
                    } else if (msg.arg1 == -3) {
                        // Connection failure: reconnects while mTimes is 0 or more before
                        // decrementing; starting from 3, that is four retries, then further
                        // failures are dropped.
                        Log.v(ActivityCreateFriend.class.getSimpleName(), (String) msg.obj);
                        // 连接失败,重新连接
                        if (mTimes-- < 0) {
                            return;
                        }
                        mIDCardReader.connect(mDefaultAddr);
                        break;
                    } else {
                        // Any other status code is ignored.
                        break;
                    }

                    mIDCardReader.read();
                    break;

                // This message triggers a new connection with no preferred address.
                case 16385:
                    mIDCardReader.connect(null);
                    break;

                // Card-read result: on success the name and ID fields are filled and the record is
                // kept for submit.
                case 2:
                    if (msg.arg1 == 0) {
                        mIDInfo = (IDInfo) msg.obj;

                        cetName.setText(mIDInfo.name);
                        cetIDCode.setText(mIDInfo.id);
                        cetIDCode.setText(mIDInfo.id);

                    } else {

                        // The codes listed below each get their own toast; every failure, listed
                        // or not, then starts another read.
                        switch (msg.arg1) {

                            case -99:
                                ToastUtils.show(getApplicationContext(),
                                        getString(com.sellarel.mcloud.kidney.R.string.red_china_card));
                                break;

                            case -5:
                                ToastUtils.show(getApplicationContext(),
                                        getString(com.sellarel.mcloud.kidney.R.string.china_card));
                                break;
                        }

                        mIDCardReader.read();
                    }
                    break;
            }

            // Reached by each case that ends with break; early returns above skip it.
            super.handleMessage(msg);
        }
    };

    /**
     * Saves the connected address so the next openIdcard connects to this reader directly.
     */
    final void onIdcardConnected(String addr) {
        PreferencesUtils.putString(this, "CVR-SCANNER", addr);
        Log.v(getClass().getSimpleName(), "身份证读卡器连接：" + addr + "成功!");
    }

    /**
     * Reads the form, completes the ID number and writes it back to the field, validates it, and
     * builds and submits the contact. The name is required; the phone and ID number are optional
     * but checked when present.
     */
    final void performAddContactClick() {
        String nickname = cetName.getText().toString();
        phone = cetPhone.getText().toString();
        String idCode = cetIDCode.getText().toString().trim();
        // The ID number is passed through a helper that may auto-complete it before validation,
        // and the field then shows the result.
        idCode = AccountUtil.obtainAutoFilledIDCard(idCode);
        cetIDCode.setText(idCode);
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(this, getString(com.sellarel.mcloud.kidney.R.string.nickname_null));
            return;
        }

        // Gender stays null when no ID number is entered; otherwise it is derived from the number.
        Boolean gender = null;
        if (!TextUtils.isEmpty(idCode)) {
            int validate = AccountUtil.IDCardValidate(idCode);
            if (validate != 0) {
                ErrorDialogUtil.showErrorToast(this, 15, validate);
                return;
            }
            gender = AccountUtil.isMale(idCode);
        }

        // These locals shadow the fields; the caller's avatar wins over the scanned portrait.
        String location = null, avatar = this.avatar;
        if (mIDInfo != null) {
            location = mIDInfo.addr;
            avatar = avatar != null ? avatar : mIDInfo.headPortrait;
            // A scanned card overrides the gender derived from the typed ID number; any sex value
            // other than "Male" yields false.
            gender = TextUtils.equals(mIDInfo.sex, "Male");
        }

        // 0昵称格式正确
        int validate = AccountUtil.checkNickNameStyle(nickname);
        // Any non-zero result from the name-style check is shown as an error toast and nothing is
        // saved.
        switch (validate) {

            case 0: {

                // 请先检查手机号码合法性
                if (!TextUtils.isEmpty(phone)) {
                    // A non-empty phone must pass the format check or the contact is not created.
                    if (AccountUtil.isPhoneCorrect(phone)) {
                        ContactPerson cp = prepareLocalContactPerson(nickname, phone, idCode, location, avatar, gender);
                        runAddContactEvent(cp);
                    } else {
                        ToastUtils.show(getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.errr_phoneoremail));
                    }

                } else {
                    // Without a phone the contact is built with the empty phone text.
                    ContactPerson cp = prepareLocalContactPerson(nickname, phone, idCode, location, avatar, gender);
                    runAddContactEvent(cp);
                }
                break;
            }

            default: {
                ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, validate);
                break;
            }
        }

    }

    /**
     * 执行添加联系人的入口
     */
    private void runAddContactEvent(final ContactPerson mContactPerson) {
        // 有网络时提交服务器，否则仅本地添加
        if (NetUtil.isConnect(getApplicationContext())) {
            // The callback runs when the server call completes; result selects a specific toast,
            // navigation, or a generic error toast.
            controller.doAddItemsFromServer(this, mContactPerson, null, true, new ITaskCallback() {
                @Override
                public void onComplete(int result, Object response) {
                    switch (result) {

                        case 41000:
                            ToastUtils.show(getApplicationContext(),
                                    getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_015));
                            break;

                        case 41002:
                            ToastUtils.show(getApplicationContext(),
                                    String.format(getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_012), phone));
                            break;
                        case 0:
                            ContactPerson cp = (ContactPerson) response;
                            Log.d("jordan", cp.getDisplayName() + ": actionTag:" + cp.getActionFlag());
                            // 判断ACTION_FLAG
                            int actionTag = cp.getActionFlag() == null ? 1000 : cp.getActionFlag().intValue();
                            // A missing action flag defaults to 1000, which takes the else branch
                            // below.
                            if (actionTag == 1500) {
                                // 跳转到申请信息详情页
                                Log.d("jordan", cp.getDisplayName() + ": ACTION_APPLY");
                                ActivityApplyFriendDetail.callMe(ActivityCreateFriend.this, cp);

                            } else {
                                // 跳转到完善信息详情页
                                Log.d("jordan", cp.getDisplayName() + ": ACTION_NORMAL");
                                ToastUtils.show(getApplicationContext(),
                                        getString(com.sellarel.mcloud.kidney.R.string.online_add));
                                ActivityPerfectFriendProfile.callMe(ActivityCreateFriend.this, cp);
                            }

                            // Announces that the contact list changed, then closes this screen
                            // after the next one has been started.
                            PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
                            finish();
                            break;
                        default:
                            ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, result);
                    }
                }
            });
        } else {
            // Offline path: saves only to the local cache and closes immediately.
            controller.addOrupdateLocalItems(mContactPerson);
            ToastUtils.show(getApplicationContext(),
                    getString(com.sellarel.mcloud.kidney.R.string.offline_add));
            finish();
        }
    }

    /**
     * 构建一个本地的联系人
     */
    private ContactPerson prepareLocalContactPerson(String nickname, String phone, String IDCard, String region,
                                                    String headPortraits, Boolean sex) {
        // Builds the contact record: the typed name becomes the remark, and share and permission
        // flags get fixed defaults.
        ContactPerson contactPerson = new ContactPerson();
        contactPerson.setPhone(phone);
        contactPerson.setRemark(nickname);
        contactPerson.setIDCard(IDCard);
        // Age is set only for an 18-character ID; Integer.parseInt throws if getAge returns
        // non-numeric text.
        if (!TextUtils.isEmpty(IDCard) && IDCard.length() == 18) {
            contactPerson.setAge(Integer.parseInt(AccountUtil.getAge(IDCard)));
        }
        contactPerson.setLocation(region);
        contactPerson.setHeadPortraits(headPortraits);
        contactPerson.setGender(sex);
        // Outgoing permissions start off, while the FM-suffixed flags below start with edit and
        // gauge allowed and view type 2.
        contactPerson.setCare(false);
        contactPerson.setAllowchat(false);
        contactPerson.setAllowgauge(false);
        contactPerson.setAllowedit(false);
        contactPerson.setAllowpush(false);
        contactPerson.setAllowViewType(0);
        contactPerson.setSubsType(0);
        contactPerson.setAllowchatFM(false);
        contactPerson.setAllowpushFM(false);
        contactPerson.setAlloweditFM(true);
        contactPerson.setAllowgaugeFM(true);
        contactPerson.setAllowViewTypeFM(2);// 加一个默认的共享属性
        contactPerson.setAllowPushTypeFM(0);
        // State flag 1 and the owning account are set last, so every record from this screen
        // belongs to the current account.
        contactPerson.setStateFlag(1);
        contactPerson.setBelongAccount(account);
        return contactPerson;
    }

    /**
     * Shows a drop-down of mLatestContacts anchored below the given view; picking an entry copies
     * it into the phone field.
     */
    public void show(View v) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                com.sellarel.mcloud.kidney.R.layout.configure_setting_list, null);
        ListView list = (ListView) layout.findViewById(com.sellarel.mcloud.kidney.R.id.options_phone_list);
        list.setAdapter(mLogAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mLatestContacts directly, matching LogAdapter's getItem.
                cetPhone.setText(mLatestContacts[position]);
                mSelection.dismiss();
            }
        });

        // 创建一个PopupWindow
        mSelection = new PopupWindow(layout, -2, -2);

        // 设置背景
        mSelection.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        mSelection.setOutsideTouchable(true);
        // 设置此参数获得焦点
        mSelection.setFocusable(true);
        // The background drawable and outside-touch setting together let a tap outside close the
        // popup.
        mSelection.showAsDropDown(v);
    }


    /**
     * Adapter over mLatestContacts; item ids are the positions.
     */
    class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLatestContacts.length;
        }

        @Override
        public Object getItem(int position) {
            return mLatestContacts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            // Text color and size are set only when a row is first inflated; recycled rows keep
            // them.
            if (view == null) {
                final LayoutInflater inflater = (LayoutInflater) ActivityCreateFriend.this
                        .getSystemService(ActivityCreateFriend.this.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.list_item_call,
                        parent, false);
                TextView tv = (TextView) view
                        .findViewById(com.sellarel.mcloud.kidney.R.id.tv_phone_call);
                tv.setTextColor(0xff333333);
                tv.setTextSize(14);
            }
            // Runs for both new and recycled rows, so the row always shows the number at pos.
            TextView phone = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_phone_call);
            phone.setText(mLatestContacts[pos]);
            return view;
        }
    }

    /**
     * Closes the drop-down if it is open; mSelection must already exist.
     */
    public void hideSelection() {
        if (mSelection.isShowing()) {
            mSelection.dismiss();
        }
    }

}
