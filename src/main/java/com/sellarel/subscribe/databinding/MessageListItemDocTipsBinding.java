/*
 * Binds one Message to a list item showing a title, content, sender name, time, an unread marker
 * and a state icon. setMessage (or setVariable with id 27) stores the Message and registers it as
 * observed local field 0. Its property changes arrive in onFieldChange, which turns each property
 * id into a bit of mDirtyFlags and asks for a rebind. executeBindings later takes and clears those
 * bits under the object lock, re-reads only the properties whose masks are hit and writes only the
 * matching views. The static inflate and bind methods build instances, and bind refuses a root
 * whose tag names another layout.
 */
package com.sellarel.subscribe.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.bean.Message;

public class MessageListItemDocTipsBinding extends android.databinding.ViewDataBinding  {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with an id but no binding expression go into slots 7 and 8 of the array built by
     * mapBindings; the bound views take slots 0 to 6.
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
     * The 1 passed to super reserves one observable local field, slot 0, which setMessage fills
     * with the Message; the constructor ends with invalidateAll so the first pass fills every
     * view.
     */
    public MessageListItemDocTipsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // 9 is the slot count: 0 to 6 for views with binding tags plus 7 and 8 from sViewsWithIds,
        // and the casts below depend on that fixed order.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (android.support.v7.widget.CardView) bindings[7];
        this.ivAvatar = (android.widget.ImageView) bindings[8];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        // Each bound view's tag is cleared once mapBindings has used it to locate the view.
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
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x80 is the one bit present in every mask tested by executeBindings (0xc1, 0x91, 0x83, 0x85,
     * 0x89, 0xa1), so setting it alone makes the next pass re-read every property and rewrite all
     * six bound views; it also replaces the initial -1.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, including the all-ones -1 held before the constructor's
     * invalidateAll; executeBindings zeroes the flags, so this is false after a pass until new
     * changes arrive.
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
     * Id 27 goes to setMessage, where a non-Message object fails the cast with ClassCastException;
     * any other id returns false and changes nothing.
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
     * updateRegistration(0, ...) moves the property listener to this object so its later changes
     * reach onFieldChange; bit 0x1 is in every mask, so a new message rewrites all six views, and
     * a null one leaves every text null.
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
     * Only local field 0, the registered Message, is observed; any other field id returns false
     * and requests no rebind.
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
        // Id 0 means any property may have changed and sets 0x1, refreshing every view; each other
        // known id sets one property bit. Example: id 9 sets 0x8, which only the 0x89 mask tests,
        // so just isClosed is re-read and only mboundView3's icon changes.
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
        // Unknown property ids return false, so such a change triggers no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing in one locked step means a change that lands while views are being
        // written sets fresh bits in mDirtyFlags and is picked up by a later pass rather than
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when message is null: texts become null, read stays false so the
        // marker shows on red_dot, and isClosed stays false so the message_btn_doing icon is used.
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

        // 0xff covers bits 0 to 7, the seven property bits plus the 0x80 invalidate bit.
        if ((dirtyFlags & 0xffL) != 0) {


            // Each mask joins one property bit with 0x1 (new message) and 0x80 (invalidate all);
            // here 0xc1 is 0x80 | 0x40 | 0x01 for userName.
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
            // 0x83 covers read (0x2); the marker's background and its visibility both come from
            // this one read value.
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
                // A read message hides the marker (GONE) over the translucent background; an
                // unread one shows it (VISIBLE) on red_dot.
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
            // 0x89 covers isClosed (0x8).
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
                // The icon is chosen even with a null message, giving message_btn_doing because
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

        // Views are written only when their mask is hit. Example: a pass with only bit 0x20
        // (upTime) matches 0xa1 alone, so tvTime is the only view updated.
        if ((dirtyFlags & 0x85L) != 0) {

            this.tvTitle.setText(messageTypeName);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            // Background and visibility are written together because both depend on the same 0x83
            // bits.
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
    public static MessageListItemDocTipsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads without a DataBindingComponent use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemDocTipsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<MessageListItemDocTipsBinding>inflate(inflater, R.layout.message_list_item_doc_tips, root, attachToRoot, bindingComponent);
    }
    public static MessageListItemDocTipsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemDocTipsBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then passed through bind, which checks the root tag.
        return bind(inflater.inflate(R.layout.message_list_item_doc_tips, null, false), bindingComponent);
    }
    public static MessageListItemDocTipsBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemDocTipsBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root inflated from another layout carries a different tag and makes bind throw
        // RuntimeException instead of casting the wrong view tree.
        if (!"layout/message_list_item_doc_tips_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageListItemDocTipsBinding(bindingComponent, view);
    }
}
