/*
 * Binds one Message to a system list item that shows its type name as the title, its content and
 * its update time. setMessage stores the Message and registers it as observed local field 0, and
 * onChangeMessage turns each property change into a bit of mDirtyFlags. executeBindings takes and
 * clears those bits under the lock and rewrites only the affected text views. Instances come from
 * the static inflate and bind methods, and bind rejects a root whose tag names another layout.
 */
package com.sellarel.subscribe.databinding;

import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.Message;

public class MessageListItemSystemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * tv_time and container have ids but no expressions, so mapBindings puts them in slots 4 and 5
     * after the bound slots 0 to 3.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    public final android.support.v7.widget.CardView container;
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.TextView mboundView1;
    public final android.widget.TextView tvContent;
    public final android.support.v7.widget.CardView tvTime;
    public final android.widget.TextView tvTitle;
    // variables
    private Message mMessage;

    // Dirty Flags
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_time, 4);
        sViewsWithIds.put(com.sellarel.mcloud.kidney.R.id.container, 5);
    }
    /**
     * One observable local field is reserved for the Message; the six slots are cast by fixed
     * index, and the time text goes to mboundView1, while the tvTime card receives no bound value.
     */
    public MessageListItemSystemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.container = (android.support.v7.widget.CardView) bindings[5];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvContent = (android.widget.TextView) bindings[3];
        this.tvContent.setTag(null);
        this.tvTime = (android.support.v7.widget.CardView) bindings[4];
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x10 sits in every mask (0x13, 0x15, 0x19), so after the constructor's call the first pass
     * writes all three texts, replacing the initial -1.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit remains; executeBindings clears them to 0.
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
     * Id 27 routes to setMessage; other ids return false and leave the binding unchanged.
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
     * Points the listener at local field 0 to this Message and sets 0x1, found in every mask, so
     * all three texts are rewritten next pass; with a null message they are set to null.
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
     * Only local field 0 is observed; other field ids return false and cause no rebind.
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
        // Id 0 marks the whole message dirty; ids 10, 45 and 47 set 0x8 (content), 0x4 (typeName)
        // and 0x2 (upTime). Example: id 47 sets 0x2, which only 0x13 matches, so just
        // mboundView1's time text changes.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Unknown ids report no change and request no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshotting and clearing under one lock means bits set while views are written survive
        // and trigger another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String messageUpTime = null;
        java.lang.String messageTypeName = null;
        android.text.Spanned messageContent = null;
        com.sellarel.subscribe.bean.Message message = mMessage;

        // 0x1f is the union of all five bits; each inner mask adds 0x1 and 0x10 to one property
        // bit.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x13L) != 0 ) {
                    if(message != null) {
                        // read Message.upTime
                        messageUpTime = message.getUpTime();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0 ) {
                    if(message != null) {
                        // read Message.typeName
                        messageTypeName = message.getTypeName();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0 ) {
                    if(message != null) {
                        // read Message.content
                        messageContent = message.getContent();
                    }
            }
        }

        // Example: after only typeName changes (0x4), 0x4 matches 0x15 alone, so only tvTitle is
        // written below.
        if ((dirtyFlags & 0x13L) != 0) {

            this.mboundView1.setText(messageUpTime);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.tvContent.setText(messageContent);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.tvTitle.setText(messageTypeName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): message.upTime
        flag 2 (0x4L): message.typeName
        flag 3 (0x8L): message.content
        flag 4 (0x10L): null
    flag mapping end*/
    public static MessageListItemSystemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Without a component the overloads use DataBindingUtil's default one.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemSystemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<MessageListItemSystemBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.message_list_item_system, root, attachToRoot, bindingComponent);
    }
    public static MessageListItemSystemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemSystemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then validated by bind.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.message_list_item_system, null, false), bindingComponent);
    }
    public static MessageListItemSystemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MessageListItemSystemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root tag from any other layout throws RuntimeException rather than binding the wrong
        // views.
        if (!"layout/message_list_item_system_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageListItemSystemBinding(bindingComponent, view);
    }
}
