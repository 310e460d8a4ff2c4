/*
 * Looks up the coupons screen's back icon, tab strip and pager once, in the constructor, and keeps
 * them as final fields for the activity to wire up. It declares no variables, so the data binding
 * overrides do nothing: there is never a pending rebind and setVariable rejects every id.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.sellarel.subscribe.widget.PagerTabs;
import com.sellarel.subscribe.R;

/**
 * Binding of layout activity_coupons: its views by id.
 */
public class ActivityCouponsBinding extends ViewDataBinding {

    public final ImageView actionbarLeft;
    public final PagerTabs tabs;
    public final ViewPager viewPager;

    public ActivityCouponsBinding(DataBindingComponent bindingComponent, View root) {
        // The zero tells the base class that this binding observes no local fields, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        actionbarLeft = (ImageView) root.findViewById(R.id.actionbar_left);
        tabs = (PagerTabs) root.findViewById(R.id.tabs);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        setRootTag(root);
    }

    public static ActivityCouponsBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityCouponsBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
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
    }
}
