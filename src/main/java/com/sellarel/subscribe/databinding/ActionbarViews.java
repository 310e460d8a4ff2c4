package com.sellarel.subscribe.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.subscribe.R;

/**
 * The title bar included in a layout: its back button and title.
 */
public class ActionbarViews {

    public final ImageView actionbarLeft;
    public final TextView actionbarTitle;

    ActionbarViews(View root) {
        actionbarLeft = (ImageView) root.findViewById(R.id.actionbar_left);
        actionbarTitle = (TextView) root.findViewById(R.id.actionbar_title);
    }
}
