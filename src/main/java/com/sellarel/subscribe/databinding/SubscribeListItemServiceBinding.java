/*
 * Binds a service list row to a ServiceGroup item, filling an avatar image, the title text and an
 * unread count badge. It also sets three views whose visibility depends on whether serviceId
 * equals -153. setItem stores the item, listens for its changes and sets bit 0x1, and onChangeItem
 * maps serviceId, unread and title notices to bits 0x2, 0x4 and 0x8. executeBindings snapshots and
 * clears the bits under the lock, then rereads and applies only the properties whose masks are
 * hit. Bit 0x10, set by invalidateAll, is in every mask, so a full invalidation refreshes
 * everything. The static inflate and bind methods build the binding after checking the root's
 * layout tag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.viewholder.AbstractBindingViewHolder;

public class SubscribeListItemServiceBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    // views
    public final android.widget.ImageView ivAvatar;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.RelativeLayout mboundView1;
    private final android.view.View mboundView5;
    private final android.view.View mboundView6;
    public final android.widget.TextView tvMsgCount;
    public final android.widget.TextView tvName;
    // variables
    private ServiceGroup mItem;
    private long mDirtyFlags = -1L;

    public SubscribeListItemServiceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed-object slot, index 0, is used by setItem for the ServiceGroup.
        super(bindingComponent, root, 1);
        // Seven slots: 0 is the root, 1 is the RelativeLayout toggled by serviceId, 2 the avatar,
        // 3 the badge and 4 the title. Slots 5 and 6 are the two plain views toggled opposite to
        // slot 1. Clearing the tags afterwards leaves each mapped view untagged.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.ivAvatar = (android.widget.ImageView) bindings[2];
        this.ivAvatar.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.view.View) bindings[6];
        this.mboundView6.setTag(null);
        this.tvMsgCount = (android.widget.TextView) bindings[3];
        this.tvMsgCount.setTag(null);
        this.tvName = (android.widget.TextView) bindings[4];
        this.tvName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x10 appears in all four masks in executeBindings, so the next pass rereads avatar,
            // title, serviceId and unread.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 24 is routed to setItem; any other id returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 24:
                setItem((ServiceGroup) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(ServiceGroup item) {
        // Moves the change listener to the new item so that its notices reach onFieldChange as
        // localFieldId 0. Passing null only removes the old listener.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public ServiceGroup getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ServiceGroup) object, fieldId);
        }
        return false;
    }

    /**
     * No avatar property id is handled here, so an avatar-only notice returns false. The avatar
     * mask 0x11 is hit only by a new item, a fieldId 0 notice or invalidateAll. Unknown ids also
     * return false and cause no rebind.
     */
    private boolean onChangeItem(ServiceGroup Item, int fieldId) {
        if (fieldId == 0) {
            // all fields
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 38) {
            // item.serviceId
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 46) {
            // item.unread
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 44) {
            // item.title
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means changes arriving during the pass set new
            // bits and trigger another pass rather than being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemAvatar = null;
        int itemServiceId = 0;
        java.lang.String tvMsgCountItemUnreadInt0StringValueOf = null;
        boolean itemUnreadInt0 = false;
        java.lang.String itemTitle = null;
        boolean itemServiceIdInt153 = false;
        ServiceGroup item = mItem;
        int itemServiceIdInt153ViewGONEViewVISIBLE = 0;
        boolean itemServiceIdInt153_1 = false;
        int itemServiceIdInt153_1ViewGONEViewVISIBLE = 0;
        int itemUnreadInt0ViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable itemUnreadInt0DrawableRedDotDrawableTranslucent = null;
        // With a null item, serviceId and unread keep their 0 defaults. Slot 1 is then visible,
        // slots 5 and 6 are gone, and the badge gets the text "0" but is hidden.
        int item_unread = 0;

        // 0x1f is the union of the five bits, so nothing is read when no bit is set.
        if ((dirtyFlags & 0x1fL) != 0) {


            // The avatar mask 0x11 is just the item bit plus full invalidation. The title mask
            // 0x19 adds 0x8, serviceId 0x13 adds 0x2 and unread 0x15 adds 0x4. For example, an
            // unread notice gives 0x4, which hits only 0x15.
            if (((dirtyFlags & 0x11L) != 0)) {

                    if (item != null) {
                        // read item.avatar
                        itemAvatar = item.getAvatar();
                    }
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    if (item != null) {
                        // read item.title
                        itemTitle = item.getTitle();
                    }
            }
            // Both comparisons come from the same serviceId. For 12 the != test is true, giving
            // GONE for slots 5 and 6, and the == test is false, giving VISIBLE for slot 1; for
            // -153 the results swap.
            if (((dirtyFlags & 0x13L) != 0)) {

                    if (item != null) {
                        // read item.serviceId
                        itemServiceId = item.getServiceId();
                    }


                    // read (item.serviceId) != (-153)
                    itemServiceIdInt153 = (itemServiceId) != (-153);
                if((dirtyFlags & 0x13L) != 0) {
                    if(itemServiceIdInt153) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read (item.serviceId) == (-153)
                    itemServiceIdInt153_1 = (itemServiceId) == (-153);
                if((dirtyFlags & 0x13L) != 0) {
                    if(itemServiceIdInt153_1) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read (item.serviceId) != (-153) ? View.GONE : View.VISIBLE
                    itemServiceIdInt153ViewGONEViewVISIBLE = ((itemServiceIdInt153) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read (item.serviceId) == (-153) ? View.GONE : View.VISIBLE
                    itemServiceIdInt153_1ViewGONEViewVISIBLE = ((itemServiceIdInt153_1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // An unread value of 3 gives the text "3", VISIBLE and the red_dot background, while 0
            // gives "0", GONE and translucent. Negative values such as -2 are not above zero, so
            // they are hidden too.
            if (((dirtyFlags & 0x15L) != 0)) {

                    if (item != null) {
                        // read item.unread
                        item_unread = item.getUnread();
                    }


                    // read String.valueOf(item.unread)
                    tvMsgCountItemUnreadInt0StringValueOf = java.lang.String.valueOf(item_unread);


                    // read (item.unread) > (0)
                    itemUnreadInt0 = (item_unread) > (0);
                if((dirtyFlags & 0x15L) != 0) {
                    if(itemUnreadInt0) {
                            dirtyFlags |= 0x20L | 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L | 0x400L;
                    }
                }


                    // read (item.unread) > (0) ? View.VISIBLE : View.GONE
                    itemUnreadInt0ViewVISIBLEViewGONE = ((itemUnreadInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                    // read (item.unread) > (0) ? @drawable/red_dot : @drawable/translucent
                    itemUnreadInt0DrawableRedDotDrawableTranslucent = ((itemUnreadInt0) ? (getDrawableFromResource(R.drawable.red_dot)) : (getDrawableFromResource(R.drawable.translucent)));
            }
        }
        // The avatar string, which may be null, is handed to setImageThumb only when the item is
        // replaced, a fieldId 0 notice arrives or all is invalidated.
        if ((dirtyFlags & 0x11L) != 0) {

            AbstractBindingViewHolder.setImageThumb(this.ivAvatar, itemAvatar);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // Slot 1 is hidden when serviceId is -153 and shown otherwise, and slots 5 and 6
            // follow the opposite rule.
            this.mboundView1.setVisibility(itemServiceIdInt153_1ViewGONEViewVISIBLE);
            this.mboundView5.setVisibility(itemServiceIdInt153ViewGONEViewVISIBLE);
            this.mboundView6.setVisibility(itemServiceIdInt153ViewGONEViewVISIBLE);
        }
        // The background drawable is fetched from resources on every pass that hits this mask.
        if ((dirtyFlags & 0x15L) != 0) {

            // Background, text and visibility are set together from one unread value, so the count
            // and the dot always agree. The text is set even while the badge is hidden.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.tvMsgCount, itemUnreadInt0DrawableRedDotDrawableTranslucent);
            this.tvMsgCount.setText(tvMsgCountItemUnreadInt0StringValueOf);
            this.tvMsgCount.setVisibility(itemUnreadInt0ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // tvName shows the item's title; ServiceGroup exposes no name property here.
            this.tvName.setText(itemTitle);
        }
    }

    public static SubscribeListItemServiceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemServiceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeListItemServiceBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_list_item_service, root, attachToRoot, bindingComponent);
    }

    public static SubscribeListItemServiceBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemServiceBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_list_item_service, null, false), bindingComponent);
    }

    public static SubscribeListItemServiceBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemServiceBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root view without this row layout's tag throws, naming the tag that was found.
        if (!"layout/subscribe_list_item_service_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeListItemServiceBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.serviceId
        flag 2 (0x4L): item.unread
        flag 3 (0x8L): item.title
        flag 4 (0x10L): null
        flag 5 (0x20L): (item.unread) > (0) ? @drawable/red_dot : @drawable/translucent
        flag 6 (0x40L): (item.unread) > (0) ? @drawable/red_dot : @drawable/translucent
        flag 7 (0x80L): (item.serviceId) == (-153) ? View.GONE : View.VISIBLE
        flag 8 (0x100L): (item.serviceId) == (-153) ? View.GONE : View.VISIBLE
        flag 9 (0x200L): (item.unread) > (0) ? View.VISIBLE : View.GONE
        flag 10 (0x400L): (item.unread) > (0) ? View.VISIBLE : View.GONE
        flag 11 (0x800L): (item.serviceId) != (-153) ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): (item.serviceId) != (-153) ? View.GONE : View.VISIBLE
    flag mapping end*/
}
