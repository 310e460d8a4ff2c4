package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 *	<com.sellarel.widget.CheckableLinearLayout 
 *	  android:id="@+id/ctl"
 *    android:layout_width="match_parent"
 *    android:layout_height="45dip"
 *    android:clickable="true"
 *    android:background="@drawable/common_activated_background" 
 *    android:orientation="horizontal" >
 *    <ImageView
 *		android:layout_width="45dp"
 *		android:layout_height="match_parent"
 *		android:src="@id/small_icon" />
 *    <ImageView
 *		android:layout_width="wrap_content"
 *		android:layout_height="match_parent"
 *		android:layout_marginLeft="5dip"/>
 * </com.sellarel.widget.CheckableLinearLayout>
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable{
    
    private final static  int[]   CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
     
    /**
     * Assigning this field directly skips refreshDrawableState, so the background would not
     * update.
     */
    boolean mChecked = false;
    private boolean checkable = true;
    
    public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    @Override
    public boolean isChecked() {
        return mChecked;
    }
 
    @Override
    public void setChecked(boolean checked) {
    	// Returns early to skip a needless redraw. Unlike toggle, this ignores the checkable flag.
    	if(mChecked == checked) return;
        mChecked = checked;
        refreshDrawableState();
    }
 
    @Override
    public void toggle() {
    	// When not checkable, clicks leave the state unchanged, but setChecked still changes it.
    	if(isCheckable()){
    		mChecked = !mChecked;
    		refreshDrawableState();
    	}
    }
 
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve room for the one extra state this view adds.
        final int[]   drawableState = super.onCreateDrawableState(extraSpace + 1);
 
        if (isChecked()) {
            // Add the checked state so that state list drawables react to it.
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
 
        // Return the state set.
        return drawableState;
    }
    
    
    @Override
	public boolean performClick() {
    	// Toggling before super.performClick lets click listeners read the new checked state.
    	toggle();
		return super.performClick();
	}
    
    
    /**  
	 * 功能描述：设置checkable  
	 * @param checkable
	 * @return CheckableLinearLayout
	 */
	public CheckableLinearLayout setCheckable(final boolean checkable) {
		this.checkable = checkable;
		// Returns this so calls can be chained.
		return CheckableLinearLayout.this;
	}

	/**  
	 * 功能描述：获取是否可以checkable  
	 * @return checkable
	 */
	public boolean isCheckable() {
		return checkable;
	}

	
}
