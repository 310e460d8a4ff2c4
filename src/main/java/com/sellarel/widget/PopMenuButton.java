/*
 * A CheckBox that doubles as a drop-down selector: checking it lazily builds a PopupWindow holding
 * a RecyclerView of Item rows and shows it under the button, and unchecking hides it. The window's
 * dismiss callback unchecks the button, so closing it from outside keeps the checked state in
 * step. Tapping a row copies its desc into the button text, stores the row as currentItem, clears
 * selection on entries with other ids, marks the row selected, refreshes the list, closes the
 * window and notifies the optional listener. setContent may be called before or after the window
 * exists, because both share one adapter that is created on first need.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.util.ScreenUtils;

import java.util.List;

/**
 * 弹窗显示按钮
 */
public class PopMenuButton extends CheckBox implements CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {

    /**
     * Created once by initMenuDialog on the first check change and reused afterwards.
     */
    PopupWindow popWindow;
    ItemAdapter adapter;
    /**
     * Set by row taps or setCurrentItem; null until either happens.
     */
    Item currentItem;
    OnItemClickListener listener;

    public PopMenuButton(Context context) {
        super(context);
    }

    public PopMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the view as its own check listener, so checking opens the menu.
        setOnCheckedChangeListener(this);
    }

    public PopMenuButton(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        setOnCheckedChangeListener(this);
    }

    public void setContent(List<Item> list) {
        // The adapter may already exist if the window was built first; reusing it keeps the
        // RecyclerView bound to the same instance.
        if (adapter == null) {
            adapter = new ItemAdapter();
        }

        // The list is held by reference, so later changes to it show after the next refresh.
        adapter.list = list;
        adapter.notifyDataSetChanged();
    }

    private void initMenuDialog() {
        if (popWindow == null) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setBackgroundResource(R.drawable.rect_service_white);
            recyclerView.setLayoutManager(new WrapperLinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new SimpleItemDecoration(getContext()));
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            if (adapter == null) {
                adapter = new ItemAdapter();
            }
            recyclerView.setAdapter(adapter);
            relativeLayout.addView(recyclerView);
            // setPadding takes raw pixels, so this top gap is 10px, not 10dp.
            recyclerView.setPadding(0, 10, 0, 0);
            popWindow = new PopupWindow(relativeLayout);
            // Width is fixed at 120dp converted to pixels; height follows the list content.
            popWindow.setWidth((int) ScreenUtils.dpToPx(getContext(), 120));
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setFocusable(true);
            popWindow.setTouchable(true);
            popWindow.setOutsideTouchable(true);
            // A background drawable is set together with outside-touch so that taps outside the
            // window dismiss it.
            popWindow.setBackgroundDrawable(new ColorDrawable());
            popWindow.update();
            // Dismissal from any cause reaches onDismiss, which unchecks the button.
            popWindow.setOnDismissListener(this);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ensures the window exists before either branch uses it.
        initMenuDialog();
        if (isChecked) {
            // Shows below the button, shifted 20dp left and 5px down.
            popWindow.showAsDropDown(this, (int) ScreenUtils.dpToPx(getContext(), -20), 5);
        } else {
            // Dismissing fires onDismiss, whose setChecked(false) finds the state already false,
            // so no second change callback follows.
            popWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Keeps the checked state in step when the window closes by an outside tap, the back key
        // or a row tap.
        setChecked(false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    /**
     * Only updates the text and field; the isSelected flags in the adapter's list are left as they
     * are.
     */
    public void setCurrentItem(@NonNull Item item) {
        currentItem = item;
        setText(currentItem.desc);
    }

    public static class Item {
        public Integer id;
        public String desc;
        public String value;
        public boolean isSelected;

        public Item setId(Integer id) {
            this.id = id;
            return this;
        }

        public Item setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Item setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
            return this;
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Item> list;

        /**
         * Clears isSelected on every entry whose id differs from item's, while entries with an
         * equal id, or both ids null, keep their flag. Example: item id 2 and list ids 1, 2, null,
         * so entries 1 and null are cleared and 2 is untouched. An empty list returns at once.
         */
        final void clearSelected(@NonNull Item item) {
            if (list.size() == 0) {
                return;
            }
            for (Item other : list) {
                if ((item.id == null && other.id == null) || (other.id != null && other.id.equals(item.id))) {
                    continue;
                }
                other.isSelected = false;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // inflating with a null parent means the layout root's own params are not applied.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_menu, null)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Item item = list.get(position);
            TextView textView = ((TextView) holder.itemView.findViewById(R.id.tv_display));
            textView.setText(list.get(position).desc);
            textView.setSingleLine();
            // Selected rows get the highlight colour and a check icon on the right; bounds must be
            // set first because setCompoundDrawables draws with the bounds as given.
            if (item.isSelected) {
                textView.setTextColor(Color.parseColor("#26c3c7"));
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.service_ic_check);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            } else {
                textView.setTextColor(Color.parseColor("#262626"));
                // Clears colour and icon explicitly because recycled views may carry a selected
                // look.
                textView.setCompoundDrawables(null, null, null, null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setText(list.get(position).desc);
                    currentItem = list.get(position);
                    clearSelected(currentItem);
                    currentItem.isSelected = true;
                    // Redraws all rows so the previous highlight disappears.
                    adapter.notifyDataSetChanged();
                    popWindow.dismiss();
                    if (listener != null) {
                        listener.onClickItem(list.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows until setContent supplies one.
            return list == null ? 0 : list.size();
        }


    }

    public interface OnItemClickListener {
        void onClickItem(Item item);
    }
}
