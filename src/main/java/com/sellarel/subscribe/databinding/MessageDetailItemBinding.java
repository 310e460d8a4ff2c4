/*
 * Binds one Message to the views of a message-detail list item through the Android data binding
 * library. Setting a message registers an observer on it. Each property-change callback turns its
 * property id into one bit of a dirty mask. A later executeBindings pass reads only the getters,
 * and updates only the views, whose masks overlap those bits. The dirty mask is shared by the
 * setter, the callbacks and the binding pass, and every access to it holds this object's lock;
 * instances come from the static inflate and bind methods.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.viewholder.MessageDetailViewHolder;
import com.sellarel.subscribe.widget.AuthorizedWebView;
import com.sellarel.widget.ImageGallery;
import com.sellarel.widget.JsonPanel;

public class MessageDetailItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists the views that are looked up by id rather than by layout tag; only the card container
     * is listed, at binding slot 11.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    public final AuthorizedWebView cloudWebview;
    public final CardView container;
    public final TextView countdownBtn;
    /**
     * Bits 0 to 13 are set by setMessage and by onChangeMessage, and bit 14 (16384) is set by
     * invalidateAll. The higher bits seen in executeBindings are only ever set on its local copy.
     */
    private long mDirtyFlags;
    private Message mMessage;
    private final FrameLayout mboundView0;
    public final ImageGallery imageGallery;
    public final ImageView ivAvatar;
    public final JsonPanel jsonPanel;
    /**
     * Unread marker: gets the red_dot drawable and is visible when the message is unread, or the
     * translucent drawable and GONE when it is read.
     */
    private final ImageView mboundView2;
    public final TextView tvContent;
    public final TextView tvLink;
    public final TextView tvTime;
    public final TextView tvTitle;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 11);
    }

    /**
     * The 1 passed to super reserves one observable local field, the message at local id 0.
     * mapBindings fills 12 slots with views from the layout, and each tagged view's tag is then
     * cleared. Starting with all flag bits set and then calling invalidateAll makes the first pass
     * rebind everything.
     */
    public MessageDetailItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.cloudWebview = (AuthorizedWebView) bindings[8];
        this.cloudWebview.setTag(null);
        this.container = (CardView) bindings[11];
        this.countdownBtn = (TextView) bindings[5];
        this.countdownBtn.setTag(null);
        this.imageGallery = (ImageGallery) bindings[9];
        this.imageGallery.setTag(null);
        this.ivAvatar = (ImageView) bindings[1];
        this.ivAvatar.setTag(null);
        this.jsonPanel = (JsonPanel) bindings[10];
        this.jsonPanel.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.tvContent = (TextView) bindings[7];
        this.tvContent.setTag(null);
        this.tvLink = (TextView) bindings[6];
        this.tvLink.setTag(null);
        this.tvTime = (TextView) bindings[4];
        this.tvTime.setTag(null);
        this.tvTitle = (TextView) bindings[3];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only bit 14, which is included in every mask that executeBindings tests, so every view
     * is refreshed on the next pass.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16384;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is still waiting for executeBindings to consume it.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Only variable id 27 is accepted, and it is routed to setMessage; any other id returns false,
     * so callers can tell the variable was not applied.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 27:
                setMessage((Message) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * updateRegistration moves the change observer to the new message under local id 0, so that
     * message's property changes reach onFieldChange. Bit 0 is part of every mask, so a new or
     * null message refreshes all views.
     */
    public void setMessage(@Nullable Message message) {
        updateRegistration(0, message);
        this.mMessage = message;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        super.requestRebind();
    }

    @Nullable
    public Message getMessage() {
        return this.mMessage;
    }

    /**
     * Local id 0 is the only registered observable, so changes from anything else are ignored.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeMessage((Message) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Maps each observed property id to its own dirty bit: id 0 to bit 0, id 7 to 2, id 34 to 4,
     * and so on up to id 12 to 8192. Returning false for an unknown id tells the framework not to
     * schedule a rebind.
     */
    private boolean onChangeMessage(Message message, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 7) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 34) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 45) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 47) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                this.mDirtyFlags |= 128;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                this.mDirtyFlags |= 256;
            }
            return true;
        } else if (fieldId == 2) {
            synchronized (this) {
                this.mDirtyFlags |= 512;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                this.mDirtyFlags |= 1024;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                this.mDirtyFlags |= 2048;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                this.mDirtyFlags |= 4096;
            }
            return true;
        } else if (fieldId != 12) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 8192;
            }
            return true;
        }
    }

    // Each dirty flag bit selects which message fields have to be re-read and which views re-bound.
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Message message = this.mMessage;
        Drawable readDotDrawable = null;
        Drawable countdownBtnBackground = null;
        int imageGalleryVisibility = 0;
        boolean hasUrl = false;
        int readDotVisibility = 0;
        boolean attachUrlNull = false;
        boolean isType2;
        boolean attachNameNull;
        String upTime;
        int countdownBtnVisibility;
        Spanned assembleData;
        boolean isType8;
        String avatar;
        int contentVisibility;
        boolean isType3;
        Spanned displayAttachName;
        String displayTimeLeft;
        String typeName;
        String attachments;
        String data;
        boolean closed;
        // 32767 covers bits 0 to 14. When none is set, the else branch below gives every value its
        // default.
        if ((32767 & dirtyFlags) != 0) {
            // 16481 is bit 14 plus bit 0 plus the bits for property ids 9 and 29. A null message
            // is treated as type 0.
            if ((16481 & dirtyFlags) != 0) {
                int msgType;
                if (message != null) {
                    msgType = message.getMsgType();
                } else {
                    msgType = 0;
                }
                isType8 = msgType == 8;
                // The extra high bits record which branch was taken. Bit 28 (type 8) later causes
                // closed to be re-read, because the time visibility needs it.
                if ((16481 & dirtyFlags) != 0) {
                    if (isType8) {
                        dirtyFlags |= 268435456;
                    } else {
                        dirtyFlags |= 134217728;
                    }
                }
                // 16417 is bits 14 and 0 plus the bit for property id 29, which gates the type
                // checks behind the web view, countdown, json panel and content visibility.
                if ((16417 & dirtyFlags) != 0) {
                    isType3 = msgType == 3;
                    boolean isType7 = msgType == 7;
                    isType2 = msgType == 2;
                    if ((16417 & dirtyFlags) != 0) {
                        if (isType3) {
                            dirtyFlags |= 274877906944L;
                        } else {
                            dirtyFlags |= 137438953472L;
                        }
                    }
                    if ((16417 & dirtyFlags) != 0) {
                        if (isType7) {
                            dirtyFlags |= 4398046511104L;
                        } else {
                            dirtyFlags |= 2199023255552L;
                        }
                    }
                    // This mask is 16417 plus bit 37, which is set just above for any type other
                    // than 3. Bit 20 (type 2) is what later makes hasUrl be read.
                    if ((137438969889L & dirtyFlags) != 0) {
                        if (isType2) {
                            dirtyFlags |= 1048576;
                        } else {
                            dirtyFlags |= 524288;
                        }
                    }
                    if ((16417 & dirtyFlags) != 0) {
                        if (isType2) {
                            dirtyFlags |= 4194304;
                        } else {
                            dirtyFlags |= 2097152;
                        }
                    }
                    // 8 is View.GONE and 0 is View.VISIBLE. The countdown button is hidden for
                    // type 7 messages and the content text for type 2.
                    countdownBtnVisibility = isType7 ? 8 : 0;
                    contentVisibility = isType2 ? 8 : 0;
                } else {
                    contentVisibility = 0;
                    isType3 = false;
                    countdownBtnVisibility = 0;
                    isType2 = false;
                }
            } else {
                isType8 = false;
                contentVisibility = 0;
                isType3 = false;
                countdownBtnVisibility = 0;
                isType2 = false;
            }
            // Each getter runs only when its own property bit, bit 0 or bit 14 is dirty; otherwise
            // its value stays null and the matching view write below is skipped.
            if ((18433 & dirtyFlags) != 0 && message != null) {
                assembleData = message.getAssembleData();
            } else {
                assembleData = null;
            }
            if ((16387 & dirtyFlags) != 0 && message != null) {
                avatar = message.getAvatar();
            } else {
                avatar = null;
            }
            if ((16641 & dirtyFlags) != 0 && message != null) {
                displayAttachName = message.getDisplayAttachName();
            } else {
                displayAttachName = null;
            }
            // A null message counts as unread, so the red dot is shown.
            if ((16389 & dirtyFlags) != 0) {
                boolean read;
                if (message != null) {
                    read = message.isRead();
                } else {
                    read = false;
                }
                if ((16389 & dirtyFlags) != 0) {
                    if (read) {
                        dirtyFlags = dirtyFlags | 67108864 | 68719476736L;
                    } else {
                        dirtyFlags = dirtyFlags | 33554432 | 34359738368L;
                    }
                }
                if (read) {
                    readDotDrawable = getDrawableFromResource(com.sellarel.subscribe.R.drawable.translucent);
                } else {
                    readDotDrawable = getDrawableFromResource(com.sellarel.subscribe.R.drawable.red_dot);
                }
                readDotVisibility = read ? 8 : 0;
            }
            if ((16513 & dirtyFlags) != 0 && message != null) {
                displayTimeLeft = message.getDisplayTimeLeft();
            } else {
                displayTimeLeft = null;
            }
            if ((16393 & dirtyFlags) != 0 && message != null) {
                typeName = message.getTypeName();
            } else {
                typeName = null;
            }
            // A null message counts as not closed and gets the doing background; closed messages
            // get the done background.
            if ((16449 & dirtyFlags) != 0) {
                if (message != null) {
                    closed = message.isClosed();
                } else {
                    closed = false;
                }
                if ((16449 & dirtyFlags) != 0) {
                    if (closed) {
                        dirtyFlags |= 1073741824;
                    } else {
                        dirtyFlags |= 536870912;
                    }
                }
                countdownBtnBackground = closed
                        ? getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_done_bg)
                        : getDrawableFromResource(com.sellarel.subscribe.R.drawable.message_btn_doing_bg);
            } else {
                closed = false;
            }
            // Null or empty attachments leave the gallery GONE; the string is still handed to the
            // gallery as its image URL.
            if ((20481 & dirtyFlags) != 0) {
                if (message != null) {
                    attachments = message.getAttachments();
                } else {
                    attachments = null;
                }
                boolean empty = TextUtils.isEmpty(attachments);
                if ((20481 & dirtyFlags) != 0) {
                    if (empty) {
                        dirtyFlags |= 4294967296L;
                    } else {
                        dirtyFlags |= 2147483648L;
                    }
                }
                imageGalleryVisibility = empty ? 8 : 0;
            } else {
                attachments = null;
            }
            if ((16401 & dirtyFlags) != 0 && message != null) {
                upTime = message.getUpTime();
            } else {
                upTime = null;
            }
            if ((24577 & dirtyFlags) != 0 && message != null) {
                data = message.getData();
            } else {
                data = null;
            }
            // A non-null attach name sets bit 23, and only then is the attach URL checked at the
            // next step.
            if ((17921 & dirtyFlags) != 0) {
                attachNameNull = (message != null ? message.getAttachName() : null) == null;
                if ((17921 & dirtyFlags) != 0) {
                    if (attachNameNull) {
                        dirtyFlags |= 16777216;
                    } else {
                        dirtyFlags |= 8388608;
                    }
                }
            } else {
                attachNameNull = false;
            }
        } else {
            isType8 = false;
            attachNameNull = false;
            isType3 = false;
            assembleData = null;
            readDotDrawable = null;
            countdownBtnBackground = null;
            displayTimeLeft = null;
            readDotVisibility = 0;
            countdownBtnVisibility = 0;
            closed = false;
            data = null;
            avatar = null;
            contentVisibility = 0;
            imageGalleryVisibility = 0;
            displayAttachName = null;
            typeName = null;
            attachments = null;
            upTime = null;
            isType2 = false;
        }
        // attachUrlNull keeps its default of false when the name was null, but the link is hidden
        // anyway because attachNameNull is true.
        if ((8388608 & dirtyFlags) != 0) {
            attachUrlNull = (message != null ? message.getAttachUrl() : null) == null;
        }
        // The URL is only looked up for type 2 messages, because only they set bit 20.
        if ((1048576 & dirtyFlags) != 0) {
            hasUrl = (message != null ? message.getUrl() : null) != null;
        }
        // Covers a type 8 message when only property id 29 changed. For example, with dirty bits
        // equal to 32, the 16449 block above is skipped, so closed would stay false; it is read
        // again here so the time view gets the real value.
        if ((268435456 & dirtyFlags) != 0) {
            if (message != null) {
                closed = message.isClosed();
            }
            if ((16449 & dirtyFlags) != 0) {
                if (closed) {
                    dirtyFlags |= 1073741824;
                } else {
                    dirtyFlags |= 536870912;
                }
            }
        }
        int webviewVisibility;
        int jsonPanelVisibility;
        if ((137438969889L & dirtyFlags) != 0) {
            // Any message that is not type 2 is treated as having no URL, even if hasUrl was set
            // earlier.
            if (!isType2) {
                hasUrl = false;
            }
            if ((16417 & dirtyFlags) != 0) {
                if (hasUrl) {
                    dirtyFlags |= 65536;
                } else {
                    dirtyFlags |= 32768;
                }
            }
            if ((16417 & dirtyFlags) != 0) {
                // The web view is visible only for a type 2 message with a non-null URL; in every
                // other case it is GONE.
                webviewVisibility = hasUrl ? 0 : 8;
                // The json panel is hidden while the web view shows a link, and for type 3 messages.
                boolean hideJsonPanel = hasUrl || isType3;
                if ((16417 & dirtyFlags) != 0) {
                    if (hideJsonPanel) {
                        dirtyFlags |= 1099511627776L;
                    } else {
                        dirtyFlags |= 549755813888L;
                    }
                }
                jsonPanelVisibility = hideJsonPanel ? 8 : 0;
            } else {
                webviewVisibility = 0;
                jsonPanelVisibility = 0;
            }
        } else {
            webviewVisibility = 0;
            jsonPanelVisibility = 0;
        }
        int linkVisibility;
        if ((17921 & dirtyFlags) != 0) {
            // For example, a message with an attach name but a null attach URL gets hideLink true,
            // so the link text is GONE.
            boolean hideLink = attachNameNull || attachUrlNull;
            if ((17921 & dirtyFlags) != 0) {
                if (hideLink) {
                    dirtyFlags |= 262144;
                } else {
                    dirtyFlags |= 131072;
                }
            }
            linkVisibility = hideLink ? 8 : 0;
        } else {
            linkVisibility = 0;
        }
        int timeVisibility;
        if ((16481 & dirtyFlags) != 0) {
            // The time is only shown for closed type 8 messages, otherwise it is invisible.
            boolean showTime = isType8 && closed;
            if ((16481 & dirtyFlags) != 0) {
                if (showTime) {
                    dirtyFlags |= 17179869184L;
                } else {
                    dirtyFlags |= 8589934592L;
                }
            }
            // 4 is View.INVISIBLE, which keeps the time's layout space, unlike GONE.
            timeVisibility = showTime ? 0 : 4;
        } else {
            timeVisibility = 0;
        }
        // Each view write is gated by the same mask that produced its value, so only views whose
        // inputs changed are touched.
        if ((16417 & dirtyFlags) != 0) {
            this.cloudWebview.setVisibility(webviewVisibility);
            this.countdownBtn.setVisibility(countdownBtnVisibility);
            this.jsonPanel.setVisibility(jsonPanelVisibility);
            this.tvContent.setVisibility(contentVisibility);
        }
        if ((16449 & dirtyFlags) != 0) {
            ViewBindingAdapter.setBackground(this.countdownBtn, countdownBtnBackground);
        }
        if ((16513 & dirtyFlags) != 0) {
            this.countdownBtn.setText(displayTimeLeft);
        }
        if ((20481 & dirtyFlags) != 0) {
            this.imageGallery.setVisibility(imageGalleryVisibility);
            this.imageGallery.setImageUrl(attachments);
        }
        if ((16387 & dirtyFlags) != 0) {
            // The avatar URL is passed to MessageDetailViewHolder.setImageNormal rather than set
            // directly.
            MessageDetailViewHolder.setImageNormal(this.ivAvatar, avatar);
        }
        if ((24577 & dirtyFlags) != 0) {
            this.jsonPanel.setJsonData(data);
        }
        if ((16389 & dirtyFlags) != 0) {
            // Background and visibility change together, so a read message hides the dot and sets
            // its drawable to translucent.
            ViewBindingAdapter.setBackground(this.mboundView2, readDotDrawable);
            this.mboundView2.setVisibility(readDotVisibility);
        }
        if ((18433 & dirtyFlags) != 0) {
            this.tvContent.setText(assembleData);
        }
        if ((16641 & dirtyFlags) != 0) {
            this.tvLink.setText(displayAttachName);
        }
        if ((17921 & dirtyFlags) != 0) {
            this.tvLink.setVisibility(linkVisibility);
        }
        if ((16401 & dirtyFlags) != 0) {
            this.tvTime.setText(upTime);
        }
        if ((16481 & dirtyFlags) != 0) {
            this.tvTime.setVisibility(timeVisibility);
        }
        if ((16393 & dirtyFlags) != 0) {
            this.tvTitle.setText(typeName);
        }
    }

    /**
     * Uses the default binding component. The overloads that take a parent let DataBindingUtil
     * inflate and attach the layout.
     */
    public static MessageDetailItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static MessageDetailItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (MessageDetailItemBinding) DataBindingUtil.inflate(inflater, R.layout.message_detail_item, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent and no attach, then goes through bind, so the layout tag check
     * applies.
     */
    public static MessageDetailItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static MessageDetailItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.message_detail_item, null, false), bindingComponent);
    }

    public static MessageDetailItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The root view must carry the layout tag "layout/message_detail_item_0". Any other view,
     * including one from a different layout, throws a RuntimeException that shows the tag it
     * found.
     */
    public static MessageDetailItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/message_detail_item_0".equals(view.getTag())) {
            return new MessageDetailItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
