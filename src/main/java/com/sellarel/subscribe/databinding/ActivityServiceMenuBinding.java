/*
 * Exposes the service menu screen's title bar buttons and writes the current ServiceGroup's title
 * into the bar title. setGroup stores the group and marks the binding dirty, and the rebind that
 * follows runs executeBindings, which clears the mark and copies the title. The title view is
 * private, so callers change it only through setGroup.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.ServiceGroup;

/**
 * Binding of layout activity_service_menu: its views by id; the group's title is the bar's title.
 */
public class ActivityServiceMenuBinding extends ViewDataBinding {

    public final ImageView actionbarLeft;
    public final View actionbarRight;
    public final ImageView actionbarRightIcon;
    public final TextView actionbarRightText;
    private final TextView actionbarTitle;
    private ServiceGroup mGroup;
    private boolean mDirty;

    public ActivityServiceMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        actionbarLeft = (ImageView) root.findViewById(R.id.actionbar_left);
        actionbarRight = root.findViewById(R.id.actionbar_right);
        actionbarRightIcon = (ImageView) root.findViewById(R.id.actionbar_right_icon);
        actionbarRightText = (TextView) root.findViewById(R.id.actionbar_right_text);
        actionbarTitle = (TextView) root.findViewById(R.id.actionbar_title);
        // Unlike the comment binding, the constructor does not call invalidateAll, so the title
        // stays as the layout has it until setGroup is first called.
        setRootTag(root);
    }

    public static ActivityServiceMenuBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityServiceMenuBinding(bindingComponent, view);
    }

    public void setGroup(ServiceGroup group) {
        mGroup = group;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        // A null group clears the title instead of failing, and a group whose getTitle returns
        // null clears it too.
        actionbarTitle.setText(mGroup == null ? null : mGroup.getTitle());
    }
}
