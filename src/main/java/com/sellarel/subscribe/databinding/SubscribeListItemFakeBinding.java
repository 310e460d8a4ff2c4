/*
 * Wraps the subscribe_list_item_fake layout, whose only mapped view is its root LinearLayout, in a
 * binding with no variables and nothing to update. The static inflate and bind methods inflate a
 * view or take an existing one, require its layout tag and construct the binding. The constructor
 * maps one slot, tags the root and calls invalidateAll, and executeBindings simply clears the
 * single dirty bit that call sets.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class SubscribeListItemFakeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    /**
     * With every bit set, hasPendingBindings is true from construction until the first
     * executeBindings pass.
     */
    private long mDirtyFlags = -1L;

    // views
    private final android.widget.LinearLayout mboundView0;

    public SubscribeListItemFakeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot: the root is the only view mapped, and with no id map nothing else is looked
        // up.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only dirty bit this binding uses.
            mDirtyFlags = 0x1L;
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
     * The layout declares no variables, so every id is refused with false.
     */
    public boolean setVariable(int variableId, Object variable) {

        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no values to apply, so clearing the flag is all a rebind pass does.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    public static SubscribeListItemFakeBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemFakeBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeListItemFakeBinding>inflate(inflater, R.layout.subscribe_list_item_fake, root, attachToRoot, bindingComponent);
    }

    public static SubscribeListItemFakeBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemFakeBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflating with a null parent and attachToRoot false leaves the view unattached; bind
        // then checks its tag.
        return bind(inflater.inflate(R.layout.subscribe_list_item_fake, null, false), bindingComponent);
    }

    public static SubscribeListItemFakeBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeListItemFakeBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any other or missing tag throws, so a view inflated from a different layout cannot be
        // wrapped.
        if (!"layout/subscribe_list_item_fake_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeListItemFakeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
