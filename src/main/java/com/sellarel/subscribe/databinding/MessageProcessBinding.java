/*
 * Holds the message process layout, whose single bound view is the pull-to-refresh list at its
 * root. The binding declares no variables and observes nothing. As a result setVariable and
 * onFieldChange always return false, and executeBindings only clears the pending flag. The static
 * bind and inflate methods differ only in whether they inflate the layout and which binding
 * component they pass.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

public class MessageProcessBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Only bit 1 is used: invalidateAll sets it so hasPendingBindings reports true until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    public final PullToRefreshRecyclerView rvMessage;

    public MessageProcessBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed objects; mapBindings fills one slot, the root view, with no id table.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rvMessage = (PullToRefreshRecyclerView) bindings[0];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static MessageProcessBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageProcessBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other tag, or none, throws a
        // RuntimeException.
        if ("layout/message_process_0".equals(view.getTag())) {
            return new MessageProcessBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @NonNull
    public static MessageProcessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageProcessBinding inflate(@NonNull LayoutInflater inflater, @NonNull DataBindingComponent bindingComponent) {
        // Inflates with no parent, then validates the tag through bind.
        return bind(inflater.inflate(R.layout.message_process, null, false), bindingComponent);
    }

    @NonNull
    public static MessageProcessBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageProcessBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot, @NonNull DataBindingComponent bindingComponent) {
        return (MessageProcessBinding) DataBindingUtil.inflate(inflater, R.layout.message_process, root, attachToRoot, bindingComponent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is recognised, so every call reports the variable as not set.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind; clearing the flag ends the pending state.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
