/*
 * Binds a Message to the views of the weekly message list row, keeping a bitmask of which message
 * properties changed since the last pass. A layout is inflated or an existing view is checked by
 * its tag, then the constructor collects its views and marks everything dirty. After that,
 * setMessage or a property notification from the registered message sets bits. executeBindings
 * reads only the getters whose bits are set and writes name, time, title, content, an unread dot
 * and an open/closed icon. Bit 128 means refresh everything; bits 1 to 64 mark the message or one
 * of its properties.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class MessageListItemWeeklyBinding extends ViewDataBinding {
    /**
     * There are no included layouts; the id table puts the container card in slot 7 and the avatar
     * in slot 8, after the seven tagged views in slots 0 to 6, so mapBindings needs 9 slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 7);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 8);
    }

    /**
     * These two views are found only by id and receive no bound values in executeBindings.
     */
    @NonNull
    public final CardView container;
    @NonNull
    public final ImageView ivAvatar;
    @Nullable
    public final TextView tvContent;
    @Nullable
    public final TextView tvName;
    @Nullable
    public final TextView tvTime;
    @Nullable
    public final TextView tvTitle;
    /**
     * Pending-change bits, always read and written under the lock on this. The initial -1 is
     * replaced by 128 when the constructor calls invalidateAll. Bit 1 is the message reference, 2
     * read, 4 typeName, 8 closed, 16 content, 32 upTime and 64 userName.
     */
    private long mDirtyFlags = -1L;
    /**
     * The root layout, plus the unread-dot image (slot 1) and the status icon (slot 3).
     */
    private final FrameLayout mboundView0;
    private final ImageView mboundView1;
    private final ImageView mboundView3;
    private Message mMessage;

    public MessageListItemWeeklyBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed object, which setMessage registers under local id 0.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (CardView) bindings[7];
        this.ivAvatar = (ImageView) bindings[8];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView1 = (ImageView) bindings[1];
        // The tags used to locate the bound views are cleared once each view is mapped.
        this.mboundView1.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.tvContent = (TextView) bindings[4];
        this.tvContent.setTag(null);
        this.tvName = (TextView) bindings[6];
        this.tvName.setTag(null);
        this.tvTime = (TextView) bindings[5];
        this.tvTime.setTag(null);
        this.tvTitle = (TextView) bindings[2];
        this.tvTitle.setTag(null);
        // Tagging the root lets the binding be found from the view; invalidateAll then schedules
        // the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static MessageListItemWeeklyBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageListItemWeeklyBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        // The tag on the layout's root identifies this layout; any other view, including one with
        // no tag, raises a RuntimeException.
        if ("layout/message_list_item_weekly_0".equals(view.getTag())) {
            return new MessageListItemWeeklyBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @NonNull
    public static MessageListItemWeeklyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageListItemWeeklyBinding inflate(@NonNull LayoutInflater inflater, @NonNull DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, then checks the tag through bind.
        return bind(inflater.inflate(R.layout.message_list_item_weekly, null, false), bindingComponent);
    }

    @NonNull
    public static MessageListItemWeeklyBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageListItemWeeklyBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot, @NonNull DataBindingComponent bindingComponent) {
        return (MessageListItemWeeklyBinding) DataBindingUtil.inflate(inflater, R.layout.message_list_item_weekly, root, attachToRoot, bindingComponent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 128 alone is the full-refresh bit, and every mask in executeBindings includes it.
            this.mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 27 is the id this binding uses for the message variable; other ids return false so
            // the caller can tell the variable does not belong here.
            case 27: // message
                setMessage((Message) variable);
                break;
            default:
                variableSet = false;
                break;
        }

        return variableSet;
    }

    public void setMessage(@Nullable Message Message) {
        // Moves the change listener to this message under local id 0, so its property
        // notifications reach onFieldChange; bit 1 then refreshes every view.
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        super.requestRebind();
    }

    @Nullable
    public Message getMessage() {
        return this.mMessage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean variableSet = true;
        switch (localFieldId) {
            case 0:
                // Local id 0, the message, is the only observed object; the result tells the base
                // class whether anything here became dirty.
                boolean b = this.onChangeMessage((Message) object, fieldId);
                variableSet = b;
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    private boolean onChangeMessage(Message Message, int fieldId) {
        boolean variableSet = true;
        // Each property id sets its own bit. Id 0 means every property changed, so it sets bit 1,
        // which every view mask contains. Unknown ids set nothing and return false.
        switch (fieldId) {
            case 0: // all fields
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                }
                break;
            case 47: // upTime
                synchronized (this) {
                    this.mDirtyFlags |= 32L;
                }
                break;
            case 9: // closed
                synchronized (this) {
                    this.mDirtyFlags |= 8L;
                }
                break;
            case 34: // read
                synchronized (this) {
                    this.mDirtyFlags |= 2L;
                }
                break;
            case 45: // typeName
                synchronized (this) {
                    this.mDirtyFlags |= 4L;
                }
                break;
            case 10: // content
                synchronized (this) {
                    this.mDirtyFlags |= 16L;
                }
                break;
            case 49: // userName
                synchronized (this) {
                    this.mDirtyFlags |= 64L;
                }
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a change arriving while views are
        // being set lands in fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // These defaults apply when the message is null: null texts, unread and not closed.
        boolean isRead = false;
        java.lang.String userName = null;
        java.lang.String upTime = null;
        boolean closed = false;
        java.lang.String typeName = null;
        Drawable mboundView3AndroidDrawableMessageBtnDoneMboundView3AndroidDrawableMessageBtnDoing = null;
        Spanned content = null;
        Drawable mboundView1AndroidDrawableTranslucentMboundView1AndroidDrawableRedDot = null;
        int mboundView1AndroidViewViewGONEMboundView1AndroidViewViewVISIBLE = 0;
        Message Message = this.mMessage;
        // 255 is the union of all seven property bits plus 128.
        if ((dirtyFlags & 255) != 0) {
            // Each mask is 128, bit 1 and one property bit: 193 = 128 + 64 + 1 for userName. For
            // example, flags of 32 (only upTime changed) match 161 but not 193, so only upTime is
            // read and only tvTime is written.
            if ((dirtyFlags & 193) != 0) {
                if (Message != null) {
                    userName = Message.getUserName();
                }
            }
            if ((dirtyFlags & 131) != 0) {
                if (Message != null) {
                    isRead = Message.isRead();
                }
            }
            if ((dirtyFlags & 145) != 0) {
                if (Message != null) {
                    content = Message.getContent();
                }
            }
            if ((dirtyFlags & 133) != 0) {
                if (Message != null) {
                    typeName = Message.getTypeName();
                }
            }
            if ((dirtyFlags & 161) != 0) {
                if (Message != null) {
                    upTime = Message.getUpTime();
                }
            }
            if ((dirtyFlags & 131) != 0) {
                // A read message gets a transparent background with the dot hidden; an unread one
                // gets the red dot, shown. A null message counts as unread.
                if (isRead) {
                    dirtyFlags |= 512L;
                    dirtyFlags |= 8192L;
                } else {
                    dirtyFlags |= 256L;
                    dirtyFlags |= 4096L;
                }
                if (isRead) {
                    mboundView1AndroidDrawableTranslucentMboundView1AndroidDrawableRedDot = getDrawableFromResource(com.sellarel.subscribe.R.drawable.translucent);
                } else {
                    mboundView1AndroidDrawableTranslucentMboundView1AndroidDrawableRedDot = getDrawableFromResource(com.sellarel.subscribe.R.drawable.red_dot);
                }
                mboundView1AndroidViewViewGONEMboundView1AndroidViewViewVISIBLE = isRead ? View.GONE : View.VISIBLE;
            }
            // 137 = 128 + 8 + 1. Closed selects the done icon; otherwise the doing icon is used,
            // which a null message also gets.
            if ((dirtyFlags & 137) != 0) {
                if (Message != null) {
                    closed = Message.isClosed();
                }
            }
            if ((dirtyFlags & 137) != 0) {
                if ((dirtyFlags & 137) != 0) {
                    if (closed) {
                        dirtyFlags |= 2048L;
                    } else {
                        dirtyFlags |= 1024L;
                    }
                }
                if (closed) {
                    mboundView3AndroidDrawableMessageBtnDoneMboundView3AndroidDrawableMessageBtnDoing = getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_done);
                } else {
                    mboundView3AndroidDrawableMessageBtnDoneMboundView3AndroidDrawableMessageBtnDoing = getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_doing);
                }
            }
        }
        // Views are written only after all values are computed, each under the same mask that read
        // its value, so views whose bits are clear keep their current content.
        if ((dirtyFlags & 131) != 0) {
            ViewBindingAdapter.setBackground(this.mboundView1, mboundView1AndroidDrawableTranslucentMboundView1AndroidDrawableRedDot);
            this.mboundView1.setVisibility(mboundView1AndroidViewViewGONEMboundView1AndroidViewViewVISIBLE);
        }
        if ((dirtyFlags & 137) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView3, mboundView3AndroidDrawableMessageBtnDoneMboundView3AndroidDrawableMessageBtnDoing);
        }
        if ((dirtyFlags & 145) != 0) {
            this.tvContent.setText(content);
        }
        if ((dirtyFlags & 193) != 0) {
            this.tvName.setText(userName);
        }
        if ((dirtyFlags & 161) != 0) {
            this.tvTime.setText(upTime);
        }
        if ((dirtyFlags & 133) != 0) {
            this.tvTitle.setText(typeName);
        }
    }
}
