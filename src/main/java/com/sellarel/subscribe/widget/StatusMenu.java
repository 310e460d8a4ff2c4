/*
 * A horizontal bar of equal-width text cells, one per Menu, with a 2-pixel gray divider before,
 * between and after the cells. setMenus copies the given list and rebuilds every child view. Each
 * cell's click passes that cell's Menu to the listener stored in onMenuClickEvent. Menu also acts
 * as a PopupItem whose id can be overridden by its key or value strings.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.widget.PopupItem;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class StatusMenu extends LinearLayout {

    private List<Menu> displayMenus = new ArrayList<>();

    /**
     * Unlike the other two constructors, this one does not build any cells; views appear only
     * after setMenus is called.
     */
    public StatusMenu(Context context) {
        super(context);
    }

    public StatusMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        updateMenu();
    }

    public StatusMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        updateMenu();
    }

    /**
     * 设置要显示的菜单
     *
     * @param menus 菜单列表
     */
    public void setMenus(@NonNull List<Menu> menus) {
        // Copies the entries instead of keeping the caller's list, so later changes to that list
        // do not affect the bar until setMenus is called again.
        displayMenus.clear();
        displayMenus.addAll(menus);
        updateMenu();
    }

    private void updateMenu() {

        removeAllViews();

        // The placeholder is added to displayMenus itself, so it stays there until the next
        // setMenus clears it.
        if (displayMenus.size() == 0) {
            displayMenus.add(new Menu().setId(-1).setValue("cloud").setDisabled(false).setDesc("cloud"));
        }

        // The leading divider makes the child count 2n+1; for example, 3 menus give 7 children:
        // divider, cell, divider, cell, divider, cell, divider.
        addView(createDivide());

        for (int i = 0; i < displayMenus.size(); i++) {
            final Menu menu = displayMenus.get(i);

            TextView child = new TextView(getContext());
            LinearLayout linearLayout = new LinearLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Every cell has the same weight, so the cells split the bar's width equally.
            layoutParams.weight = 1;
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            linearLayout.setGravity(Gravity.CENTER);

            child.setGravity(Gravity.CENTER);
            child.setTextSize(17);
            child.setText(menu.desc);
            child.setBackgroundColor(Color.parseColor("#ffffff"));
            child.setTextColor(Color.parseColor("#222222"));
            if (menu.hasDrawable) {
                // The icon is looked up by resource name at runtime through RefResourceUtil, then
                // drawn to the left of the text.
                Drawable drawable = ContextCompat.getDrawable(getContext(), RefResourceUtil.getDrawableId(getContext(), "message_ic_more"));
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                child.setCompoundDrawables(drawable, null, null, null);
                child.setCompoundDrawablePadding(5);
            } else {
                child.setCompoundDrawables(null, null, null, null);
            }

            linearLayout.addView(child);
            addView(linearLayout);
            addView(createDivide());
            // The listener goes on the wrapper layout so the whole cell is clickable. The final
            // local menu gives each cell its own Menu, and the listener field is read at click
            // time, so a listener set after setMenus still receives clicks.
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuClickEvent != null) {
                        onMenuClickEvent.click(v, menu);
                    }
                }
            });
        }
        postInvalidate();
    }

    private View createDivide() {
        View divide = new View(getContext());
        // The width of 2 is in pixels, not dp.
        LayoutParams layoutParams = new LayoutParams(2, LayoutParams.MATCH_PARENT);
        divide.setBackgroundColor(Color.parseColor("#dcdcdc"));
        divide.setLayoutParams(layoutParams);
        return divide;
    }

    /**
     * A menu entry with chainable setters, built for example as new Menu().setId(..).setDesc(..).
     */
    public static class Menu implements PopupItem {

        private String desc;
        private int id;
        private String value;

        private String key;

        private String data;
        private boolean disabled = false;
        private boolean hasDrawable = false;

        public static final int KEY_MESSAGE = 16;
        public static final int KEY_CONSULT = 17;
        public static final int KEY_MORE = 18;
        public static final int KEY_OPEN = 19;
        public static final int KEY_WEB_VIEW = 20;
        public static final int KEY_DATA_READING = 21;

        public static final int KEY_MEMBERSHIP_SERVICE = 22;

        public static final int KEY_INSTANT_CONSULT = 23;
        public static final int KEY_INSTANT_REPLY = 24;
        public static final int KEY_ECG_ANALYSIS = 25;
        public static final int KEY_ECG_REPORT_ANALYSIS = 26;


        public static final int KEY_COMBO = 32;


        public Menu() {

        }

        /**
         * This goes through getId, so a key or value of "open" or "webview" makes it false even
         * when id is KEY_MORE.
         */
        public boolean isMore() {
            return getId() == KEY_MORE;
        }

        public boolean isConsult() {
            return getId() == KEY_CONSULT;
        }

        /**
         * key 或 value 为 "open"/"webview" 时优先于设置的 id
         */
        @Override
        public int getId() {
            // The key is checked before the value, and both are checked before the stored id. For
            // example, key null, value "webview" and id 17 give 20, so isConsult returns false.
            if (TextUtils.equals("open", getKey())) {
                return KEY_OPEN;
            } else if (TextUtils.equals("webview", getKey())) {
                return KEY_WEB_VIEW;
            } else if (TextUtils.equals("open", getValue())) {
                return KEY_OPEN;
            } else if (TextUtils.equals("webview", getValue())) {
                return KEY_WEB_VIEW;
            } else {
                return id;
            }
        }

        public Menu setId(int idv) {
            this.id = idv;
            return this;
        }

        @Override
        public String getValue() {
            return value;
        }

        public Menu setValue(String name) {
            this.value = name;
            return this;
        }

        public Menu setKey(String key) {
            this.key = key;
            return this;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String getData() {
            return data;
        }

        /**
         * Returns desc, the same text that getDesc returns and that the cell displays.
         */
        @Override
        public String getName() {
            return this.desc;
        }

        @Override
        public boolean isDisable() {
            return this.disabled;
        }

        public Menu setData(String data) {
            this.data = data;
            return this;
        }

        public Menu setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public String getDesc() {
            return desc;
        }

        public Menu setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Menu setHasDrawable(boolean hasDrawable) {
            this.hasDrawable = hasDrawable;
            return this;
        }
    }

    /**
     * 针对菜单的监听事件
     */
    public interface onMenuClickEvent {
        /**
         * Called with the clicked cell's wrapper layout and the Menu that the cell was built from.
         */
        void click(View v, Menu menu);
    }


    public StatusMenu setOnMenuClickEvent(onMenuClickEvent onMenuClickEvent) {
        this.onMenuClickEvent = onMenuClickEvent;
        return this;
    }

    /**
     * Stays null until setOnMenuClickEvent is called; while it is null, clicks are ignored.
     */
    onMenuClickEvent onMenuClickEvent;

}
