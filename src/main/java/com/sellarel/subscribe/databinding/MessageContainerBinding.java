package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

/**
 * Holds the hint text and the pull-to-refresh list of the message container. No view is filled
 * from a variable, so the caller populates both through these fields.
 */
public class MessageContainerBinding extends ViewDataBinding {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 1 and 2 must match the
        // indexes read in the constructor, or the casts there fail.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_hint, 1);
        sViewsWithIds.put(R.id.rv_message, 2);
    }
    
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final PullToRefreshRecyclerView rvMessage;
    @NonNull
    public final TextView tvHint;

    public MessageContainerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Three slots: 0 is the root, and 1 and 2 come from the id table above. These views are
        // located by id, so their tags are left alone.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.rvMessage = (PullToRefreshRecyclerView) bindings[2];
        this.tvHint = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Here 0x1 is the item bit and 0x2 stands for a full refresh. Setting it only
                // makes hasPendingBindings return true until the next pass.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // the item variable is accepted but not used by the layout
            case 24 :
                return true;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * The value is discarded, so getItem always returns null whatever was passed.
     */
    public void setItem(@Nullable ServiceGroup item) {
    }
    @Nullable
    public ServiceGroup getItem() {
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((ServiceGroup) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(ServiceGroup Item, int fieldId) {
        switch (fieldId) {
            case 0:
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound from data, so a pass only clears the pending flags. After it,
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
	/**
     * Inflates and binds a new MessageContainerBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @param root      Parent ViewGroup for the inflated View hierarchy.
     * @param attachToRoot  true if the inflated View hierarchy should be
     *                      attached to root.
     * @return          The new MessageContainerBinding from the root.
     */
    @NonNull
    public static MessageContainerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates and binds a new MessageContainerBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @param root      Parent ViewGroup for the inflated View hierarchy.
     * @param attachToRoot  true if the inflated View hierarchy should be
     *                      attached to root.
     * @param bindingComponent
     *                  DataBindingComponent to be used for binding.
     * @return          The new MessageContainerBinding from the root.
     */
    @NonNull
    public static MessageContainerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<MessageContainerBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.message_container, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates and binds a new MessageContainerBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @return          The new MessageContainerBinding from the root.
     */
    @NonNull
    public static MessageContainerBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates and binds a new MessageContainerBinding from the given root View.
     * 
     * @param inflater  LayoutInflater to be used for inflating the View.
     * @param bindingComponent
     *                  DataBindingComponent to be used for binding.
     * @return          The new MessageContainerBinding from the root.
     */
    @NonNull
    public static MessageContainerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated without a parent, so the root gets no layout params from a
        // container.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.message_container, null, false), bindingComponent);
    }

    /**
     * Binds a new MessageContainerBinding from the given root View.
     * 
     * @param view      A view with a tag associated to a data binding
     * @return          The new MessageContainerBinding from the root.
     */
    @Nullable
    public static MessageContainerBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds a new MessageContainerBinding from the given root View.
     * 
     * @param view      A view with a tag associated to a data binding
     * @param bindingComponent
     *                  DataBindingComponent to be used for binding.
     * @return          The new MessageContainerBinding from the root.
     */
    @Nullable
    public static MessageContainerBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // view must be a root view of a layout
        if (!"layout/message_container_0".equals(view.getTag())) {
            // Thrown whenever the root tag differs from the layout's tag, including when the view
            // has no tag at all.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageContainerBinding(bindingComponent, view);
    }
}
