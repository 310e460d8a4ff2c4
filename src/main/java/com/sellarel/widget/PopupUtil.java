/*
 * Builds a throwaway popup menu from a list of PopupItem entries and shows it centred horizontally
 * above an anchor view. Each entry becomes a TextView followed by a thin divider in a vertical
 * LinearLayout; disabled entries are drawn grey and, when tapped, only close the window. The
 * layout is measured before showing so its size can place the window. A null list shows nothing.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.framework.util.ScreenUtils;

import java.util.List;

public class PopupUtil {
    /**
     * Called for enabled entries only, with the tapped view and its entry.
     */
    public interface onItemClick {
        void click(View v, PopupItem item);
    }

    public static void show(Context context, View anchor, List<PopupItem> list, onItemClick click) {
        if (list != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.rect_service_white);
            final PopupWindow window = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A transparent background drawable together with outside-touch lets taps outside
            // close the window.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
            for (int i = 0; i < list.size(); i++) {
                final PopupItem item = list.get(i);
                TextView tv = new TextView(context);
                tv.setText(item.getName());
                tv.setPadding(15, 25, 15, 25);
                tv.setTextSize(15f);
                tv.setGravity(Gravity.CENTER);
                View divider = new View(context);
                divider.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0f0f0")));
                tv.setTextColor(item.isDisable() ? Color.parseColor("#cecece") : Color.parseColor("#1f1e1e"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tap closes the window first; the callback then runs only for an
                        // enabled entry and a non-null click.
                        if (window.isShowing()) {
                            window.dismiss();
                        }
                        if (item.isDisable() == false && click != null) {
                            click.click(v, item);
                        }
                    }
                });
                layout.addView(tv);
                layout.addView(divider);
                // Layout params exist only after addView, so the divider is sized here: 2px high
                // and a quarter of ScreenUtils.screenSize plus 50 wide.
                divider.getLayoutParams().height = 2;
                divider.getLayoutParams().width = ScreenUtils.screenSize(context) / 4 + 50;
            }

            window.update();
            // Unspecified specs yield the natural content size that placement below needs.
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = layout.getMeasuredWidth();
            int height = layout.getMeasuredHeight();
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // x centres the menu over the anchor, e.g. anchor at x 100, width 200, menu 160 gives
            // 100 + 100 - 80 = 120; y puts the menu's bottom 10px above the anchor's top.
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - width / 2, location[1] - height - 10);
        }
    }
}
