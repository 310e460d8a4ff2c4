/*
 * Binds the subscribe_fragment_search layout to typed view fields: the toolbar, its left image,
 * the title, the search view, the hint text and the result list. The static inflate and bind
 * methods inflate a view or take an existing one, check its layout tag and construct the binding.
 * The constructor maps the seven views into an array and casts each slot to a field. No variables
 * are declared, so setVariable and onFieldChange always return false, and executeBindings only
 * clears the dirty flag that invalidateAll sets.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class SubscribeFragmentSearchBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to a fixed slot in the array that mapBindings fills. The constructor casts
     * slot 1 to the toolbar, slot 2 to the left image and so on, so any slot number changed here
     * must also be changed there.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        // This id is read from the profile module's R class, not from this module's R.
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.search_view, 4);
        sViewsWithIds.put(R.id.tv_hint, 5);
        sViewsWithIds.put(R.id.rv_list_service, 6);
    }

    /**
     * Starting with every bit set makes hasPendingBindings report true even before the
     * constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    // views
    public final android.widget.ImageView actionbarLeft;
    public final android.support.v7.widget.Toolbar cloudToolbar;
    private final android.widget.LinearLayout mboundView0;
    public final android.support.v7.widget.RecyclerView rvListService;
    public final com.sellarel.widget.SearchView searchView;
    public final android.widget.TextView toolbarTitle;
    public final android.widget.TextView tvHint;

    public SubscribeFragmentSearchBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: slot 0 is the root LinearLayout, and slots 1 to 6 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.actionbarLeft = (android.widget.ImageView) bindings[2];
        this.cloudToolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.rvListService = (android.support.v7.widget.RecyclerView) bindings[6];
        this.searchView = (com.sellarel.widget.SearchView) bindings[4];
        this.toolbarTitle = (android.widget.TextView) bindings[3];
        this.tvHint = (android.widget.TextView) bindings[5];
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

    public boolean setVariable(int variableId, Object variable) {

        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, a rebind pass only clears the flag, so hasPendingBindings then
            // returns false.
            mDirtyFlags = 0;
        }
    }

    public static SubscribeFragmentSearchBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeFragmentSearchBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeFragmentSearchBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_fragment_search, root, attachToRoot, bindingComponent);
    }

    public static SubscribeFragmentSearchBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeFragmentSearchBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflating with no parent and routing through bind means the tag check below also guards
        // this path.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_fragment_search, null, false), bindingComponent);
    }

    public static SubscribeFragmentSearchBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SubscribeFragmentSearchBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A view from another layout, or one with no tag,
        // throws; for example, a null tag gives a message ending in "view:null".
        if (!"layout/subscribe_fragment_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeFragmentSearchBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
