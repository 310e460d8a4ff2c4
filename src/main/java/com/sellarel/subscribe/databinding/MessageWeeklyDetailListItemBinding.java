/*
 * Binds one WeeklyDetailItem to a row with a name text and a content text. setWeeklyDetailItem
 * registers the item for change notifications and sets bit 1, while invalidateAll sets bit 2.
 * executeBindings copies name and content into the two texts whenever either bit is set. Only an
 * all-fields notification from the item marks it dirty; notifications about single properties are
 * reported as unhandled.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.WeeklyDetailItem;

public class MessageWeeklyDetailListItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Slot 2 holds the content text, slot 1 the name and slot 0 the root layout.
     */
    @Nullable
    public final TextView tvMwdliContent;
    @Nullable
    public final TextView tvMwdliName;
    /**
     * Bit 1 means the item was set or all of it changed; bit 2 means full refresh. The field
     * starts at -1, but the constructor's invalidateAll replaces it with 2.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;
    private WeeklyDetailItem mWeeklyDetailItem;

    public MessageWeeklyDetailListItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observed object, local id 0, is kept for the item; three tagged views are mapped
        // with no id table.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.tvMwdliContent = (TextView) bindings[2];
        this.tvMwdliContent.setTag(null);
        this.tvMwdliName = (TextView) bindings[1];
        this.tvMwdliName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static MessageWeeklyDetailListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageWeeklyDetailListItemBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag by throwing a RuntimeException.
        if ("layout/message_weekly_detail_list_item_0".equals(view.getTag())) {
            return new MessageWeeklyDetailListItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @NonNull
    public static MessageWeeklyDetailListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageWeeklyDetailListItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull DataBindingComponent bindingComponent) {
        // Parentless inflation, followed by the tag check in bind.
        return bind(inflater.inflate(R.layout.message_weekly_detail_list_item, null, false), bindingComponent);
    }

    @NonNull
    public static MessageWeeklyDetailListItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageWeeklyDetailListItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot, @NonNull DataBindingComponent bindingComponent) {
        return (MessageWeeklyDetailListItemBinding) DataBindingUtil.inflate(inflater, R.layout.message_weekly_detail_list_item, root, attachToRoot, bindingComponent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2 is the full-refresh bit; together with bit 1 it forms the 0x3 mask tested in
            // executeBindings.
            this.mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 51 is the weeklyDetailItem id; any other id returns false and changes nothing.
            case 51: // weeklyDetailItem
                setWeeklyDetailItem((WeeklyDetailItem) variable);
                break;
            default:
                variableSet = false;
                break;
        }

        return variableSet;
    }

    public void setWeeklyDetailItem(@Nullable WeeklyDetailItem WeeklyDetailItem) {
        // Switches the listener from the old item to the new one under local id 0 before storing
        // it, so later notifications from the old item no longer mark this binding dirty.
        updateRegistration(0, WeeklyDetailItem);
        this.mWeeklyDetailItem = WeeklyDetailItem;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public WeeklyDetailItem getWeeklyDetailItem() {
        return this.mWeeklyDetailItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean variableSet = true;
        switch (localFieldId) {
            case 0:
                // Local id 0 is the only observed object, so every other id returns false.
                boolean b = this.onChangeWeeklyDetail((WeeklyDetailItem) object, fieldId);
                variableSet = b;
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    private boolean onChangeWeeklyDetail(WeeklyDetailItem WeeklyDetailItem, int fieldId) {
        boolean variableSet = true;
        // Only field id 0 (all fields) sets bit 1. A notification for a single property returns
        // false and leaves the texts as they are until the next item change or full refresh.
        switch (fieldId) {
            case 0: // all fields
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                }
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock so changes made during binding schedule
            // a new pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        java.lang.String content = null;
        java.lang.String name = null;
        WeeklyDetailItem weeklyDetailItem = this.mWeeklyDetailItem;
        // Either bit (0x3 = 1 | 2) reads both getters and writes both texts; with a null item both
        // texts are set to null.
        if ((dirtyFlags & 0x3) != 0) {
            if ((dirtyFlags & 0x3) != 0) {
                if (weeklyDetailItem != null) {
                    content = weeklyDetailItem.getContent();
                    name = weeklyDetailItem.getName();
                }
            }
        }
        if ((dirtyFlags & 0x3) != 0) {
            this.tvMwdliContent.setText(content);
            this.tvMwdliName.setText(name);
        }
    }
}
