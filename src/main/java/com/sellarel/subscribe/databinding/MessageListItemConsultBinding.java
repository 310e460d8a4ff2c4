/*
 * Binds one Message to the views of the consult list item layout and keeps those views in step
 * with later changes to that message. setMessage and the observed message's property callbacks set
 * bits in mDirtyFlags and ask for a rebind. executeBindings then takes and clears those bits under
 * the lock, reads only the getters they select, and writes only the matching views. Instances come
 * from inflate or bind, which check the root tag before the constructor casts the views.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.bean.Message;

public class MessageListItemConsultBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps two layout ids to slots 7 and 8 of the bindings array; the views in slots 0 to 6 are
     * found through their binding tags instead.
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
     * Wires the views of an already inflated root; bind checks the root tag before calling this.
     */
    public MessageListItemConsultBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Nine slots: 0 is the root FrameLayout, 1 to 6 are the bound views, 7 and 8 come from
        // sViewsWithIds; each cast below throws ClassCastException if the layout's view types
        // differ.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (android.support.v7.widget.CardView) bindings[7];
        this.ivAvatar = (android.widget.ImageView) bindings[8];
        this.flItem = (android.widget.FrameLayout) bindings[0];
        this.ivRead = (android.widget.ImageView) bindings[1];
        // Each bound view's marker tag is cleared once the view is held in a field.
        this.ivRead.setTag(null);
        this.ivStatus = (android.widget.ImageView) bindings[3];
        this.ivStatus.setTag(null);
        this.tvContent = (android.widget.TextView) bindings[4];
        this.tvContent.setTag(null);
        this.tvName = (android.widget.TextView) bindings[6];
        this.tvName.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[5];
        this.tvTime.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts at -1, and this narrows it to 0x80, so the first pass writes every
        // bound view, with defaults if no message is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit meanings: 0x1 whole message, 0x2 read, 0x4 typeName, 0x8 closed, 0x10 content,
            // 0x20 upTime, 0x40 userName, 0x80 full refresh. Assigning 0x80 alone is enough
            // because every per-view mask in executeBindings includes it.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit left over, including one set by a property callback since the last pass,
            // means the views are stale.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 27 is the only variable id accepted here; other ids return false so the caller can
            // tell the variable is not part of this layout, and a non-Message value fails the
            // cast.
            case 27:
                setMessage((com.sellarel.subscribe.bean.Message) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setMessage(com.sellarel.subscribe.bean.Message Message) {
        // Puts the new message in observer slot 0, so its property changes reach onFieldChange
        // with localFieldId 0.
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized (this) {
            // Bit 0x1 is in all six view masks, so swapping the message rewrites every bound view.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public com.sellarel.subscribe.bean.Message getMessage() {
        return mMessage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registered observable; other slots return false and request
                // no rebind.
                return onChangeMessage((com.sellarel.subscribe.bean.Message) object, fieldId);
        }
        return false;
    }

    private boolean onChangeMessage(com.sellarel.subscribe.bean.Message Message, int fieldId) {
        switch (fieldId) {
            // Field id 0 marks the whole message dirty, like setMessage; each named case sets one
            // property bit so only its view is rewritten, and unknown ids return false.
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
        // Taking and clearing the bits together under the lock means a change arriving mid-pass
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.text.Spanned messageContent = null;
        boolean messageRead = false;
        com.sellarel.subscribe.bean.Message message = mMessage;
        java.lang.String messageUpTime = null;
        int msgStatusUnreadVISIBLEGONE = 0;
        android.graphics.drawable.Drawable msgStatusUnreadAndroidDrawableRedDotViewsIvReadAndroidDrawableTranslucent = null;
        boolean messageClosed = false;
        android.graphics.drawable.Drawable ivStatusAndroidSrcDrawableConsultDoing = null;
        java.lang.String messageTypeName = null;
        java.lang.String messageUserName = null;

        // 0xff covers every bit a setter or callback can set; bits from 0x100 up are only ever set
        // in the local copy below.
        if ((dirtyFlags & 0xffL) != 0) {
            // With a null message every getter is skipped, so texts become null, read stays false
            // (red dot shown) and closed stays false (doing icon).
            if (message != null) {
                // Each mask is 0x80, 0x1 and one property bit; a read change sets 0x2, which
                // matches 0x83 only, so content, upTime, typeName, closed and userName are neither
                // read nor rewritten.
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

            // Unread gives the red_dot background and VISIBLE; read gives translucent and GONE.
            if ((dirtyFlags & 0x83L) != 0) {
                if (messageRead) {
                    // These bits only record the chosen branch in the local copy; nothing later in
                    // this method tests them.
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
        // Writes reuse the read masks, so a view is set only when its value was computed in this
        // pass.
        if ((dirtyFlags & 0x83L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.ivRead, msgStatusUnreadAndroidDrawableRedDotViewsIvReadAndroidDrawableTranslucent);
            this.ivRead.setVisibility(msgStatusUnreadVISIBLEGONE);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivStatus, ivStatusAndroidSrcDrawableConsultDoing);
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

    public static MessageListItemConsultBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    public static MessageListItemConsultBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                        boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<MessageListItemConsultBinding>inflate(inflater, R.layout.message_list_item_consult,
                root, attachToRoot, bindingComponent);
    }

    public static MessageListItemConsultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());

    }

    public static MessageListItemConsultBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, then goes through the tag
        // check in bind.
        return bind(inflater.inflate(R.layout.message_list_item_consult, null, false), bindingComponent);
    }

    public static MessageListItemConsultBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());

    }

    public static MessageListItemConsultBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose root tag names any other layout is rejected with a RuntimeException before
        // any cast happens.
        if (!"layout/message_list_item_consult_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageListItemConsultBinding(bindingComponent, view);
    }
}
