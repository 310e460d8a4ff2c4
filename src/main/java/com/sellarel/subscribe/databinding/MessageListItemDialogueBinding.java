/*
 * Binds one Message to the views of the dialogue list item layout, keeping texts, the read dot and
 * the status icon current. Changes arrive either through setMessage or as property callbacks from
 * the registered message, and each one sets a dirty bit and requests a rebind. executeBindings
 * then swaps those bits out under the lock, reads just the getters the bits select, and updates
 * just the affected views. The static inflate and bind methods build instances and refuse roots
 * from other layouts.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.bean.Message;

public class MessageListItemDialogueBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 7 and 8 of the bindings array are filled by these id lookups; slots 0 to 6 are the
     * tagged views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.container, 7);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 8);
    }

    // views
    public final CardView container;
    public final ImageView ivAvatar;
    private final FrameLayout flItem;
    private final ImageView ivRead;
    private final ImageView ivStatus;
    public final TextView tvContent;
    public final TextView tvName;
    public final TextView tvTime;
    public final TextView tvTitle;
    // variables
    private Message mMessage;

    // dirty flag
    private long mDirtyFlags = -1;

    /**
     * Expects a root inflated from this layout; bind verifies its tag first.
     */
    public MessageListItemDialogueBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Nine entries: the root FrameLayout at 0, bound views at 1 to 6, and the two id-mapped
        // views at 7 and 8; a mismatched view type fails its cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (CardView) bindings[7];
        this.ivAvatar = (ImageView) bindings[8];
        this.flItem = (FrameLayout) bindings[0];
        this.ivRead = (ImageView) bindings[1];
        // Clears each bound view's marker tag after it is captured.
        this.ivRead.setTag(null);
        this.ivStatus = (ImageView) bindings[3];
        this.ivStatus.setTag(null);
        this.tvContent = (TextView) bindings[4];
        this.tvContent.setTag(null);
        this.tvName = (TextView) bindings[6];
        this.tvName.setTag(null);
        this.tvTime = (TextView) bindings[5];
        this.tvTime.setTag(null);
        this.tvTitle = (TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x80 and schedules a pass that fills all bound views, using
        // defaults if no message is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the whole message, 0x2 read, 0x4 typeName, 0x8 closed, 0x10 content, 0x20
            // upTime, 0x40 userName, 0x80 everything; 0x80 alone satisfies every view mask.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including ones from callbacks since the last pass, reports pending
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Only id 27 is handled; it goes to setMessage, other ids return false and leave the
            // binding unchanged.
            case 27:
                setMessage((Message) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setMessage(Message Message) {
        // Registers the message in observer slot 0; its property changes then come back through
        // onFieldChange.
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized (this) {
            // 0x1 appears in every view mask, so a new message refreshes all six bound views.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public Message getMessage() {
        return mMessage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only slot 0 is observed; any other slot returns false and no rebind follows.
                return onChangeMessage((Message) object, fieldId);
        }
        return false;
    }

    private boolean onChangeMessage(Message Message, int fieldId) {
        switch (fieldId) {
            // Id 0 flags the whole message; the named ids each flag one property, so a single
            // property change rewrites one view; returning true asks for a rebind.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 45: {
                // typeName
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 9: {
                // closed
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 34: {
                // read
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 49: {
                // userName
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 10: {
                // content
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 47: {
                // upTime
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing under one lock lets changes that land during the pass set bits for
        // another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Spanned messageContent = null;
        boolean messageRead = false;
        Message message = mMessage;
        String messageUpTime = null;
        int msgStatusUnreadVISIBLEGONE = 0;
        Drawable msgStatusUnreadAndroidDrawableRedDotViewsIvReadAndroidDrawableTranslucent = null;
        boolean messageClosed = false;
        Drawable ivStatusAndroidSrcDrawableConsultDoing = null;
        String messageTypeName = null;
        String messageUserName = null;

        // 0xff spans all externally set bits; bits above it are set only locally below.
        if ((dirtyFlags & 0xffL) != 0) {
            // A null message leaves all getters unread: null texts, the red dot visible and the
            // doing icon shown.
            if (message != null) {
                // For example, an upTime change sets 0x20; only 0xa1 matches it, so only tvTime is
                // refreshed.
                if ((dirtyFlags & 0x91L) != 0) {
                    // read message.content
                    messageContent = message.getContent();
                }
                if ((dirtyFlags & 0x83L) != 0) {
                    // read message.read
                    messageRead = message.isRead();
                }
                if ((dirtyFlags & 0xa1L) != 0) {
                    // read message.upTime
                    messageUpTime = message.getUpTime();
                }
                if ((dirtyFlags & 0x85L) != 0) {
                    // read message.typeName
                    messageTypeName = message.getTypeName();
                }
                if ((dirtyFlags & 0x89L) != 0) {
                    // read message.closed
                    messageClosed = message.isClosed();
                }
                if ((dirtyFlags & 0xc1L) != 0) {
                    // read message.userName
                    messageUserName = message.getUserName();
                }
            }

            // Read maps to translucent and GONE; unread maps to red_dot and VISIBLE.
            if ((dirtyFlags & 0x83L) != 0) {
                if (messageRead) {
                    // These branch bits live only in the local copy and no later check here reads
                    // them.
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x1000L;
                }
                // read message.read ? @drawable/translucent : @drawable/red_dot
                msgStatusUnreadAndroidDrawableRedDotViewsIvReadAndroidDrawableTranslucent = messageRead ? getDrawableFromResource(com.sellarel.subscribe.R.drawable.translucent) : getDrawableFromResource(com.sellarel.subscribe.R.drawable.red_dot);
                // read message.read ? View.GONE : View.VISIBLE
                msgStatusUnreadVISIBLEGONE = ((messageRead) ? (View.GONE) : (View.VISIBLE));
            }
            // Closed shows message_btn_done, open shows message_btn_doing; the drawable is fetched
            // on every pass that includes closed.
            if ((dirtyFlags & 0x89L) != 0) {
                if (messageClosed) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
                // read message.closed ? @drawable/message_btn_done : @drawable/message_btn_doing
                ivStatusAndroidSrcDrawableConsultDoing = messageClosed ? getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_done) : getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_doing);
            }
        }
        // The same masks gate the writes, so only views with freshly computed values are updated.
        if ((dirtyFlags & 0x83L) != 0) {
            ViewBindingAdapter.setBackground(this.ivRead, msgStatusUnreadAndroidDrawableRedDotViewsIvReadAndroidDrawableTranslucent);
            this.ivRead.setVisibility(msgStatusUnreadVISIBLEGONE);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivStatus, ivStatusAndroidSrcDrawableConsultDoing);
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
        if ((dirtyFlags & 0x85L) != 0) {
            this.tvTitle.setText(messageTypeName);
        }
    }

    public static MessageListItemDialogueBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    public static MessageListItemDialogueBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                         boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<MessageListItemDialogueBinding>inflate(inflater, R.layout.message_list_item_dialogue,
                root, attachToRoot, bindingComponent);
    }

    public static MessageListItemDialogueBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());

    }

    public static MessageListItemDialogueBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates unattached and with no parent, then runs bind's tag check.
        return bind(inflater.inflate(R.layout.message_list_item_dialogue, null, false), bindingComponent);
    }

    public static MessageListItemDialogueBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());

    }

    public static MessageListItemDialogueBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root not tagged for this layout with a RuntimeException before the
        // constructor casts views.
        if (!"layout/message_list_item_dialogue_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageListItemDialogueBinding(bindingComponent, view);
    }
}
