/*
 * Draws a divider drawable under each visible RecyclerView child, on top of the child content. The
 * drawable is looked up by name through RefResourceUtil when the decoration is built.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.framework.util.RefResourceUtil;

/**
 * 列表下划线分割线。
 *
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public SimpleItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(RefResourceUtil.getDrawableId(context,"line_divider"));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider spans the list's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the child's bottom edge plus its bottom margin and is as tall as the
            // drawable's intrinsic height; no item offsets are reserved, so it overlaps whatever
            // lies below.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
