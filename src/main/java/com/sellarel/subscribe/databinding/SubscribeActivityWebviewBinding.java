/*
 * Binds a single String title to the toolbar title of a screen that also holds a toolbar, side
 * icons and an AuthorizedWebView, which are only exposed as fields for the caller to drive.
 * setTitle stores the string and marks bit 0x1 dirty, and executeBindings writes it to
 * toolbarTitle when that bit or the invalidateAll bit 0x2 is set. A plain String cannot notify
 * changes, so nothing is observed and a new title takes effect only through setTitle.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;

public class SubscribeActivityWebviewBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // These views have no bound values and take slots 2 to 5. Only toolbarTitle, at slot 1,
        // receives data.
        sViewsWithIds.put(R.id.cloud_toolbar, 2);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 3);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_right, 4);
        sViewsWithIds.put(com.sellarel.mcloud.kidney.R.id.cloud_webview, 5);
    }
    // views
    public final android.widget.ImageView actionbarLeft;
    public final android.widget.ImageView actionbarRight;
    public final android.support.v7.widget.Toolbar cloudToolbar;
    public final com.sellarel.subscribe.widget.AuthorizedWebView cloudWebview;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView toolbarTitle;
    // variables
    private java.lang.String mTitle;
    // dirty flag
    private long mDirtyFlags = -1;

    public SubscribeActivityWebviewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observed fields, hence the 0. mapBindings fills 6 slots, with the root at 0.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.actionbarLeft = (android.widget.ImageView) bindings[3];
        this.actionbarRight = (android.widget.ImageView) bindings[4];
        this.cloudToolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.cloudWebview = (com.sellarel.subscribe.widget.AuthorizedWebView) bindings[5];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.toolbarTitle = (android.widget.TextView) bindings[1];
        this.toolbarTitle.setTag(null);
        setRootTag(root);
        // Starts with bit 0x2 set, so the first pass writes the title even if setTitle is never
        // called, leaving toolbarTitle with null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // Variable id 44 is the title. Other ids return false and leave the binding unchanged.
            case 44 :
                setTitle((java.lang.String) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    public void setTitle(java.lang.String Title) {
        // Stored without any listener registration, since a String has no change notifications.
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public java.lang.String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot and clears the flags under the lock. A setTitle arriving during the
            // write sets 0x1 again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;

        // 0x3 joins the title bit and the invalidateAll bit.
        if ((dirtyFlags & 0x3L) != 0) {

            this.toolbarTitle.setText(title);
        }
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
    public static SubscribeActivityWebviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeActivityWebviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeActivityWebviewBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_activity_webview, root, attachToRoot, bindingComponent);
    }
    public static SubscribeActivityWebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeActivityWebviewBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_activity_webview, null, false), bindingComponent);
    }
    public static SubscribeActivityWebviewBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeActivityWebviewBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag, naming the tag found in the
        // RuntimeException.
        if (!"layout/subscribe_activity_webview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeActivityWebviewBinding(bindingComponent, view);
    }
}
