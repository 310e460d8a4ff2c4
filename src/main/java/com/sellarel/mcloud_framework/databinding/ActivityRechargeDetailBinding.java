/*
 * Binds the views of the activity_recharge_detail layout to typed fields. The static bind checks
 * the root view's tag, then the constructor runs mapBindings, which walks the view tree and fills
 * a seven-slot array using the id-to-index table built in the static block. The constructor casts
 * each slot into a final field. A dirty-flag word guarded by synchronized(this) records pending
 * work: invalidateAll sets it and requests a rebind, and executeBindings clears it without binding
 * any expression.
 */
package com.sellarel.mcloud_framework.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.mcloud_framework.BR;
import com.sellarel.mcloud_framework.R;

public class ActivityRechargeDetailBinding extends ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot index in the array that mapBindings fills; slot 0 is left for the
        // root ScrollView.
        sViewsWithIds.put(R.id.pay_project, 1);
        sViewsWithIds.put(R.id.tv_money, 2);
        sViewsWithIds.put(R.id.rv_payway, 3);
        sViewsWithIds.put(R.id.tv_recharge_info, 4);
        sViewsWithIds.put(R.id.tv_recharge_money, 5);
        // The button's id and the layout itself come from the profile module's R class, not this
        // module's.
        sViewsWithIds.put(com.sellarel.profile.R.id.bt_recharge, 6);
    }
    public final android.widget.Button btRecharge;
    private final android.widget.ScrollView mboundView0;
    public final android.widget.TextView payProject;
    public final android.support.v7.widget.RecyclerView rvPayway;
    public final android.widget.TextView tvMoney;
    public final android.widget.TextView tvRechargeInfo;
    public final android.widget.TextView tvRechargeMoney;

    public ActivityRechargeDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count of 7 is the root at index 0 plus the six mapped ids, so a new mapped view
        // means raising this count and adding a table entry.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.btRecharge = (android.widget.Button) bindings[6];
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.payProject = (android.widget.TextView) bindings[1];
        this.rvPayway = (android.support.v7.widget.RecyclerView) bindings[3];
        this.tvMoney = (android.widget.TextView) bindings[2];
        this.tvRechargeInfo = (android.widget.TextView) bindings[4];
        this.tvRechargeMoney = (android.widget.TextView) bindings[5];
        setRootTag(root);
        // Marks the binding dirty right after construction, so a first rebind is scheduled even
        // though no variable has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings report true until executeBindings
                // resets the word to 0.
                mDirtyFlags = 0x2L;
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
            // Recognizes the order id and returns true, but the value is not kept anywhere, so it
            // has no effect on the views.
            case BR.order :
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout binds no observable fields, so no field change ever triggers a rebind.
        return false;
    }


    public void setOrder(com.sellarel.mcloud.data.bean.java.Order Order) {
    }

    public com.sellarel.mcloud.data.bean.java.Order getOrder() {
        return null;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, running the bindings only clears the flags, so
            // hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll call then replaces this with
     * 0x2L.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ActivityRechargeDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the global default component set in DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityRechargeDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityRechargeDetailBinding>inflate(inflater, com.sellarel.profile.R.layout.activity_recharge_detail, root, attachToRoot, bindingComponent);
    }
    public static ActivityRechargeDetailBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityRechargeDetailBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, then checks the result
        // through bind.
        return bind(inflater.inflate(com.sellarel.profile.R.layout.activity_recharge_detail, null, false), bindingComponent);
    }

    public static ActivityRechargeDetailBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityRechargeDetailBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag is missing or different fails here, and the RuntimeException message
        // shows the actual tag.
        if (!"layout/activity_recharge_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityRechargeDetailBinding(bindingComponent, view);
    }
}
