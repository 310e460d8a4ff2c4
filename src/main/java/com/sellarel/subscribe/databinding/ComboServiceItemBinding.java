package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.bean.ServiceMonth;

/**
 * Binds one ServiceMonth to a card with four text views. Each bit of mDirtyFlags marks one source
 * of change: 0x1 the whole ServiceMonth, 0x2 disable, 0x4 name, 0x8 charge, 0x10 tip, 0x20 endTime
 * and 0x40 a full refresh.
 */
public class ComboServiceItemBinding extends ViewDataBinding {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    /**
     * Starts with every bit set, so nothing counts as bound before the constructor's invalidateAll
     * replaces the value with the refresh bit.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final CardView mboundView1;
    @NonNull
    public final TextView tvCharge;
    @NonNull
    public final TextView tvEndTime;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvTip;
    
    @Nullable
    private ServiceMonth mServiceMonth;

    public ComboServiceItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed slots; slot 0 holds the ServiceMonth.
        super(bindingComponent, root, 1);
        // The six slots follow the layout's order: 0 root, 1 card, 2 name, 3 charge, 4 tip, 5
        // endTime. The casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView1 = (CardView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvCharge = (TextView) bindings[3];
        this.tvCharge.setTag(null);
        this.tvEndTime = (TextView) bindings[5];
        this.tvEndTime.setTag(null);
        this.tvName = (TextView) bindings[2];
        this.tvName.setTag(null);
        this.tvTip = (TextView) bindings[4];
        this.tvTip.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 is part of every view mask below, so the next pass rewrites every view.
                mDirtyFlags = 64L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Any other id returns false, so the caller can tell that the variable does not belong
            // to this layout. A value that is not a ServiceMonth throws ClassCastException here.
            case 39 :
                setServiceMonth((ServiceMonth) variable);
                return true;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setServiceMonth(@Nullable ServiceMonth ServiceMonth) {
        // Registering before the value is stored moves the property listener from the old object
        // to the new one, so later changes on the old object no longer mark this binding dirty.
        updateRegistration(0, ServiceMonth);
        this.mServiceMonth = ServiceMonth;
        synchronized(this) {
            // Bit 0x1 is part of every view mask, so a new object refreshes all views.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    @Nullable
    public ServiceMonth getServiceMonth() {
        return mServiceMonth;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            // Only slot 0 is observed; changes reported for other slots never cause a rebind.
            case 0 :
                return onChangeServiceMonth((ServiceMonth) object, fieldId);
        }
        return false;
    }
    private boolean onChangeServiceMonth(ServiceMonth ServiceMonth, int fieldId) {
        switch (fieldId) {
            // Field id 0 reports that any property may have changed, so it marks the whole object
            // instead of one field.
            case 0:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
            // charge
            case 8:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
            // disable
            case 15:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
            // endTime
            case 20:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x20L;
                    }
                    return true;
                }
            // name
            case 30:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
            // tip
            case 43:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x10L;
                    }
                    return true;
                }
        }
        // Unknown property ids return false and leave the views untouched.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String serviceMonthCharge = null;
        boolean serviceMonthDisable = false;
        java.lang.String serviceMonthTip = null;
        int tvTipTextColor = 0;
        java.lang.String serviceMonthName = null;
        // A null ServiceMonth is allowed. Every text becomes null, and because disable stays
        // false, the enabled colours are applied.
        com.sellarel.subscribe.bean.ServiceMonth serviceMonth = mServiceMonth;
        java.lang.String serviceMonthEndTime = null;
        int cardBackgroundColor = 0;
        int tvNameTextColor = 0;

        // 0x7f covers all six tracked bits. With none of them set, no property is read.
        if ((dirtyFlags & 0x7fL) != 0) {

            // Mask 0x49 means charge, the whole object, or a full refresh. For example, a change
            // to tip alone (0x10) skips this read and leaves tvCharge as it is.
            if ((dirtyFlags & 0x49L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.charge
                    serviceMonthCharge = serviceMonth.getCharge();
                }
            }
            if ((dirtyFlags & 0x45L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.name
                    serviceMonthName = serviceMonth.getName();
                }
            }

            // Mask 0x43 means disable, the whole object, or a refresh. The card colour and both
            // text colours all depend on this one flag.
            if ((dirtyFlags & 0x43L) != 0) {

                    if (serviceMonth != null) {
                        // read serviceMonth.disable
                        serviceMonthDisable = serviceMonth.getDisable();
                    }
                if((dirtyFlags & 0x43L) != 0) {
                    if(serviceMonthDisable) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                }

                    // disabled items are drawn in grey
                    cardBackgroundColor = serviceMonthDisable ? Color.parseColor("#b6b6b6") : Color.parseColor("#2ac1c3");
                    tvTipTextColor = serviceMonthDisable ? Color.parseColor("#b5b5b5") : Color.parseColor("#808080");
                    tvNameTextColor = serviceMonthDisable ? Color.parseColor("#8e8e8e") : Color.parseColor("#1a1a1a");
            }

            if ((dirtyFlags & 0x61L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.endTime
                    serviceMonthEndTime = serviceMonth.getEndTime();
                }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                if (serviceMonth != null) {
                    // read serviceMonth.tip
                    serviceMonthTip = serviceMonth.getTip();
                }
            }
        }
        // The colour and the text of tvName use separate masks (0x43 and 0x45), so a name change
        // alone does not reapply its colour.
        if ((dirtyFlags & 0x43L) != 0) {

            this.mboundView1.setCardBackgroundColor(cardBackgroundColor);
            this.tvName.setTextColor(tvNameTextColor);
            this.tvTip.setTextColor(tvTipTextColor);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            this.tvCharge.setText(serviceMonthCharge);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.tvEndTime.setText(serviceMonthEndTime);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            this.tvName.setText(serviceMonthName);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            this.tvTip.setText(serviceMonthTip);
        }
    }
	/**
     * Inflates and binds a new ComboServiceItemBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @param root      Parent ViewGroup for the inflated View hierarchy.
     * @param attachToRoot  true if the inflated View hierarchy should be
     *                      attached to root.
     * @return          The new ComboServiceItemBinding from the root.
     */
    @NonNull
    public static ComboServiceItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates and binds a new ComboServiceItemBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @param root      Parent ViewGroup for the inflated View hierarchy.
     * @param attachToRoot  true if the inflated View hierarchy should be
     *                      attached to root.
     * @param bindingComponent
     *                  DataBindingComponent to be used for binding.
     * @return          The new ComboServiceItemBinding from the root.
     */
    @NonNull
    public static ComboServiceItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ComboServiceItemBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.combo_service_item, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates and binds a new ComboServiceItemBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @return          The new ComboServiceItemBinding from the root.
     */
    @NonNull
    public static ComboServiceItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates and binds a new ComboServiceItemBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @param bindingComponent
     *                  DataBindingComponent to be used for binding.
     * @return          The new ComboServiceItemBinding from the root.
     */
    @NonNull
    public static ComboServiceItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated without a parent, so the root gets no layout params from a
        // container.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.combo_service_item, null, false), bindingComponent);
    }

    /**
     * Binds a new ComboServiceItemBinding from the given root View.
     * 
     * @param view      A view with a tag associated to a data binding
     * @return          The new ComboServiceItemBinding from the root.
     */
    @Nullable
    public static ComboServiceItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds a new ComboServiceItemBinding from the given root View.
     * 
     * @param view      A view with a tag associated to a data binding
     * @param bindingComponent
     *                  DataBindingComponent to be used for binding.
     * @return          The new ComboServiceItemBinding from the root.
     */
    @Nullable
    public static ComboServiceItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // view must be a root view of a layout
        if (!"layout/combo_service_item_0".equals(view.getTag())) {
            // Thrown whenever the root tag differs from the layout's tag, including when the view
            // has no tag at all.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ComboServiceItemBinding(bindingComponent, view);
    }
}
