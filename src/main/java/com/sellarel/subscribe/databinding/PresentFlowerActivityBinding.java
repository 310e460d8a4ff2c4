/*
 * Looks up the present-flower screen's back button, amount input, amount text and present button
 * once and keeps them as final fields. Nothing is bound from data: the overrides leave nothing
 * pending, ignore invalidation and refuse any variable, so any text or listener on these views has
 * to be set through the fields.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.subscribe.R;

/**
 * Binding of layout present_flower_activity: its views by id.
 */
public class PresentFlowerActivityBinding extends ViewDataBinding {

    public final View backButton;
    public final EditText amountInput;
    public final TextView amountText;
    public final View presentButton;

    public PresentFlowerActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The two buttons are plain Views, so any view type with these ids works, while the casts
        // on the two amount views throw ClassCastException if the layout uses other types.
        backButton = root.findViewById(R.id.back_button);
        amountInput = (EditText) root.findViewById(R.id.amount_input);
        amountText = (TextView) root.findViewById(R.id.amount_text);
        presentButton = root.findViewById(R.id.present_button);
        setRootTag(root);
    }

    public static PresentFlowerActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        return new PresentFlowerActivityBinding(bindingComponent, view);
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
