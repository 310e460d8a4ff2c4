/*
 * Wraps the membership-service screen layout and gives typed references to its toolbar, back icon,
 * title and list views, which are found once at construction through a view-id table. The layout
 * has no bound variables, so the dirty-flag cycle of invalidateAll, hasPendingBindings and
 * executeBindings only raises and clears a single bit and never writes to a view. Instances come
 * from the static inflate overloads, which end either in DataBindingUtil or in bind. bind refuses
 * any root whose tag does not name this layout.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;

import com.sellarel.subscribe.R;

public class ActivityMembershipServiceBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array built by mapBindings, and the slot numbers must
     * match the indexes cast in the constructor; for example, the list view id goes to slot 4,
     * which is read back as rvMembership.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.rv_membership, 4);
    }

    private final android.widget.LinearLayout mboundView0;
    public final android.widget.ImageView actionbarLeft;
    public final android.support.v7.widget.Toolbar cloudToolbar;
    public final android.support.v7.widget.RecyclerView rvMembership;
    public final android.widget.TextView toolbarTitle;
    /**
     * Starts at -1 with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public ActivityMembershipServiceBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // There are five slots: the root layout at 0 and the four id-mapped views at 1 to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.actionbarLeft = (android.widget.ImageView) bindings[2];
        this.cloudToolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.rvMembership = (android.support.v7.widget.RecyclerView) bindings[4];
        this.toolbarTitle = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x1 is the only flag this layout has, and it stands for a full invalidation.
                mDirtyFlags = 0x1L;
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
            // No variables are declared, so every id is rejected with false.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to evaluate, so clearing the flags is all it takes to mark the binding
        // as up to date.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static ActivityMembershipServiceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMembershipServiceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityMembershipServiceBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.activity_membership_service, root, attachToRoot, bindingComponent);
    }
    public static ActivityMembershipServiceBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMembershipServiceBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then goes through bind so the tag check still
        // applies.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.activity_membership_service, null, false), bindingComponent);
    }
    public static ActivityMembershipServiceBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMembershipServiceBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view inflated from another layout, or one with no tag, fails this equals check and
        // raises a RuntimeException instead of being cast to the wrong views.
        if (!"layout/activity_membership_service_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMembershipServiceBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
