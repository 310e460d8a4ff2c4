/*
 * Binds one Message to a broadcast row: the type name as title, the sender name, the time and
 * rich-text content. It also shows a red dot only while the message is unread. The message is
 * registered as the observed object in slot 0, and property notifications come back through
 * onFieldChange and onChangeMessage, which turn each known property id into a dirty bit.
 * executeBindings reads the pending bits, refetches only the properties whose masks overlap them
 * and writes just those views. Bit 0x1 (new message) and bit 0x40 (invalidateAll) are in every
 * mask.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.mcloud.kidney.R;

public class MessageListItemBroadCastBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 6);
        // Container and avatar are found by id into slots 6 and 7; they are exposed, but nothing
        // here sets their content.
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 7);
    }
    // views
    public final android.support.v7.widget.CardView container;
    public final android.widget.ImageView ivAvatar;
    private final android.widget.FrameLayout rootLayout;
    private final android.widget.ImageView ivRedDot;
    public final android.widget.TextView tvContent;
    public final android.widget.TextView tvName;
    public final android.widget.TextView tvTime;
    public final android.widget.TextView tvTitle;
    // variables
    private com.sellarel.subscribe.bean.Message mMessage;
    /**
     * Bits: 0x1 message, 0x2 read, 0x4 typeName, 0x8 content, 0x10 upTime, 0x20 userName, 0x40
     * full invalidate. Content and upTime sit on different bits than in
     * MessageListItemAlertBinding, so masks cannot be copied between the two.
     */
    private long mDirtyFlags = -1L;

    public MessageListItemBroadCastBinding(DataBindingComponent bindingComponent, View root) {
        // There is one observed local field, slot 0, which holds the message.
        super(bindingComponent, root, 1);
        // There are 8 view slots, 0 through 7.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.container = (android.support.v7.widget.CardView) bindings[6];
        this.ivAvatar = (android.widget.ImageView) bindings[7];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.ivRedDot = (android.widget.ImageView) bindings[1];
        this.ivRedDot.setTag(null);
        this.tvContent = (android.widget.TextView) bindings[3];
        this.tvContent.setTag(null);
        this.tvName = (android.widget.TextView) bindings[5];
        this.tvName.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[4];
        this.tvTime.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is part of every mask in executeBindings, so this bit alone refreshes all
                // five bound views.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            // 27 is the variable id paired with message; any other id returns false.
            case 27 : // message
                setMessage((com.sellarel.subscribe.bean.Message) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(com.sellarel.subscribe.bean.Message Message) {
        // Replaces the observer registration in slot 0, so notifications from a previously set
        // message no longer reach this binding.
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public com.sellarel.subscribe.bean.Message getMessage() {
        return mMessage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; other slots return false and request nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeMessage((com.sellarel.subscribe.bean.Message) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMessage(com.sellarel.subscribe.bean.Message Message, int fieldId) {
        // A listed id sets its bit and returns true so the base class schedules a rebind; unlisted
        // ids return false and schedule nothing. Example: an upTime change (47) sets 0x10, which
        // only mask 0x51 contains, so only tvTime is rewritten.
        switch (fieldId) {
            case 0: { // whole object
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 47: { // upTime
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 10: { // content
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 34: { // read
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 45: { // typeName
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 49: { // userName
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying then zeroing under the lock keeps bits set during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String messageUpTime = null;
        android.text.Spanned messageContent = null;
        int ViewRedDotViewVISIBLEnullnullnull = 0;
        java.lang.String messageTypeName = null;
        java.lang.String messageUserName = null;
        boolean messageRead = false;
        android.graphics.drawable.Drawable MessageIsRedDotViewRoundRed = null;
        com.sellarel.subscribe.bean.Message message = mMessage;

        // 0x7f is the union of the seven bits; if none of them is set, no property is read.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x51 is new message (0x1), upTime (0x10) and invalidate (0x40); the other reads
                // follow the same pattern with their own bit.
                if ((dirtyFlags & 0x51L) != 0 && message != null) {
                    // read message.upTime
                    messageUpTime = message.getUpTime();
                }
                if ((dirtyFlags & 0x43L) != 0) {
                    if (message != null) {
                        // read message.isRead()
                        messageRead = message.isRead();
                    }
                    // Bits 0x80 to 0x400 mark the branch taken and exist only in the local copy;
                    // later checks do not read them.
                    if((dirtyFlags & 0x43L) != 0) {
                        if(messageRead) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                        }
                    }

                    // read message.isRead() ? @drawable/translucent : @drawable/red_dot
                    MessageIsRedDotViewRoundRed = messageRead ? getDrawableFromResource(com.sellarel.subscribe.R.drawable.translucent) : getDrawableFromResource(com.sellarel.subscribe.R.drawable.red_dot);
                    // read message.isRead() ? View.GONE : View.VISIBLE
                    ViewRedDotViewVISIBLEnullnullnull = messageRead ? android.view.View.GONE : android.view.View.VISIBLE;
                }

                if ((dirtyFlags & 0x49L) != 0 && message != null) {
                    // read message.content
                    messageContent = message.getContent();
                }
                if ((dirtyFlags & 0x45L) != 0 && message != null) {
                    // read message.typeName
                    messageTypeName = message.getTypeName();
                }
                if ((dirtyFlags & 0x61L) != 0 && message != null) {
                    // read message.userName
                    messageUserName = message.getUserName();
                }

        }
        // Every write uses the same mask as its read, so a view is touched only when its value was
        // recomputed in this pass, not overwritten with a null default.
        if ((dirtyFlags & 0x43L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.ivRedDot, MessageIsRedDotViewRoundRed);
            this.ivRedDot.setVisibility(ViewRedDotViewVISIBLEnullnullnull);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            // Content is a Spanned, so its spans reach the TextView.
            this.tvContent.setText(messageContent);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.tvName.setText(messageUserName);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            this.tvTime.setText(messageUpTime);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            this.tvTitle.setText(messageTypeName);
        }
    }

    /**
     * Inflates the layout without a parent and returns its binding.
     * @param inflater The LayoutInflater used to create the views.
     * @return The binding of the inflated layout.
     */
    public static MessageListItemBroadCastBinding inflate(LayoutInflater inflater) {
       return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemBroadCastBinding inflate(LayoutInflater inflater,
                                                DataBindingComponent bindingComponent) {
       // Inflates with no parent; bind then checks the root tag before building.
       return bind(inflater.inflate(R.layout.message_list_item_broad_cast, null, false), bindingComponent);
    }
    /**
     * Inflates the layout and returns its binding.
     * @param inflater The LayoutInflater used to create the views.
     * @param rootHook The parent view group of the inflated layout.
     * @param attachToRoot if true, then the view is added to rootHook, else the rootHook argument
     * is just used to set up the LayoutParams for the view.
     * @return The binding of the inflated layout.
     */
    public static MessageListItemBroadCastBinding inflate(LayoutInflater inflater, ViewGroup rootHook,
                                                boolean attachToRoot) {
        return inflate(inflater, rootHook, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemBroadCastBinding inflate(LayoutInflater inflater, ViewGroup rootHook,
                                                boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (MessageListItemBroadCastBinding)DataBindingUtil.inflate(inflater, R.layout.message_list_item_broad_cast, rootHook, attachToRoot, bindingComponent);
    }
    /**
     * Binds a view that was inflated from this layout.
     * @param root The view tree's root.
     * @return The binding of the view.
     */
    public static MessageListItemBroadCastBinding bind(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemBroadCastBinding bind(View root, DataBindingComponent bindingComponent) {
        // Rejects a root from a different layout with a RuntimeException naming the tag found,
        // before the constructor casts its views.
        if (!"layout/message_list_item_broad_cast_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag()); 
        }
        return new MessageListItemBroadCastBinding(bindingComponent, root);
    }


}
