/*
 * Binds the service-description screen to a ServiceMonth object: its name, tip, content and charge
 * go into text views, and its vip flag picks the purchase button's label. Nineteen views are found
 * once through mapBindings; six come through layout tags (the root and the five written views) and
 * thirteen through the view-id table. setServiceMonth registers the object as observable slot 0,
 * its property callbacks reach onChangeServiceMonth, which sets one dirty bit per property, and
 * executeBindings then writes only the views whose masks those bits hit. Instances come from the
 * inflate and bind overloads, and bind checks the root tag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;

import com.sellarel.subscribe.R;

public class ActivityServiceDescriptionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Slots 6 to 18 hold views with no binding expression, while slots 0 to 5 are taken by the
        // tagged root and the written views. Each index here must stay below the slot count of 19
        // passed to mapBindings and match the cast in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 6);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 7);
        sViewsWithIds.put(R.id.toolbar_title, 8);
        sViewsWithIds.put(R.id.layout_head, 9);
        sViewsWithIds.put(R.id.tv_unit, 10);
        sViewsWithIds.put(R.id.divide_head, 11);
        sViewsWithIds.put(R.id.layout_desc, 12);
        sViewsWithIds.put(R.id.layout_agree, 13);
        sViewsWithIds.put(R.id.cb_agree, 14);
        sViewsWithIds.put(R.id.tv_agree, 15);
        sViewsWithIds.put(R.id.layout_duration, 16);
        sViewsWithIds.put(R.id.cbWeek, 17);
        sViewsWithIds.put(R.id.total_fee, 18);
    }

    public final android.widget.ImageView actionbarLeft;
    public final android.widget.TextView btBuy;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView4;
    public final android.widget.CheckBox cbAgree;
    public final android.widget.CheckBox cbWeek;
    public final android.support.v7.widget.Toolbar cloudToolbar;
    public final android.view.View divideHead;
    public final android.widget.LinearLayout layoutAgree;
    public final android.widget.LinearLayout layoutDesc;
    public final android.widget.LinearLayout layoutDuration;
    public final android.widget.LinearLayout layoutHead;
    public final android.widget.TextView toolbarTitle;
    public final android.widget.TextView totalFee;
    public final android.widget.TextView tvAgree;
    public final android.widget.TextView tvPay;
    public final android.widget.TextView tvTip;
    public final android.widget.TextView tvUnit;
    // variables
    private com.sellarel.subscribe.bean.ServiceMonth mServiceMonth;
    /**
     * The bits are 0x1 for the whole ServiceMonth, 0x2 name, 0x4 charge, 0x8 tip, 0x10 content,
     * 0x20 vip and 0x40 full invalidation. Starting at -1 sets them all, so the first pass writes
     * every view.
     */
    private long mDirtyFlags = -1L;

    public ActivityServiceDescriptionBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // There is one observable slot, which setServiceMonth uses through updateRegistration(0,
        // ...).
        super(bindingComponent, root, 1);
        // There are nineteen slots: tagged views at 0 to 5 and id-mapped views at 6 to 18.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.actionbarLeft = (android.widget.ImageView) bindings[7];
        this.btBuy = (android.widget.TextView) bindings[5];
        // Only views that executeBindings writes have their binding tag cleared, and the id-mapped
        // views keep whatever tag the layout gave them.
        this.btBuy.setTag(null);
        this.cbAgree = (android.widget.CheckBox) bindings[14];
        this.cbWeek = (android.widget.CheckBox) bindings[17];
        this.cloudToolbar = (android.support.v7.widget.Toolbar) bindings[6];
        this.divideHead = (android.view.View) bindings[11];
        this.layoutAgree = (android.widget.LinearLayout) bindings[13];
        this.layoutDesc = (android.widget.LinearLayout) bindings[12];
        this.layoutDuration = (android.widget.LinearLayout) bindings[16];
        this.layoutHead = (android.widget.LinearLayout) bindings[9];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.toolbarTitle = (android.widget.TextView) bindings[8];
        this.totalFee = (android.widget.TextView) bindings[18];
        this.tvAgree = (android.widget.TextView) bindings[15];
        this.tvPay = (android.widget.TextView) bindings[2];
        this.tvPay.setTag(null);
        this.tvTip = (android.widget.TextView) bindings[3];
        this.tvTip.setTag(null);
        this.tvUnit = (android.widget.TextView) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x40 is part of every mask in executeBindings, so it refreshes all five written
                // views.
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
                // Id 39 is the only accepted variable. A value of another type throws
                // ClassCastException here, and any other id returns false.
                setServiceMonth((com.sellarel.subscribe.bean.ServiceMonth) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setServiceMonth(com.sellarel.subscribe.bean.ServiceMonth ServiceMonth) {
        // Moves the change listener to this object, so its property callbacks arrive at
        // onFieldChange as local id 0.
        updateRegistration(0, ServiceMonth);
        this.mServiceMonth = ServiceMonth;
        synchronized(this) {
            // 0x1 is in every mask, so a new object refreshes all the written views.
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
                return onChangeServiceMonth((com.sellarel.subscribe.bean.ServiceMonth) object, fieldId);
        }
        return false;
    }
    private boolean onChangeServiceMonth(com.sellarel.subscribe.bean.ServiceMonth ServiceMonth, int fieldId) {
        // Id 0 marks a change to the whole object and is treated like setting the object anew.
        // Each recognised id returns true so the base class schedules a rebind, and an unknown id
        // returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // serviceMonth.charge
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // serviceMonth.content
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // serviceMonth.name
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // serviceMonth.tip
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // serviceMonth.vip
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are cleared under the lock before any reading, so changes that arrive
            // during a pass set new bits and cause another pass.
            mDirtyFlags = 0;
        }
        // These strings stay null when serviceMonth is null, so each affected view is given null
        // text.
        java.lang.String serviceMonthTip = null;
        java.lang.String serviceMonthName = null;
        com.sellarel.subscribe.bean.ServiceMonth serviceMonth = mServiceMonth;
        java.lang.String serviceMonthContent = null;
        java.lang.String serviceMonthCharge = null;
        java.lang.String buyTvBuyAndroidStringRenew = null;

        // Each read is gated by its property bit plus 0x1 and 0x40. For example, a tip change
        // alone gives 0x8, which only 0x49 matches, so getTip is read and tvTip is the one view
        // rewritten.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x45L) != 0 && serviceMonth != null) {
                // read serviceMonth.charge
                serviceMonthCharge = serviceMonth.getCharge();
            }
            if ((dirtyFlags & 0x43L) != 0 && serviceMonth != null) {
                // read serviceMonth.name
                serviceMonthName = serviceMonth.getName();
            }
            if ((dirtyFlags & 0x61L) != 0) {
                // A null ServiceMonth counts as not vip, so the button falls back to the
                // non-member label.
                boolean serviceMonthNotVip = serviceMonth != null ? !serviceMonth.isVip() : true;
                if (serviceMonthNotVip) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
                // "buy now" for non-members, "renew" for members
                buyTvBuyAndroidStringRenew = serviceMonthNotVip ? "立即购买" : "续费";
            }
            if ((dirtyFlags & 0x51L) != 0 && serviceMonth != null) {
                // read serviceMonth.content
                serviceMonthContent = serviceMonth.getContent();
            }
            if ((dirtyFlags & 0x49L) != 0 && serviceMonth != null) {
                // read serviceMonth.tip
                serviceMonthTip = serviceMonth.getTip();
            }
        }
        // Writes use the same masks as the reads, so a view is touched only when its value was
        // just recomputed.
        if ((dirtyFlags & 0x61L) != 0) {
            this.btBuy.setText(buyTvBuyAndroidStringRenew);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            this.mboundView1.setText(serviceMonthName);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.mboundView4.setText(serviceMonthContent);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // tvPay shows the charge string as it is returned, with no formatting and no
            // placeholder for null.
            this.tvPay.setText(serviceMonthCharge);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            this.tvTip.setText(serviceMonthTip);
        }
    }
    public static ActivityServiceDescriptionBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityServiceDescriptionBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given component and attaches to root when
        // attachToRoot is true.
        return android.databinding.DataBindingUtil.<ActivityServiceDescriptionBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.activity_service_description, root, attachToRoot, bindingComponent);
    }
    public static ActivityServiceDescriptionBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityServiceDescriptionBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind so the tag check still runs.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.activity_service_description, null, false), bindingComponent);
    }
    public static ActivityServiceDescriptionBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityServiceDescriptionBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root from another layout, or one with no tag, raises a RuntimeException instead of
        // being bound.
        if (!"layout/activity_service_description_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityServiceDescriptionBinding(bindingComponent, view);
    }
}
