/*
 * Shows the detail screen of a followed contact: avatar, remark, nickname, age, gender icon, a web
 * health summary, and buttons for detection, chat and the settings screen. Callers hand over the
 * ContactPerson and an optional Subscribe through TemporaryData, then start the activity.
 * processData reads these, or restored state, in preLoadData and onNewIntent. initUI then builds
 * the views, and postInitUI fills them and registers with PropertyCenter. doRefreshSelf reloads
 * the person through the shared ContactController and re-renders through initViewCompontent, while
 * doSynchroedPerson first uploads a local-only person. PropertyCenter events re-render, refresh or
 * close the screen until onDestroy unregisters.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class description: 关注对象系统，详情.<br>
 */
public class ActivityViewFriendDetail extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {

    /**
     * The same keys serve the TemporaryData handoff and the saved-instance Bundle, so processData
     * reads both sources under one name.
     */
    private static final String KEY_CONTACT = "key_contact";
    private static final String KEY_SUBSCRIBE = "key_subscribe";

    /**
     * Passes the person through TemporaryData instead of Intent extras, and processData collects
     * it when the activity starts. No Subscribe is stored here, so the chat button opens a plain
     * contact chat unless a Subscribe comes from elsewhere.
     */
    public static void callMe(Context context, ContactPerson person) {
        TemporaryData.save(KEY_CONTACT, person);
        context.startActivity(new Intent(context, ActivityViewFriendDetail.class));
    }

    /**
     * With a Subscribe supplied, onClick later opens the chat as a session of the subscribe chat
     * type instead of the plain contact chat.
     */
    public static void callMe(Context context, ContactPerson person, Subscribe subscribe) {
        TemporaryData.save(KEY_CONTACT, person);
        TemporaryData.save(KEY_SUBSCRIBE, subscribe);
        context.startActivity(new Intent(context, ActivityViewFriendDetail.class));
    }

    private RoundedImageView rivAvatar;
    private TextView cetRemark;
    private TextView tvNickname;
    private TextView tvAge;
    private Button btnAllowgeguaFM, btnChat;
    private ImageView ivCareAbout;
    private ImageView ivSexImg;
    private CloudWebView mCloudWebView;

    /**
     * The only required input: render and server methods return early when it is null, and
     * processData and postInitUI finish the activity.
     */
    ContactPerson person;
    ContactController controller;
    private Subscribe subscribe;
    /**
     * True only when stateFlag is exactly 2. It is computed once in processData and gates the chat
     * button. A later refresh replaces person but does not recompute it.
     */
    private boolean isSynchroed;
    /**
     * Both listeners are created once and attached to the same action bar icon; initActionBar
     * picks one by stateFlag.
     */
    private UploadClickListener uploadListener = new UploadClickListener();
    private RefreshClickListener refreshListener = new RefreshClickListener();

