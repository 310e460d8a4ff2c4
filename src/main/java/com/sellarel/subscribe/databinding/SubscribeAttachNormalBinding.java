/*
 * Shows a thumbnail for an Attachment in ivAvatar, choosing its local URI when present and its
 * remote URI otherwise. setAttachment registers for the attachment's change notifications and
 * marks it dirty, and onChangeAttachment turns its property ids into dirty bits. executeBindings
 * takes the bits, picks the URI and hands it, together with the image view, to
 * AttachmentViewHolder.setImageThumb. Every dirty bit leads to the same recomputation of the
 * chosen URI.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SubscribeAttachNormalBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * There are no views without bound values. ivAvatar is found by its tag, and the root is slot
     * 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.ImageView ivAvatar;
    private final android.widget.RelativeLayout rootLayout;
    // variables
    private com.sellarel.subscribe.bean.Attachment mAttachment;
    // dirty flag
    private long mDirtyFlags = -1;

    public SubscribeAttachNormalBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed field, the attachment at local id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.ivAvatar = (android.widget.ImageView) bindings[1];
        this.ivAvatar.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        setRootTag(root);
        // Bit 0x8 makes the first pass call setImageThumb with a null URI if no attachment is set
        // yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        switch (variableId) {
            // Variable id 4 is the attachment. Other ids return false.
            case 4 :
                setAttachment((com.sellarel.subscribe.bean.Attachment) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    public void setAttachment(com.sellarel.subscribe.bean.Attachment Attachment) {
        // Moves the change listener to the new attachment before storing it, so its later
        // notifications arrive in onFieldChange with local id 0.
        updateRegistration(0, Attachment);
        this.mAttachment = Attachment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public com.sellarel.subscribe.bean.Attachment getAttachment() {
        return mAttachment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAttachment((com.sellarel.subscribe.bean.Attachment) object, fieldId);
        }
        return false;
    }
    /**
     * Ids 0, 25 and 35 each set a bit and return true to request a rebind, while any other id
     * returns false and nothing is redrawn. All three bits fall inside the 0xf mask, so each leads
     * to the same full recomputation.
     */
    private boolean onChangeAttachment(com.sellarel.subscribe.bean.Attachment Attachment, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot and clears the flags under the lock, so notifications that arrive
            // during the pass are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String attachmentLocalUri = null;
        java.lang.String attachmentRemoteUri = null;
        boolean attachmentLocalUriEmpty = false;
        java.lang.String attachmentLocalUriEmptyAttachmentRemoteUriAttachmentLocalUri = null;
        com.sellarel.subscribe.bean.Attachment attachment = mAttachment;

        // 0xf covers the attachment, its two field bits and invalidateAll, so any dirty bit
        // recomputes the thumbnail.
        if ((dirtyFlags & 0xfL) != 0) {


                if (attachment != null) {
                    // read attachment.localUri
                    attachmentLocalUri = attachment.getLocalUri();
                }


                // read attachment.localUri == null
                attachmentLocalUriEmpty = attachmentLocalUri == null;
            if((dirtyFlags & 0xfL) != 0) {
                if(attachmentLocalUriEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // A null localUri, including the null-attachment case, falls back to remoteUri.
                // For example, localUri null with remoteUri set gives the remote one, while any
                // non-null localUri wins even when remoteUri is also set. With no attachment, both
                // are null and null is passed on.
                if(attachmentLocalUriEmpty) {
                    if (attachment != null) {
                        // read attachment.remoteUri
                        attachmentRemoteUri = attachment.getRemoteUri();
                    }

                        attachmentLocalUriEmptyAttachmentRemoteUriAttachmentLocalUri = attachmentRemoteUri;
                }
                else {
                        attachmentLocalUriEmptyAttachmentRemoteUriAttachmentLocalUri = attachmentLocalUri;
                }
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // The loading itself, including what happens for a null URI, is done by
            // AttachmentViewHolder.setImageThumb.
            com.sellarel.subscribe.viewholder.AttachmentViewHolder.setImageThumb(this.ivAvatar, attachmentLocalUriEmptyAttachmentRemoteUriAttachmentLocalUri);
        }
    }
    /* flag mapping
        flag 0 (0x1L): attachment
        flag 1 (0x2L): attachment field change
        flag 2 (0x4L): attachment field change
        flag 3 (0x8L): invalidateAll
        flag 4 (0x10L): attachment.localUri != null, local uri is shown
        flag 5 (0x20L): attachment.localUri == null, remote uri is shown
    flag mapping end*/
    public static SubscribeAttachNormalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeAttachNormalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeAttachNormalBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_attach_normal, root, attachToRoot, bindingComponent);
    }
    public static SubscribeAttachNormalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeAttachNormalBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_attach_normal, null, false), bindingComponent);
    }
    public static SubscribeAttachNormalBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeAttachNormalBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view lacking this layout's root tag with a RuntimeException that shows the
        // tag found.
        if (!"layout/subscribe_attach_normal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeAttachNormalBinding(bindingComponent, view);
    }
}
