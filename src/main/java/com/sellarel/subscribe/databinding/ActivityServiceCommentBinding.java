/*
 * Holds the comment screen's views and one flag, commented, that decides whether the submit button
 * shows. setCommented stores the flag and marks the binding dirty, and requestRebind then leads
 * the library to call executeBindings. That call clears the dirty mark and hides submit once a
 * comment exists, while hasPendingBindings reports the mark between those two steps.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;

import com.sellarel.subscribe.R;

/**
 * Binding of layout activity_service_comment: its views by id; commented hides the submit button.
 */
public class ActivityServiceCommentBinding extends ViewDataBinding {

    public final View backButton;
    public final EditText commentInput;
    public final View submitButton;
    public final View flowerButton;
    private boolean mCommented;
    private boolean mDirty;

    public ActivityServiceCommentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        backButton = root.findViewById(R.id.back_button);
        commentInput = (EditText) root.findViewById(R.id.comment_input);
        submitButton = root.findViewById(R.id.submit_button);
        flowerButton = root.findViewById(R.id.flower_button);
        setRootTag(root);
        // Marking dirty from the constructor makes the first bind apply the default false flag, so
        // submit starts visible.
        invalidateAll();
    }

    public static ActivityServiceCommentBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityServiceCommentBinding(bindingComponent, view);
    }

    public void setCommented(boolean commented) {
        mCommented = commented;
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
        // GONE frees the button's space rather than leaving a gap; setCommented(true) ends with
        // submit GONE, and setCommented(false) brings it back VISIBLE.
        submitButton.setVisibility(mCommented ? View.GONE : View.VISIBLE);
    }
}
