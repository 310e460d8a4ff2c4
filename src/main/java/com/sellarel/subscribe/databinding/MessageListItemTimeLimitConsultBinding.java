/*
 * Binds one Message to a list item with a title, content, sender name, time, an unread marker and
 * a state icon. The Message set through setMessage or setVariable is registered as observed local
 * field 0. Property changes come in through onFieldChange, where onChangeMessage maps each
 * property id to a bit of mDirtyFlags and a rebind is requested. executeBindings then snapshots
 * and clears those bits, re-reads just the properties whose masks match and writes just those
 * views. Static inflate and bind methods create instances, and bind checks that the root's tag
 * belongs to this layout.
 */
package com.sellarel.subscribe.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.bean.Message;

public class MessageListItemTimeLimitConsultBinding extends android.databinding.ViewDataBinding  {

    /**
     * No included layouts, so null is handed to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Id-only views container and iv_avatar fill slots 7 and 8; the seven tagged views use slots 0
     * to 6.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    public final android.support.v7.widget.CardView container;
    public final android.widget.ImageView ivAvatar;
    private final android.widget.FrameLayout mboundView0;
    private final android.widget.ImageView mboundView1;
    private final android.widget.ImageView mboundView3;
    public final android.widget.TextView tvContent;
    public final android.widget.TextView tvName;
    public final android.widget.TextView tvTime;
    public final android.widget.TextView tvTitle;
    // variables
    private Message mMessage;

    // Dirty Flags
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container, 7);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 8);
    }
    /**
     * super reserves one observable local field for the Message; the constructor must end with
     * invalidateAll so that the first pass writes every bound view.
     */
    public MessageListItemTimeLimitConsultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Nine slots: tagged views at 0 to 6 plus the two from sViewsWithIds, which fixes the
        // indexes used by each cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (android.support.v7.widget.CardView) bindings[7];
        this.ivAvatar = (android.widget.ImageView) bindings[8];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        // Bound views lose their tag after mapBindings has located them.
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.tvContent = (android.widget.TextView) bindings[4];
        this.tvContent.setTag(null);
        this.tvName = (android.widget.TextView) bindings[6];
        this.tvName.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[5];
        this.tvTime.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.tvTitle.setTag(null);
        // Records this binding on the root so it can be retrieved from the view later.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x80 is shared by all six masks in executeBindings (0xc1, 0x91, 0x83, 0x85, 0x89, 0xa1), so
     * this single bit makes the next pass re-read every property; it also overwrites the initial
     * -1.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Any set bit counts as pending, including the -1 held before invalidateAll; a completed pass
     * resets the flags to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 27 is the only variable this layout accepts and goes to setMessage (a non-Message value
     * there throws ClassCastException); other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // message
            case 27 :
                setMessage((Message) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Moves the observed field 0 to the given Message so its later changes reach onFieldChange;
     * 0x1 is in every mask, so all six views are refreshed, and with null every text ends up null.
     */
    public void setMessage(Message Message) {
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public Message getMessage() {
        return mMessage;
    }

    /**
     * Local field 0 is the only observed object; other field ids are ignored with false, so no
     * rebind follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMessage((Message) object, fieldId);
        }
        return false;
    }
    // maps a changed property id of the message to its dirty flag
    private boolean onChangeMessage(Message Message, int fieldId) {
        // Id 0 sets 0x1 and refreshes everything; the other known ids each set one property bit.
        // Example: id 34 sets 0x2, which only 0x83 matches, so just read is re-read and only the
        // unread marker's background and visibility change.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 47) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // An unrecognised property id returns false and leaves the flags untouched.
        return false;
    }

    /**
     * Does the work requested by requestRebind.
     */
    @Override
    protected void executeBindings() {
        // Copy and reset happen under one lock, so a change arriving mid-pass sets new bits for a
        // later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults used when message is null: texts become null, read false shows the marker on
        // red_dot, and isClosed false selects message_btn_doing.
        android.text.Spanned messageContent = null;
        java.lang.String messageUserName = null;
        int readMboundView1AndroidVisibility = 0;
        android.graphics.drawable.Drawable readMboundView1AndroidBackground = null;
        boolean isClosed = false;
        android.graphics.drawable.Drawable isClosedMboundView3Drawable = null;
        boolean messageRead = false;
        java.lang.String messageTypeName = null;
        java.lang.String messageUpTime = null;
        com.sellarel.subscribe.bean.Message message = mMessage;

        // 0xff spans the seven property bits and the 0x80 invalidate bit.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is 0x80 | 0x40 | 0x01: invalidate, userName, or a new message.
            if ((dirtyFlags & 0xc1L) != 0 ) {
                    if(message != null) {
                        // read Message.userName
                        messageUserName = message.getUserName();
                    }
            }
            if ((dirtyFlags & 0x91L) != 0 ) {
                    if(message != null) {
                        // read Message.content
                        messageContent = message.getContent();
                    }
            }
            // 0x83 (invalidate, read, new message) drives both the marker background and its
            // visibility from the one read value.
            if ((dirtyFlags & 0x83L) != 0 ) {
                    if(message != null) {
                        // read Message.read
                        messageRead = message.isRead();
                    }
                if((dirtyFlags & 0x83L) != 0) {
                    if(messageRead) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x1000L;
                    }
                }
                // Read means the marker is GONE over the translucent background; unread means it
                // is VISIBLE on red_dot.
                if((dirtyFlags & 0x83L) != 0) {
                        // read Message.read
                    readMboundView1AndroidBackground = ((messageRead) ? (getDrawableFromResource(com.sellarel.subscribe.R.drawable.translucent)) : (getDrawableFromResource(com.sellarel.subscribe.R.drawable.red_dot)));
                    readMboundView1AndroidVisibility = ((messageRead) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
            }
            if ((dirtyFlags & 0x85L) != 0 ) {
                    if(message != null) {
                        // read Message.typeName
                        messageTypeName = message.getTypeName();
                    }
            }
            // 0x89 covers isClosed (0x8) together with 0x1 and 0x80.
            if ((dirtyFlags & 0x89L) != 0 ) {
                    if(message != null) {
                        // read Message.isClosed
                        isClosed = message.isClosed();
                    }
                if((dirtyFlags & 0x89L) != 0) {
                    if(isClosed) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // Picked even when message is null, which then yields message_btn_doing since
                // isClosed keeps its false default.
                isClosedMboundView3Drawable = ((isClosed) ? (getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_done)) : (getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_doing)));
            }
            if ((dirtyFlags & 0xa1L) != 0 ) {
                    if(message != null) {
                        // read Message.upTime
                        messageUpTime = message.getUpTime();
                    }
            }
        }

        // Each view is written only if its mask matches. Example: a pass with just 0x40 (userName)
        // hits 0xc1 alone, so tvName is the only view set.
        if ((dirtyFlags & 0x85L) != 0) {

            this.tvTitle.setText(messageTypeName);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            // Both marker properties are set together because they share the 0x83 mask.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, readMboundView1AndroidBackground);
            this.mboundView1.setVisibility(readMboundView1AndroidVisibility);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView3, isClosedMboundView3Drawable);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            this.tvContent.setText(messageContent);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.tvName.setText(messageUserName);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            this.tvTime.setText(messageUpTime);
        }
    }
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): message.read
        flag 2 (0x4L): message.typeName
        flag 3 (0x8L): message.isClosed
        flag 4 (0x10L): message.content
        flag 5 (0x20L): message.upTime
        flag 6 (0x40L): message.userName
        flag 7 (0x80L): null
        flag 8 (0x100L): message.read ? @drawable/translucent : @drawable/red_dot
        flag 9 (0x200L): message.read ? @drawable/translucent : @drawable/red_dot
        flag 10 (0x400L): message.isClosed ? @drawable/message_btn_done : @drawable/message_btn_doing
        flag 11 (0x800L): message.isClosed ? @drawable/message_btn_done : @drawable/message_btn_doing
        flag 12 (0x1000L): message.read ? View.GONE : View.VISIBLE
        flag 13 (0x2000L): message.read ? View.GONE : View.VISIBLE
    flag mapping end*/
    public static MessageListItemTimeLimitConsultBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemTimeLimitConsultBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<MessageListItemTimeLimitConsultBinding>inflate(inflater, R.layout.message_list_item_time_limit_consult, root, attachToRoot, bindingComponent);
    }
    public static MessageListItemTimeLimitConsultBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemTimeLimitConsultBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated with no parent, then handed to bind, which checks the root tag.
        return bind(inflater.inflate(R.layout.message_list_item_time_limit_consult, null, false), bindingComponent);
    }
    public static MessageListItemTimeLimitConsultBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemTimeLimitConsultBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root from a different layout has another tag and makes bind throw RuntimeException
        // before any cast over the wrong view tree.
        if (!"layout/message_list_item_time_limit_consult_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageListItemTimeLimitConsultBinding(bindingComponent, view);
    }
}
