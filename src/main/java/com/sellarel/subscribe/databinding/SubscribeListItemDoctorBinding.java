/*
 * Binds a doctor list row to a Doctor item, filling the avatar image, name, title and specialty,
 * plus a prefix label that shows only when the specialty has text. setItem stores the item,
 * registers for its property changes and sets dirty bit 0x1, and onChangeItem turns each later
 * change notice into one bit per property. executeBindings takes and clears the bits under the
 * lock, then rereads and applies only the properties whose bits are set. The bits are 0x1 item,
 * 0x2 avatar, 0x4 name, 0x8 title, 0x10 specialty and 0x20 full invalidation. The static inflate
 * and bind methods create the binding after checking the root view's layout tag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.Doctor;
import com.sellarel.subscribe.viewholder.AbstractBindingViewHolder;
import com.sellarel.widget.CollapsingTextView;

public class SubscribeListItemDoctorBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    // views
    public final android.widget.ImageView ivIcon;
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.TextView tvName;
    public final android.widget.TextView tvPrefix;
    public final CollapsingTextView tvSpecialty;
    public final android.widget.TextView tvTitle;
    // variables
    private Doctor mItem;
    private long mDirtyFlags = -1L;

    public SubscribeListItemDoctorBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observed-object slot, index 0, which setItem fills
        // through updateRegistration.
        super(bindingComponent, root, 1);
        // With no id map, all six views are found through their layout tags, and clearing each tag
        // afterwards leaves the mapped views untagged.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.ivIcon = (android.widget.ImageView) bindings[1];
        this.ivIcon.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.tvName = (android.widget.TextView) bindings[2];
        this.tvName.setTag(null);
        this.tvPrefix = (android.widget.TextView) bindings[4];
        this.tvPrefix.setTag(null);
        this.tvSpecialty = (CollapsingTextView) bindings[5];
        this.tvSpecialty.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[3];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x20 is in every mask executeBindings tests, so setting it makes the next pass
            // refresh all five views.
            mDirtyFlags = 0x20L;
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
     * Only variable id 24 is accepted, and it is routed to setItem. Any other id returns false,
     * telling the caller this binding does not hold that variable.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 24:
                setItem((Doctor) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(Doctor item) {
        // Moves the change listener from the previous item to this one, so later notices from the
        // item reach onFieldChange with localFieldId 0. A null item only drops the old listener.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public Doctor getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((Doctor) object, fieldId);
        }
        return false;
    }

    /**
     * Turns a property id into its own dirty bit. fieldId 0 means every property changed and sets
     * the item bit 0x1, and an unknown id returns false, so no rebind is requested. The bits do
     * not follow id order: title is 0x8 while specialty is 0x10.
     */
    private boolean onChangeItem(Doctor Item, int fieldId) {
        if (fieldId == 0) {
            // all fields
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 7) {
            // item.avatar
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 30) {
            // item.name
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 40) {
            // item.specialty
            synchronized (this) {
                mDirtyFlags |= 0x10L;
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
            // Copying and clearing under the lock means a change that arrives while views are
            // being updated sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean itemSpecialtyIsEmpty = false;
        java.lang.String itemAvatar = null;
        java.lang.String itemName = null;
        int itemSpecialtyIsEmptyViewGONEViewVISIBLE = 0;
        java.lang.String itemTitle = null;
        // Reading the field once keeps every view in this pass on the same item.
        Doctor item = mItem;
        java.lang.String itemSpecialty = null;

        // 0x3f is the union of all six bits, so nothing is read when no bit is set.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Each mask combines the item bit, one property bit and 0x20. For example, after only
            // an avatar notice dirtyFlags is 0x2: 0x2 & 0x23 is nonzero, but ANDing with 0x25,
            // 0x31 or 0x29 gives zero, so only the avatar is read and applied.
            if (((dirtyFlags & 0x23L) != 0)) {

                    if (item != null) {
                        // read item.avatar
                        itemAvatar = item.getAvatar();
                    }
            }
            if (((dirtyFlags & 0x25L) != 0)) {

                    if (item != null) {
                        // read item.name
                        itemName = item.getName();
                    }
            }
            // Specialty is tested even when item is null: the value stays null, TextUtils.isEmpty
            // returns true and the prefix becomes GONE.
            if (((dirtyFlags & 0x31L) != 0)) {

                    if (item != null) {
                        // read item.specialty
                        itemSpecialty = item.getSpecialty();
                    }


                    // read TextUtils.isEmpty(item.specialty)
                    itemSpecialtyIsEmpty = android.text.TextUtils.isEmpty(itemSpecialty);
                if((dirtyFlags & 0x31L) != 0) {
                    if(itemSpecialtyIsEmpty) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read TextUtils.isEmpty(item.specialty) ? View.GONE : View.VISIBLE
                    itemSpecialtyIsEmptyViewGONEViewVISIBLE = ((itemSpecialtyIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if (((dirtyFlags & 0x29L) != 0)) {

                    if (item != null) {
                        // read item.title
                        itemTitle = item.getTitle();
                    }
            }
        }
        // When item is null the strings stay null, so a rebind after setItem(null) clears the
        // texts and passes a null avatar to setImageThumb.
        if ((dirtyFlags & 0x23L) != 0) {

            AbstractBindingViewHolder.setImageThumb(this.ivIcon, itemAvatar);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.tvName.setText(itemName);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // A specialty of "ABC" makes the prefix VISIBLE, while "" or null makes it GONE; the
            // specialty text is set in either case.
            this.tvPrefix.setVisibility(itemSpecialtyIsEmptyViewGONEViewVISIBLE);
            this.tvSpecialty.setText(itemSpecialty);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            this.tvTitle.setText(itemTitle);
        }
    }

    public static SubscribeListItemDoctorBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemDoctorBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeListItemDoctorBinding>inflate(inflater, R.layout.subscribe_list_item_doctor, root, attachToRoot, bindingComponent);
    }

    public static SubscribeListItemDoctorBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemDoctorBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.subscribe_list_item_doctor, null, false), bindingComponent);
    }

    public static SubscribeListItemDoctorBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemDoctorBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this row layout's tag; otherwise a RuntimeException reports the tag
        // that was actually found.
        if (!"layout/subscribe_list_item_doctor_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeListItemDoctorBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.avatar
        flag 2 (0x4L): item.name
        flag 3 (0x8L): item.title
        flag 4 (0x10L): item.specialty
        flag 5 (0x20L): null
        flag 6 (0x40L): TextUtils.isEmpty(item.specialty) ? View.GONE : View.VISIBLE
        flag 7 (0x80L): TextUtils.isEmpty(item.specialty) ? View.GONE : View.VISIBLE
    flag mapping end*/
}