    /**
     * Order matters: the saved Bundle is read first, then TemporaryData overrides it, so a fresh
     * handoff wins over restored state. A null person finishes the activity before the controller
     * is fetched.
     */
    private void processData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            person = savedInstanceState.getParcelable(KEY_CONTACT);
            subscribe = savedInstanceState.getParcelable(KEY_SUBSCRIBE);
        }

        if (TemporaryData.containsKey(KEY_CONTACT)) {
            person = (ContactPerson) TemporaryData.get(KEY_CONTACT);
        }
        if (TemporaryData.containsKey(KEY_SUBSCRIBE)) {
            subscribe = (Subscribe) TemporaryData.get(KEY_SUBSCRIBE);
        }

        if (person == null) {
            finish();
            return;
        }
        // Developer-only toast that shows the contact's HighSugar extra flag, defaulting to false.
        if (Config.isDeveloperMode) {
            ToastUtils.show(this, person.getDisplayName() + "是否有糖尿病：" + person.getExtsValue(ContactPerson.ExtraBodyState.HighSugar, false));
        }
        this.controller = ContactPersonModule.getInstance().getCacheController();
        // Example: stateFlag null or 1 gives false; 2 gives true.
        this.isSynchroed = person.getStateFlag() != null && person.getStateFlag().intValue() == 2;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reruns the whole pipeline with no Bundle, so only TemporaryData can supply the new
        // person, and all views are rebuilt for it.
        super.onNewIntent(intent);
        setIntent(intent);
        processData(null);
        initUI();
        postInitUI();
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Reads the handed-over data here so that person and controller are set before initUI and
        // postInitUI use them.
        processData(savedInstanceState);
    }

    private boolean isSubscribeMode(String tag) {
        // A tag of exactly "subscribe_admin" marks persons that skip server refresh and upload,
        // and whose action bar icons are hidden.
        return TextUtils.equals(tag, "subscribe_admin");
    }

    protected void initActionBar() {
        // Builds a custom action bar. The title, the back button and the more button all route to
        // onClick. The right image icon depends on stateFlag: 1 (local) shows upload wired to
        // doSynchroedPerson; anything else shows refresh wired to doRefreshSelf.
        ActionBar actionBar = getSupportActionBar();

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image_more, null);
        TextView mTitle = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        mTitle.setText(R.string.personal_deatils);
        mTitle.setOnClickListener(this);
        ImageButton btnImpruve = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
        btnImpruve.setBackgroundResource(com.sellarel.profile.R.drawable.public_ic_back);
        btnImpruve.setOnClickListener(this);
        ImageButton ivAction = (ImageButton) view.findViewById(R.id.actionbar_right_image);
        ImageButton btnMore = (ImageButton) view.findViewById(R.id.actionbar_right_more);
        btnMore.setBackgroundResource(R.drawable.selector_actionbar_more);
        btnMore.setOnClickListener(this);
        if (person != null) {

            if (isSubscribeMode(person.getTag())) {
                ivAction.setVisibility(View.GONE);
                btnMore.setVisibility(View.GONE);
            }

            if (person.getStateFlag() != null && person.getStateFlag().intValue() == 1) {// 如果是本地
                ivAction.setBackgroundResource(android.R.drawable.ic_menu_upload);
                ivAction.setOnClickListener(uploadListener);
            } else {
                ivAction.setBackgroundResource(R.drawable.selector_actionbar_refresh);
                ivAction.setOnClickListener(refreshListener);
            }

        }
        actionBar.setCustomView(view, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the toolbar's content insets so the custom view can span the full width; the cast
        // expects the parent to be a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    public void onJumphealthadvice() {
        // Uses the same TemporaryData key and target screen as a tap on the summary web view.
        TemporaryData.save(ContactPerson.class.getName(), person);
        ActivityWebViewContainer.callMe(this);
    }

    @Override
    protected void initUI() {
        // The action bar is rebuilt on every initUI call, including from onNewIntent, so the icon
        // follows the current person's stateFlag.
        initActionBar();
        setContentView(R.layout.activity_view_friend_detail);
        rivAvatar = (RoundedImageView) findViewById(R.id.tv_group_member_icon);
        cetRemark = (TextView) findViewById(R.id.tv_group_member_mark);
        tvNickname = (TextView) findViewById(R.id.tv_group_member_nick);
        tvAge = (TextView) findViewById(R.id.tv_group_member_age);
        btnAllowgeguaFM = (Button) findViewById(R.id.btn_test);
        btnChat = (Button) findViewById(R.id.btn_chat);
        ivCareAbout = (ImageView) findViewById(R.id.iv_careabout);
        ivSexImg = (ImageView) findViewById(R.id.tv_group_sex_img);
        mCloudWebView = (CloudWebView) findViewById(R.id.cw_summary);
    }

    @Override
    protected void postInitUI() {
        // Only a person with a non-null stateFlag other than 1 is refreshed from the server; a
        // local one renders from its cached fields. The listener is added even when the activity
        // is finishing.
        if (person == null) {
            finish();
        } else {
            initViewCompontent();
            if (person.getStateFlag() != null && person.getStateFlag().intValue() != 1)
                doRefreshSelf();
        }

        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both objects so that processData can restore them after the activity is
        // recreated.
        outState.putParcelable(KEY_CONTACT, person);
        outState.putParcelable(KEY_SUBSCRIBE, subscribe);
    }

    @Override
    protected void onDestroy() {

        // Releases the web view and any prompt dialog before unregistering from PropertyCenter and
        // handing off to the base class.
        if (mCloudWebView != null)
            mCloudWebView.destroy();

        dismissPromptDialog();

        PropertyCenter.getInstance().removePropertyChangeListener(this);

        super.onDestroy();
    }

    private void doSynchroedPerson() {
        // For a local person (stateFlag 1), uploads it through doAddItemsFromServer. On success it
        // rebuilds the action bar so the icon can switch, then refreshes from the server. Any
        // other stateFlag goes straight to doRefreshSelf. Subscribe-mode persons are skipped.
        if (controller == null || person == null) {
            return;
        }
        if (isSubscribeMode(person.getTag()))
            return;
        if (person.getStateFlag().intValue() == 1) {
            controller.doAddItemsFromServer(ActivityViewFriendDetail.this, person, null, false, new ITaskCallback() {

                @Override
                public void onComplete(int errorCode, Object result) {
                    // Ignores late results once the screen is closing.
                    if (isFinishing())
                        return;
                    switch (errorCode) {
                        case 0:
                            // This local variable shadows the field, so the field keeps the old
                            // object until doRefreshSelf replaces it.
                            ContactPerson person = (ContactPerson) result;
                            // An action flag of 1500 on the returned person only shows a message,
                            // with no refresh.
                            if (person.getActionFlag().intValue() == 1500) {
                                ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_029));
                            } else {
                                initActionBar();
                                doRefreshSelf();
                            }
                            return;
                        default:
                            ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, errorCode);
                            break;
                    }
                }
            });
        } else {
            doRefreshSelf();
        }

    }

    final void doRefreshSelf() {

        if (controller == null || person == null) {
            return;
        }
        if (isSubscribeMode(person.getTag()))
            return;
        controller.doGetItemFromServer(person, new ITaskCallback() {

            @Override
            public void onComplete(int errorCode, Object result) {
                switch (errorCode) {
                    case 0:
                        // The closing check applies only to the success branch.
                        if (isFinishing())
                            return;
                        person = (ContactPerson) result;
                        initViewCompontent();
                        break;
                    case 41200:
                        person.invalidate();
                        ContactCache cache = controller.getCache();
                        cache.delete(person);
                        controller.getNewItemsFromServer(null, null, null);// 主动更新一次数据源
                        finish();
                    default:
                        ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, errorCode);
                        break;
                }
            }
        });
    }

    @SuppressLint({"NewApi"})
    final void initViewCompontent() {
        if (person == null)
            return;

        Account acc = AccountProxy.getInstance().getCurrentAccount();
        TextView tvIDCode = (TextView) findViewById(R.id.tv_idcode);
        TextView tvIDCodeDisplay = (TextView) findViewById(R.id.tv_idcode_display);
        // The ID-code rows are always hidden here.
        tvIDCode.setVisibility(View.GONE);
        tvIDCodeDisplay.setVisibility(View.GONE);
        cetRemark.setText(person.getRemark());
        // A null gender clears the icon and leaves the detection button text unchanged.
        if (person.getGender() == null) {
            ivSexImg.setBackgroundResource(0);
        } else {
            boolean isMale = person.getGender().booleanValue();
            ivSexImg.setBackgroundResource(isMale ? R.drawable.gender_male : R.drawable.gender_female);
            if (isMale) {
                btnAllowgeguaFM.setText(getString(R.string.his_test_permissions));
            } else {
                btnAllowgeguaFM.setText(getString(R.string.her_test_permissions));
            }
        }
        tvNickname.setText(person.getNickname());

        // Age fallback example: an age of null or 0 with an 18-character ID card is derived by
        // AccountUtil.getAge; a 15-character card keeps "0".
        String strAge = person.getAge() == null ? "0" : String.valueOf(person.getAge());
        if ("0".equals(strAge) && !TextUtils.isEmpty(person.getIDCard()) && 18 == person.getIDCard().length()) {
            strAge = AccountUtil.getAge(person.getIDCard());
        }

        tvAge.setText(strAge);
        tvAge.append(getString(R.string.china_age));
        ivCareAbout.setVisibility(person.isCare().booleanValue() ? View.VISIBLE : View.GONE);
        CloudImageLoader.getInstance().displayImage(person.getDisplayHeadPortraits(), rivAvatar);

        // The summary is hidden when offline or for a local person. Otherwise it loads the summary
        // page with the contact ID and the current account's access token. With no account it
        // stays visible but nothing is loaded.
        if (!NetUtil.isConnect(this) || (person.getStateFlag() != null && person.getStateFlag().intValue() == 1)) {
            mCloudWebView.setVisibility(View.GONE);
        } else {
            mCloudWebView.setVisibility(View.VISIBLE);
            if (acc != null) {
                String access_token = acc.getAccessToken();
                mCloudWebView.setVisibility(View.VISIBLE);
                String url = NetworkClient.getWebSitePath("/app/peekSummary?syncid=%s&access_token=%s", person.getContactPersonID(), access_token);
                mCloudWebView.loadUrl(url);
            }
        }
        // Events are wired after every render, so enabled states follow the latest person.
        initEventCompontent();
    }

    // 初始化事件组件
    @SuppressLint("ClickableViewAccessibility")
    private void initEventCompontent() {
        // 初始化允许“Ta的检测”按钮
        if (!person.getAllowgaugeFM()) {
            // Detection permission off: the button is greyed and disabled, with no click listener
            // set here.
            btnAllowgeguaFM.setTextColor(getResources().getColor(R.color.selector_chat_set));
            btnAllowgeguaFM.setEnabled(false);
        } else {
            btnAllowgeguaFM.setTextColor(Color.WHITE);
            btnAllowgeguaFM.setEnabled(true);
            btnAllowgeguaFM.setOnClickListener(this);
        }
        // 初始化允许“聊一聊”按钮
        if (person.getAllowchatFM() && isSynchroed) {
            // Chat needs both the contact's chat permission and a synchronized record (stateFlag
            // 2); otherwise the button is styled as pressed and made unclickable.
            btnChat.setClickable(true);
            btnChat.setOnClickListener(this);
        } else {
            btnChat.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_btn_white_pressed));
            btnChat.setTextColor(getResources().getColor(R.color.selector_chat_set));
            btnChat.setClickable(false);
        }
        // 初始化“Ta的健康总结”
        int viewType = person.getAllowViewTypeFM();
        // A viewType of 0 hides the summary and falls into the default, which removes the touch
        // handler. Types 1 and 2 install a tap handler that opens the full summary. Any other
        // value only removes the handler.
        switch (viewType) {
            case 0:
                mCloudWebView.setVisibility(View.GONE);
            default:
                mCloudWebView.setOnTouchListener(null);
                break;
            case 1:
            case 2:
                mCloudWebView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Each gesture starts by recording the down point and clearing the
                                // move flag.
                                down = new Point((int) event.getX(), (int) event.getY());
                                isMoved = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                up = new Point((int) event.getX(), (int) event.getY());
                                // 位移很小时仍视为点击
                                boolean isClick = Math.abs(up.x - down.x) < 50 && Math.abs(up.y - down.y) < 50;
                                // A gesture counts as a tap when it had no move events or when
                                // both deltas are under 50 px. Example: down (100,100), up
                                // (130,140) after moves is a tap; up (100,200) is treated as a
                                // scroll and ignored.
                                if (isMoved && !isClick) {
                                    break;
                                }
                                TemporaryData.save(ContactPerson.class.getName(), person);
                                ActivityWebViewContainer.callMe(ActivityViewFriendDetail.this);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                isMoved = true;
                                break;
                            default:
                                break;
                        }
                        // Returning true consumes every event, so the web view itself does not
                        // receive these touches.
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * Touch state shared across events of one gesture in the summary handler.
     */
    Point down, up;
    boolean isMoved = false;

    @Override
    public void onClick(View v) {

        // Handles the back button, detection, chat and the more button. The title also routes here
        // but matches no case.
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
            case R.id.btn_test:
                CentreDetectionActivity.callMe(this, person);
                break;

            case R.id.btn_chat:
                int chattype;
                Account account;

                // With a Subscribe, the person's id is set to its contact ID and the Subscribe is
                // attached, then a session with chat type 4098 is read or created for the current
                // account. Without one, the chat opens from the person directly.
                if (subscribe != null) {
                    chattype = 4098;
                    account = AccountProxy.getInstance().getCurrentAccount();
                    person.setId(person.getContactPersonID());
                    person.attach(subscribe);
                    ChatRoomActivity.callMe(this, MessageSessionCache.readOrCreateSession(account, person, chattype));
                } else {
                    ChatRoomActivity.callMe(this, person);
                }

                break;
            case R.id.actionbar_right_more:
                // The settings screen reads the person under this TemporaryData key.
                TemporaryData.save("contact_person_detail", person);
                ActivityViewFriendDetailSetting.callMe(this);

                break;
        }
    }

    private AlertDialog adPromptProfile = null;

    private void dismissPromptDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (adPromptProfile != null && adPromptProfile.isShowing()) {
            adPromptProfile.dismiss();
        }
    }

    Account mContactAccount = null; // 仅仅用来缓存远程服务器上的账户
    /**
     * The copy handed out by cloneContactAccount, kept so repeated calls return the same object.
     */
    private Account mContactAccountClone = null;

    /**
     * @return 联系人账户的克隆；尚无账户可克隆时返回 null。
     */
    final Account cloneContactAccount(boolean isRefresh) {
        // Returns the cached clone unless a refresh is asked for. With no account yet, it starts a
        // fetch and returns null, so callers must call again later. A failed clone also returns
        // null.
        if (mContactAccountClone == null || isRefresh) {
            if (mContactAccount == null) {
                doGetContactAccountDetailFromContact(person);
                return null;
            } else
                try {
                    mContactAccountClone = (Account) mContactAccount.clone();
                    return mContactAccountClone;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            return null;
        } else
            return mContactAccountClone;
    }

    private void doGetContactAccountDetailFromContact(final ContactPerson person) {
        // Does nothing for a null or local person. It first seeds mContactAccount from local
        // fields and clones it, so a clone exists before the network returns. Because
        // mContactAccount is set first, that clone call does not re-enter here. It then fetches
        // the other account by contact ID.
        if (person == null)
            return;
        if (person.getStateFlag().intValue() == 1) {
            return;
        }
        if (mContactAccount == null) {
            mContactAccount = new Account();
            fillLocalContactAccount(person);
            cloneContactAccount(true);
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();
        TaskPool.doGetOtherAccountTask(ActivityViewFriendDetail.this, account, person.getContactPersonID(), new TaskHost() {

            @Override
            public void onPostExecute(int actionId, BaseResult entity) {
                if (ActivityViewFriendDetail.this.isFinishing()) {
                    return;
                }
                NetworkClientResult clientResult = (NetworkClientResult) entity;
                int errorCode = clientResult.getErrorCode();
                switch (errorCode) {
                    case 0:
                        // Success replaces the seeded account with the server's and refreshes the
                        // clone.
                        mContactAccount = Account.createAccount(clientResult);
                        cloneContactAccount(true);
                        return;
                    default:
                        // Failure keeps any seeded account, creating one only if none exists, and
                        // shows an error toast.
                        if (mContactAccount == null) {
                            mContactAccount = new Account();
                            fillLocalContactAccount(person);
                            cloneContactAccount(true);
                        }
                        ErrorDialogUtil.showErrorToast(ActivityViewFriendDetail.this, 16, clientResult.getErrorCode());
                        break;
                }
            }
        });
    }

    final void fillLocalContactAccount(ContactPerson person) {
        // Copies local fields into mContactAccount, which the caller must have created. Height and
        // weight are parsed only when non-empty: "172.5" becomes 172.5f, and an empty value leaves
        // the field unset.
        if (person == null)
            return;

        mContactAccount.setId(person.getContactPersonID());

        String height = person.getHeight();
        if (!TextUtils.isEmpty(height)) {
            mContactAccount.setTall(Float.valueOf(height));
        }

        String weight = person.getWeight();
        if (!TextUtils.isEmpty(weight)) {
            mContactAccount.setWeight(Float.valueOf(weight));
        }
        mContactAccount.setPhone(person.getPhone());
        mContactAccount.setIDCard(person.getIDCard());
        mContactAccount.setMale(person.getGender());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A connectivity change hides the summary, then re-renders, which decides its visibility
        // again. A refresh event reloads only when its Integer matches person's id (not the
        // contact ID). A delete event closes the screen whatever its value.
        if (TextUtils.equals(evt.getPropertyName(), "property_connect_state")) {
            mCloudWebView.setVisibility(View.GONE);
            initViewCompontent();
        } else if (evt.getPropertyName().equals("property_cp_detail_refresh")) {
            Integer cppId = (Integer) evt.getNewValue();
            if (cppId != null && cppId.intValue() == person.getId().intValue()) {
                doRefreshSelf();
            }
        } else if (evt.getPropertyName().equals("property_cp_detail_del")) {
            finish();
        }
    }

    /**
     * Action bar icon listener for a local person: uploads and then refreshes.
     */
    class UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doSynchroedPerson();
        }
    }


    /**
     * Action bar icon listener for a synchronized person: reloads from the server.
     */
    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doRefreshSelf();
        }
    }


}
