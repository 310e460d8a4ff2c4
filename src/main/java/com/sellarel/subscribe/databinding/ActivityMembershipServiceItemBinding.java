/*
 * Binds one membership-month card to a ServiceMonth object. Its name, tip, end time and display
 * charge go into text views, and its disable and vip flags decide the card background, the text
 * colours, whether the charge shows and whether the purchased icon shows. setServiceMonth
 * registers the object as observable slot 0, so its property-change callbacks reach onFieldChange,
 * where onChangeServiceMonth turns each property id into a dirty bit. executeBindings later takes
 * a snapshot of those bits and re-reads and writes only the views whose masks the bits intersect.
 * The static inflate and bind overloads create instances, and bind checks the root tag first.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;

import com.sellarel.mcloud.kidney.R;

public class ActivityMembershipServiceItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // This is null because every view this class holds is found through layout tags rather
        // than by id.
        sViewsWithIds = null;
    }

    private final android.widget.LinearLayout mboundView0;
    private final android.support.v7.widget.CardView mboundView1;
    public final android.widget.ImageView ivIsBuy;
    public final android.widget.TextView tvCharge;
    public final android.widget.TextView tvEndTime;
    public final android.widget.TextView tvName;
    public final android.widget.TextView tvTip;
    // variables
    private com.sellarel.subscribe.bean.ServiceMonth mServiceMonth;
    /**
     * The bits are 0x1 for the whole ServiceMonth, 0x2 disable, 0x4 vip, 0x8 name, 0x10 tip, 0x20
     * endTime and 0x40 full invalidation. Starting at -1 sets them all, so the first
     * executeBindings refreshes every view.
     */
    private long mDirtyFlags = -1L;

    public ActivityMembershipServiceItemBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // There is one observable slot, which matches the single updateRegistration(0, ...) call
        // in setServiceMonth.
        super(bindingComponent, root, 1);
        // There are seven slots: the root layout at 0 and the six bound views at 1 to 6, each
        // found by its binding tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.ivIsBuy = (android.widget.ImageView) bindings[2];
        // Clears the binding tag the layout put on this view once the view has been mapped.
        this.ivIsBuy.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView1 = (android.support.v7.widget.CardView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvCharge = (android.widget.TextView) bindings[4];
        this.tvCharge.setTag(null);
        this.tvEndTime = (android.widget.TextView) bindings[6];
        this.tvEndTime.setTag(null);
        this.tvName = (android.widget.TextView) bindings[3];
        this.tvName.setTag(null);
        this.tvTip = (android.widget.TextView) bindings[5];
        this.tvTip.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x40 is part of every mask tested in executeBindings, so this one bit refreshes
                // all the views.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            // serviceMonth
            case 39 :
                // Variable id 39 is the only one accepted. A value of another type makes this cast
                // throw ClassCastException, and any other id returns false.
                setServiceMonth((com.sellarel.subscribe.bean.ServiceMonth) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setServiceMonth(com.sellarel.subscribe.bean.ServiceMonth ServiceMonth) {
        // Moves the change listener from any earlier ServiceMonth to this one, so later property
        // changes arrive through onFieldChange with local id 0.
        updateRegistration(0, ServiceMonth);
        this.mServiceMonth = ServiceMonth;
        synchronized(this) {
            // 0x1 appears in every mask, so replacing the object refreshes every bound view at
            // once.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public com.sellarel.subscribe.bean.ServiceMonth getServiceMonth() {
        return mServiceMonth;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered observable; any other id falls through to false,
                // so no rebind is requested.
                return onChangeServiceMonth((com.sellarel.subscribe.bean.ServiceMonth) object, fieldId);
        }
        return false;
    }
    private boolean onChangeServiceMonth(com.sellarel.subscribe.bean.ServiceMonth ServiceMonth, int fieldId) {
        // Field id 0 means the whole object reported a change and is handled like replacing it.
        // Returning true makes the base class schedule a rebind, while an unknown field id returns
        // false and is ignored. displayCharge has no property bit of its own, so it is refreshed
        // only through 0x1 or 0x40.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // serviceMonth.disable
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // serviceMonth.endTime
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // serviceMonth.name
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // serviceMonth.tip
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // serviceMonth.vip
        else if (fieldId == 50) {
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
            // The flags are copied and cleared under the lock, so a change that arrives while
            // views are being written sets fresh bits and causes another pass instead of being
            // wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ivIsBuyVisibility = 0;
        int nameColor = 0;
        int tvChargeVisibility = 0;
        boolean serviceMonthVip = false;
        java.lang.String serviceMonthEndTime = null;
        android.text.Spanned serviceMonthDisplayCharge = null;
        java.lang.String serviceMonthName = null;
        int tipColor = 0;
        com.sellarel.subscribe.bean.ServiceMonth serviceMonth = mServiceMonth;
        java.lang.CharSequence chargeText = null;
        boolean serviceMonthDisplayChargeIsNull = false;
        boolean serviceMonthDisable = false;
        java.lang.String serviceMonthTip = null;
        int bgColor = 0;

        // 0x7f covers all seven bits, and each read below uses a mask made of its own property bit
        // plus 0x1 and 0x40. For example, a name change alone gives 0x8, which passes 0x49 but
        // fails 0x43, 0x61, 0x41, 0x45 and 0x51, so only tvName.setText runs.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x49L) != 0 && serviceMonth != null) {
                // read serviceMonth.name
                serviceMonthName = serviceMonth.getName();
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.disable
                    serviceMonthDisable = serviceMonth.getDisable();
                }
                if (serviceMonthDisable) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x20000L;
                }
                // disabled months hide the charge and are shown greyed out
                tvChargeVisibility = serviceMonthDisable ? android.view.View.GONE : android.view.View.VISIBLE;
                // With a null ServiceMonth, disable stays false, so the card uses the enabled
                // colours and shows the charge.
                bgColor = serviceMonthDisable ? android.graphics.Color.parseColor("#b6b6b6") : android.graphics.Color.parseColor("#2ac1c3");
                tipColor = serviceMonthDisable ? android.graphics.Color.parseColor("#b5b5b5") : android.graphics.Color.parseColor("#808080");
                nameColor = serviceMonthDisable ? android.graphics.Color.parseColor("#8e8e8e") : android.graphics.Color.parseColor("#1a1a1a");
            }
            if ((dirtyFlags & 0x61L) != 0 && serviceMonth != null) {
                // read serviceMonth.endTime
                serviceMonthEndTime = serviceMonth.getEndTime();
            }
            if ((dirtyFlags & 0x41L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.displayCharge
                    serviceMonthDisplayCharge = serviceMonth.getDisplayCharge();
                }
                // A null ServiceMonth and a null displayCharge both end here as null, which
                // selects the placeholder below.
                serviceMonthDisplayChargeIsNull = serviceMonthDisplayCharge == null;
                if (serviceMonthDisplayChargeIsNull) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x45L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.vip
                    serviceMonthVip = serviceMonth.isVip();
                }
                if (serviceMonthVip) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
                // INVISIBLE rather than GONE keeps the icon's space in the card when the month is
                // not vip, and a null ServiceMonth counts as not vip.
                ivIsBuyVisibility = serviceMonthVip ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            }
            if ((dirtyFlags & 0x51L) != 0 && serviceMonth != null) {
                // read serviceMonth.tip
                serviceMonthTip = serviceMonth.getTip();
            }
        }
        // This runs outside the 0x7f block, but its mask 0x41 lies within 0x7f, so
        // serviceMonthDisplayChargeIsNull has already been set whenever this runs.
        if ((dirtyFlags & 0x41L) != 0) {
            // placeholder when no charge is available
            chargeText = serviceMonthDisplayChargeIsNull ? "--" : serviceMonthDisplayCharge;
        }
        if ((dirtyFlags & 0x45L) != 0) {
            this.ivIsBuy.setVisibility(ivIsBuyVisibility);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            // All four values derived from disable are written together under the same 0x43 mask
            // they were computed with.
            this.mboundView1.setCardBackgroundColor(bgColor);
            this.tvCharge.setVisibility(tvChargeVisibility);
            this.tvName.setTextColor(nameColor);
            this.tvTip.setTextColor(tipColor);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            this.tvCharge.setText(chargeText);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.tvEndTime.setText(serviceMonthEndTime);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            this.tvName.setText(serviceMonthName);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.tvTip.setText(serviceMonthTip);
        }
    }
    public static ActivityMembershipServiceItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMembershipServiceItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which attaches the view to root when attachToRoot is
        // true.
        return android.databinding.DataBindingUtil.<ActivityMembershipServiceItemBinding>inflate(inflater, R.layout.activity_membership_service_item, root, attachToRoot, bindingComponent);
    }
    public static ActivityMembershipServiceItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMembershipServiceItemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so the root tag is still checked.
        return bind(inflater.inflate(R.layout.activity_membership_service_item, null, false), bindingComponent);
    }
    public static ActivityMembershipServiceItemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMembershipServiceItemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root not inflated from this layout, including one with no tag, raises a
        // RuntimeException instead of being bound.
        if (!"layout/activity_membership_service_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMembershipServiceItemBinding(bindingComponent, view);
    }
}
