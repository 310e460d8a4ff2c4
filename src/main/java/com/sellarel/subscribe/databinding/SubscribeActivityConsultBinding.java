/*
 * Binds the consult screen's layout to two observable lists. Element 0 of the data list, read as a
 * Boolean, shows or hides the llTrend row, and elements 0 and 1 of the input-limit list are joined
 * as "first/second" into an unnamed text view. Setters and list-change callbacks OR bits into
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits and updates
 * only the views whose inputs changed. Instances come from the static inflate or bind methods, and
 * these require the root view to carry this layout's tag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.widget.CleanableEditText;

public class SubscribeActivityConsultBinding extends ViewDataBinding {

    /**
     * No nested layouts are tracked, so mapBindings resolves only views of this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view resource ids to slots in the bindings array. Slots 3 to 17 are found by id,
        // while slots 0 to 2 are the root and the two tagged views that executeBindings updates.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 3);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 4);
        sViewsWithIds.put(R.id.toolbar_title, 5);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_right, 6);
        sViewsWithIds.put(R.id.tv_link, 7);
        sViewsWithIds.put(R.id.tv_desc, 8);
        sViewsWithIds.put(R.id.et_input, 9);
        sViewsWithIds.put(R.id.rv_attachment, 10);
        sViewsWithIds.put(R.id.ll_no_discounts, 11);
        sViewsWithIds.put(R.id.tv_price, 12);
        sViewsWithIds.put(R.id.ll_discount, 13);
        sViewsWithIds.put(R.id.tv_after_discount, 14);
        sViewsWithIds.put(R.id.tv_after_count_unit, 15);
        sViewsWithIds.put(R.id.tv_before_discount, 16);
        sViewsWithIds.put(R.id.btn_send, 17);
    }

    /**
     * Callers get direct access to these views, but executeBindings writes only to llTrend and
     * mboundView2.
     */
    public final ImageView actionbarLeft;
    public final ImageView actionbarRight;
    public final Button btnSend;
    public final Toolbar cloudToolbar;
    public final CleanableEditText etInput;
    public final LinearLayout llDiscount;
    public final LinearLayout llNoDiscounts;
    public final LinearLayout llTrend;
    /**
     * mboundView0 is the root view and mboundView2 shows the input-limit text; neither is exposed.
     */
    private final LinearLayout mboundView0;
    private final TextView mboundView2;
    public final RecyclerView rvAttachment;
    public final TextView toolbarTitle;
    public final TextView tvAfterCountUnit;
    public final TextView tvAfterDiscount;
    public final TextView tvBeforeDiscount;
    public final TextView tvDesc;
    public final TextView tvLink;
    public final TextView tvPrice;
    /**
     * Held with registration id 0, so mutations of this list reach onChangeData.
     */
    private ObservableList mData;
    /**
     * Held with registration id 1, so mutations of this list reach onChangeInputLimit.
     */
    private ObservableList mInputLimit;
    /**
     * Bit 0x1 marks data, 0x2 marks the input limit and 0x4 marks a full refresh. The initial -1
     * has every bit set, so hasPendingBindings is true from construction.
     */
    private long mDirtyFlags = -1L;

    public SubscribeActivityConsultBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observable registrations, matching ids 0 and 1 used by the two
        // setters.
        super(bindingComponent, root, 2);
        // Needs 18 slots because the highest index used, for btnSend, is 17.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[4];
        this.actionbarRight = (ImageView) bindings[6];
        this.btnSend = (Button) bindings[17];
        this.cloudToolbar = (Toolbar) bindings[3];
        this.etInput = (CleanableEditText) bindings[9];
        this.llDiscount = (LinearLayout) bindings[13];
        this.llNoDiscounts = (LinearLayout) bindings[11];
        this.llTrend = (LinearLayout) bindings[1];
        // Clears the layout's marker tag once the view is captured, leaving the tag free for other
        // use.
        this.llTrend.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.rvAttachment = (RecyclerView) bindings[10];
        this.toolbarTitle = (TextView) bindings[5];
        this.tvAfterCountUnit = (TextView) bindings[15];
        this.tvAfterDiscount = (TextView) bindings[14];
        this.tvBeforeDiscount = (TextView) bindings[16];
        this.tvDesc = (TextView) bindings[8];
        this.tvLink = (TextView) bindings[7];
        this.tvPrice = (TextView) bindings[12];
        setRootTag(root);
        // bindings processing
        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x4 falls inside both masks 0x5 and 0x6, so the next pass
            // recomputes visibility and text.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, including the leftover bits of the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 12:
                setData((ObservableList) variable);
                break;
            case 23:
                setInputLimit((ObservableList) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setData(@Nullable ObservableList Data) {
        // Registration comes before the field write, so the listener moves from the old list to
        // the new one before the next pass reads mData.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public ObservableList getData() {
        return mData;
    }

    public void setInputLimit(@Nullable ObservableList InputLimit) {
        // Uses registration id 1, which must match the case in onFieldChange that forwards to
        // onChangeInputLimit.
        updateRegistration(1, InputLimit);
        this.mInputLimit = InputLimit;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Nullable
    public ObservableList getInputLimit() {
        return mInputLimit;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeData((ObservableList) object, fieldId);
            case 1:
                return onChangeInputLimit((ObservableList) object, fieldId);
        }
        return false;
    }

    private boolean onChangeData(ObservableList Data, int fieldId) {
        // Only field id 0, the id list changes arrive with, marks data dirty. Any other id returns
        // false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeInputLimit(ObservableList InputLimit, int fieldId) {
        // Same rule as onChangeData, but it sets bit 0x2 so only the text binding reruns.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits for another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableList data = mData;
        boolean dataGetFromDataInt0 = false;
        java.lang.String inputLimitText = null;
        ObservableList inputLimit = mInputLimit;
        java.lang.String inputLimitGetFromInputLimitInt0PlusSlash = null;
        java.lang.Object inputLimitGetFromInputLimitInt0 = null;
        int dataGetFromDataInt0IsBooleanTrueViewVISIBLEViewGONE = 0;
        java.lang.Object inputLimitGetFromInputLimitInt1 = null;

        // 0x5 covers a data change (0x1) or a full refresh (0x4).
        if ((dirtyFlags & 0x5L) != 0) {
            // Element 0 is cast to Boolean, so any other type throws. A null list or a null
            // element gives false. For example, a list starting with true makes the row VISIBLE,
            // and an empty or false entry makes it GONE.
            dataGetFromDataInt0 = Boolean.TRUE.equals((Boolean) (data != null ? getFromList(data, 0) : null));
            if ((dirtyFlags & 0x5L) != 0) {
                if (dataGetFromDataInt0) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            dataGetFromDataInt0IsBooleanTrueViewVISIBLEViewGONE = ((dataGetFromDataInt0) ? View.VISIBLE : View.GONE);
        }
        // 0x6 covers an input-limit change (0x2) or a full refresh.
        if ((dirtyFlags & 0x6L) != 0) {
            if (inputLimit != null) {
                inputLimitGetFromInputLimitInt0 = getFromList(inputLimit, 0);
                inputLimitGetFromInputLimitInt1 = getFromList(inputLimit, 1);
            }
            // String concatenation turns null into "null". A list holding 12 and 200 gives
            // "12/200", while a null list leaves both parts null and gives "null/null".
            inputLimitGetFromInputLimitInt0PlusSlash = (((inputLimitGetFromInputLimitInt0) + "/"));
            inputLimitText = (((inputLimitGetFromInputLimitInt0PlusSlash)) + (inputLimitGetFromInputLimitInt1));
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // Views are changed only after every value is computed, and only for the groups whose
            // bits were set.
            this.llTrend.setVisibility(dataGetFromDataInt0IsBooleanTrueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView2.setText(inputLimitText);
        }
    }
    @NonNull
    public static SubscribeActivityConsultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityConsultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates against the given parent. attachToRoot decides whether the view is added to it.
        return DataBindingUtil.<SubscribeActivityConsultBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_activity_consult, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SubscribeActivityConsultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityConsultBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and hands the view to bind, which checks the layout tag.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_activity_consult, null, false), bindingComponent);
    }
    @NonNull
    public static SubscribeActivityConsultBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityConsultBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's marker, including an untagged view, throws a
        // RuntimeException that names the tag found.
        if (!"layout/subscribe_activity_consult_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeActivityConsultBinding(bindingComponent, view);
    }

}
