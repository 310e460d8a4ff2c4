/*
 * Binds one MessageReply to a reply card: the poster's name, time, text, attachment name and
 * images each go to their own view. The image gallery, text and attachment views are hidden when
 * the matching reply field is empty. Setting the reply, directly or through setVariable, or
 * calling invalidateAll only marks dirty bits and requests a rebind. executeBindings later takes
 * those bits under the lock and writes all views in one pass. The static inflate and bind methods
 * create an instance from the message_detail_reply_item layout.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.mcloud.kidney.R;

public class MessageDetailReplyItemBinding extends ViewDataBinding {
    
    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views found by id rather than by binding
     * tag; only the container card, slot 6, is located this way.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 6);
    }
    // views
    public final android.support.v7.widget.CardView container;
    public final com.sellarel.widget.ImageGallery imgGallery;
    /**
     * Slot 0 of the bindings array is the root of the inflated layout; it is kept but never
     * written during binding.
     */
    private final android.widget.FrameLayout rootLayout;
    public final android.widget.TextView tvContent;
    public final android.widget.TextView tvTime;
    public final android.widget.TextView tvTitle;
    public final android.widget.TextView tvUrl;
    // variables
    private com.sellarel.subscribe.bean.Message.MessageReply mReply;
    /**
     * Bit 0x1 means the reply was replaced and bit 0x2 means a full invalidate. Starting at -1
     * sets every bit, and the constructor then narrows it to 0x2 through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public MessageDetailReplyItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class that no observable fields are tracked, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // 7 is the number of view slots, 0 through 6; the casts below rely on each slot holding
        // the view type at that layout position.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.container = (android.support.v7.widget.CardView) bindings[6];
        this.imgGallery = (com.sellarel.widget.ImageGallery) bindings[5];
        // Clearing the tag drops the binding marker that mapBindings used to find the view.
        this.imgGallery.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.tvContent = (android.widget.TextView) bindings[4];
        this.tvContent.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[2];
        this.tvTime.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[1];
        this.tvTitle.setTag(null);
        this.tvUrl = (android.widget.TextView) bindings[3];
        this.tvUrl.setTag(null);
        // Links the root view to this binding so later lookups from the view return this instance.
        setRootTag(root);
        // Forces the first executeBindings to fill every view even if setReply is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since executeBindings treats 0x1 and 0x2 alike through
                // mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true from construction until the first executeBindings clears the flags.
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
            // 36 is the variable id paired with reply; any other id is rejected, and false tells
            // the caller this layout has no such variable.
            case 36 : // reply
                setReply((com.sellarel.subscribe.bean.Message.MessageReply) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setReply(com.sellarel.subscribe.bean.Message.MessageReply Reply) {
        // No listener is registered on the reply, so later edits to its fields are not seen; call
        // setReply again to refresh the views.
        this.mReply = Reply;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // This only schedules binding; the views change when executeBindings runs.
        super.requestRebind();
    }
    public com.sellarel.subscribe.bean.Message.MessageReply getReply() {
        return mReply;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying then zeroing under the lock means a setReply arriving during this pass sets a
        // fresh bit and gets its own rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean replyAttachUrlEmpty = false;
        java.lang.String replyImage = null;
        java.lang.String replyCreateTime = null;
        boolean replyImageEmpty = false;
        int ImgGalleryViewVISIBLETextViewGONE = 0;
        java.lang.String replyAttachUrl = null;
        java.lang.String replyAttachName = null;
        int replyAttachUrlViewVISIBLETextViewGONE = 0;
        com.sellarel.subscribe.bean.Message.MessageReply reply = mReply;
        int replyContentViewVISIBLETextViewGONE = 0;
        java.lang.String replyContent = null;
        java.lang.String replyUserName = null;
        boolean replyContentEmpty = false;

        // Mask 0x3 covers both a new reply and invalidateAll, so either one recomputes every value
        // below.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null reply every string stays null and TextUtils.isEmpty returns true for
                // each, so the gallery, content and link views all become GONE while the name and
                // time views are cleared.
                if (reply != null) {
                    // read reply.image
                    replyImage = reply.getImage();
                    // read reply.createTime
                    replyCreateTime = reply.getCreateTime();
                    // read reply.attachUrl
                    replyAttachUrl = reply.getAttachUrl();
                    // read reply.attachName
                    replyAttachName = reply.getAttachName();
                    // read reply.content
                    replyContent = reply.getContent();
                    // read reply.userName
                    replyUserName = reply.getUserName();
                }


                // read TextUtils.isEmpty(reply.image)
                replyImageEmpty = TextUtils.isEmpty(replyImage);
                // read TextUtils.isEmpty(reply.attachUrl)
                replyAttachUrlEmpty = TextUtils.isEmpty(replyAttachUrl);
                // read TextUtils.isEmpty(reply.content)
                replyContentEmpty = TextUtils.isEmpty(replyContent);
            // Bits 0x4 through 0x80 record which branch of each emptiness test was taken. They are
            // set only on the local copy, so mDirtyFlags and the later 0x3 check are unaffected.
            if((dirtyFlags & 0x3L) != 0) {
                if(replyImageEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(replyAttachUrlEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(replyContentEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read TextUtils.isEmpty(reply.image) ? View.GONE : View.VISIBLE
                ImgGalleryViewVISIBLETextViewGONE = replyImageEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
                // read TextUtils.isEmpty(reply.attachUrl) ? View.GONE : View.VISIBLE
                replyAttachUrlViewVISIBLETextViewGONE = replyAttachUrlEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
                // read TextUtils.isEmpty(reply.content) ? View.GONE : View.VISIBLE
                replyContentViewVISIBLETextViewGONE = replyContentEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // Example: a reply with image "", content "Hi" and attachUrl "x" hides the gallery, shows
        // tvContent with "Hi" and shows tvUrl.
        if ((dirtyFlags & 0x3L) != 0) {

            this.imgGallery.setVisibility(ImgGalleryViewVISIBLETextViewGONE);
            // The gallery receives the raw image string even when it is empty or null; in that
            // case it is already GONE.
            this.imgGallery.setImageUrl(replyImage);
            this.tvContent.setText(replyContent);
            this.tvContent.setVisibility(replyContentViewVISIBLETextViewGONE);
            this.tvTime.setText(replyCreateTime);
            this.tvTitle.setText(replyUserName);
            // The link text comes from attachName but its visibility comes from attachUrl, so a
            // name with an empty URL is set yet hidden.
            this.tvUrl.setText(replyAttachName);
            this.tvUrl.setVisibility(replyAttachUrlViewVISIBLETextViewGONE);
        }
    }

    /**
     * Inflates the layout without a parent and returns its binding.
     * @param inflater The LayoutInflater used to create the views.
     * @return The binding of the inflated layout.
     */
    public static MessageDetailReplyItemBinding inflate(LayoutInflater inflater) {
       return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static MessageDetailReplyItemBinding inflate(LayoutInflater inflater,
                                                DataBindingComponent bindingComponent) {
       // Inflates with no parent and binds the result directly, so bind below still checks the
       // root's tag.
       return bind(inflater.inflate(R.layout.message_detail_reply_item, null, false), bindingComponent);
    }
    /**
     * Inflates the layout and returns its binding.
     * @param inflater The LayoutInflater used to create the views.
     * @param rootHook The parent view group of the inflated layout.
     * @param attachToRoot if true, then the view is added to rootHook, else the rootHook argument
     * is just used to set up the LayoutParams for the view.
     * @return The binding of the inflated layout.
     */
    public static MessageDetailReplyItemBinding inflate(LayoutInflater inflater, ViewGroup rootHook,
                                                boolean attachToRoot) {
        // Uses the default component set through DataBindingUtil.
        return inflate(inflater, rootHook, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static MessageDetailReplyItemBinding inflate(LayoutInflater inflater, ViewGroup rootHook,
                                                boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (MessageDetailReplyItemBinding)DataBindingUtil.inflate(inflater, R.layout.message_detail_reply_item, rootHook, attachToRoot, bindingComponent);
    }
    /**
     * Binds a view that was inflated from this layout.
     * @param root The view tree's root.
     * @return The binding of the view.
     */
    public static MessageDetailReplyItemBinding bind(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }
    public static MessageDetailReplyItemBinding bind(View root, DataBindingComponent bindingComponent) {
        // This tag check guards the casts in the constructor: a root from another layout fails
        // here with a RuntimeException naming the tag it found.
        if (!"layout/message_detail_reply_item_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag()); 
        }
        return new MessageDetailReplyItemBinding(bindingComponent, root);
    }


}
