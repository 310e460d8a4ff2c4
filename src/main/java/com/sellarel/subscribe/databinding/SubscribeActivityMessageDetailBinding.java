/*
 * Binds the message-detail layout to a Message and a title string. The Message decides whether the
 * screen is in its closed or open state: message type 7, or isClosed() on any other type, counts
 * as closed. That state sets the visibility of two panels, the send menu bar and a divider view,
 * while the title goes straight into the toolbar text. Setters and change callbacks OR bits into
 * mDirtyFlags, and executeBindings takes them and updates only the affected views. Instances come
 * from inflate or bind, which check the root view's layout tag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.widget.SendMenuBar;

public class SubscribeActivityMessageDetailBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Nothing is included, so only this layout's views are resolved.
        sIncludes = null;
        // Slots 6 to 10 are found by resource id. Slots 1 to 5 are tagged views that
        // executeBindings writes to.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 6);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 7);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_right, 8);
        sViewsWithIds.put(com.sellarel.mcloud.kidney.R.id.fragment_message_detail, 9);
        sViewsWithIds.put(com.sellarel.mcloud.kidney.R.id.fragment_message_normal_detail, 10);
    }

    public final ImageView actionbarLeft;
    public final ImageView actionbarRight;
    public final Toolbar cloudToolbar;
    public final FrameLayout fragmentMessageDetail;
    public final FrameLayout fragmentMessageNormalDetail;
    /**
     * Root view plus two unnamed panels whose visibility follows the closed state, in opposite
     * directions.
     */
    private final CoordinatorLayout mboundView0;
    private final RelativeLayout mboundView2;
    private final RelativeLayout mboundView5;
    /**
     * Becomes INVISIBLE, not GONE, when closed, so it keeps its space in the layout.
     */
    public final SendMenuBar sendMenu;
    public final TextView toolbarTitle;
    public final View view2;
    // variables
    private Message mMessage;
    /**
     * Plain string with no registration, so only setTitle can mark it dirty.
     */
    private String mTitle;
    /**
     * Bit 0x1 marks the message, 0x2 the title, 0x4 message field 29, 0x8 message field 9 and 0x10
     * a full refresh. The initial -1 makes hasPendingBindings true at once.
     */
    private long mDirtyFlags = -1L;

    public SubscribeActivityMessageDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the single observable registration, the Message.
        super(bindingComponent, root, 1);
        // 11 slots cover indices 0 through 10.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[7];
        this.actionbarRight = (ImageView) bindings[8];
        this.cloudToolbar = (Toolbar) bindings[6];
        this.fragmentMessageDetail = (FrameLayout) bindings[9];
        this.fragmentMessageNormalDetail = (FrameLayout) bindings[10];
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView2 = (RelativeLayout) bindings[2];
        // Marker tags are cleared on every view this binding writes to, so they can be reused.
        this.mboundView2.setTag(null);
        this.mboundView5 = (RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.sendMenu = (SendMenuBar) bindings[4];
        this.sendMenu.setTag(null);
        this.toolbarTitle = (TextView) bindings[1];
        this.toolbarTitle.setTag(null);
        this.view2 = (View) bindings[3];
        this.view2.setTag(null);
        setRootTag(root);
        // bindings processing
        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of both masks 0x1d and 0x12, so a full refresh redoes visibility and
            // the title.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 27:
                setMessage((Message) variable);
                break;
            case 44:
                setTitle((String) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setMessage(@Nullable Message Message) {
        // Moves the change listener to the new Message before storing it, so later field changes
        // on it reach onChangeMessage.
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public Message getMessage() {
        return mMessage;
    }

    public void setTitle(@Nullable String Title) {
        // A String cannot be observed, so this setter is the only way the toolbar title changes.
        this.mTitle = Title;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeMessage((Message) object, fieldId);
        }
        return false;
    }

    private boolean onChangeMessage(Message Message, int fieldId) {
        // Field ids 0, 9 and 29 each set their own bit. All three bits fall inside 0x1d and
        // recompute the whole closed state. Other field ids are ignored.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 9: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 29: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock keeps a change made mid-pass for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Message message = mMessage;
        java.lang.String title = mTitle;
        boolean messageIsClosed = false;
        int messageIsClosedViewGONEViewVISIBLE = 0;
        int messageIsClosedViewVISIBLEViewGONE = 0;
        int messageIsClosedViewINVISIBLEViewVISIBLE = 0;
        int messageGetMsgType = 0;
        boolean messageGetMsgTypeInt7 = false;

        // 0x1d covers a new message, field 9, field 29 or a full refresh. Any of these recomputes
        // the type and the closed state.
        if ((dirtyFlags & 0x1dL) != 0) {
            if (message != null) {
                // read message.msgType
                messageGetMsgType = message.getMsgType();
            }


            // read message.msgType == 7
            messageGetMsgTypeInt7 = (messageGetMsgType) == (7);
            // Bit 0x80 is set only when the type is not 7. The next block uses it to decide
            // whether isClosed() needs reading.
            if ((dirtyFlags & 0x1dL) != 0) {
                if (messageGetMsgTypeInt7) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        }
        // Depends on the bit added just above, so this order of blocks must be kept. A null
        // message leaves messageIsClosed false.
        if ((dirtyFlags & 0x80L) != 0) {

            if (message != null) {
                // read message.closed
                messageIsClosed = message.isClosed();
            }
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            // a message of type 7 is treated as closed
            if (messageGetMsgTypeInt7) {
                // Overrides whatever isClosed() might report. A null message reads as type 0, so
                // it is never forced closed.
                messageIsClosed = true;
            }
            if ((dirtyFlags & 0x1dL) != 0) {
                if (messageIsClosed) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                }
            }


            // read message.closed ? View.VISIBLE : View.GONE
            messageIsClosedViewVISIBLEViewGONE = ((messageIsClosed) ? View.VISIBLE : View.GONE);
            // read message.closed ? View.INVISIBLE : View.VISIBLE
            messageIsClosedViewINVISIBLEViewVISIBLE = ((messageIsClosed) ? View.INVISIBLE : View.VISIBLE);
            // read message.closed ? View.GONE : View.VISIBLE
            messageIsClosedViewGONEViewVISIBLE = ((messageIsClosed) ? View.GONE : View.VISIBLE);
        }
        // batch finished
        if ((dirtyFlags & 0x1dL) != 0) {
            // The four visibility writes happen together, so the panels never show a mix of
            // states.
            this.mboundView2.setVisibility(messageIsClosedViewGONEViewVISIBLE);
            this.mboundView5.setVisibility(messageIsClosedViewVISIBLEViewGONE);
            this.sendMenu.setVisibility(messageIsClosedViewINVISIBLEViewVISIBLE);
            this.view2.setVisibility(messageIsClosedViewINVISIBLEViewVISIBLE);
        }
        // 0x12 covers a title change or a full refresh; message changes leave the title alone.
        if ((dirtyFlags & 0x12L) != 0) {
            this.toolbarTitle.setText(title);
        }
    }
    @NonNull
    public static SubscribeActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates against the given parent and attaches only if attachToRoot is true.
        return DataBindingUtil.<SubscribeActivityMessageDetailBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_activity_message_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SubscribeActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Parentless inflation goes through bind and its tag check.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_activity_message_detail, null, false), bindingComponent);
    }
    @NonNull
    public static SubscribeActivityMessageDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityMessageDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag is not this layout's marker throws a RuntimeException that names the
        // tag found.
        if (!"layout/subscribe_activity_message_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeActivityMessageDetailBinding(bindingComponent, view);
    }

}
