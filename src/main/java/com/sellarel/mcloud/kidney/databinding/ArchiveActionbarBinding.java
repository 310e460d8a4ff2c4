/*
 * Looks up the five title-bar views of an included archive_actionbar under a given root by id. It
 * is not a ViewDataBinding, so it holds plain view references and binds nothing.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

/**
 * The views of the included layout archive_actionbar (the archive screens' title bar).
 */
public class ArchiveActionbarBinding {

    public final ImageButton actionbarLeft;
    public final TextView actionbarTitle;
    public final ImageButton actionbarRight;
    public final TextView actionbarRightText;
    public final TextView actionbarRightTxt;

    /**
     * A view missing under root leaves its field null; a view of another type makes its cast throw
     * ClassCastException.
     */
    public ArchiveActionbarBinding(View root) {
        actionbarLeft = (ImageButton) root.findViewById(R.id.actionbar_left);
        actionbarTitle = (TextView) root.findViewById(R.id.actionbar_title);
        actionbarRight = (ImageButton) root.findViewById(R.id.actionbar_right);
        actionbarRightText = (TextView) root.findViewById(R.id.actionbar_right_text);
        actionbarRightTxt = (TextView) root.findViewById(R.id.actionbar_right_txt);
    }
}
