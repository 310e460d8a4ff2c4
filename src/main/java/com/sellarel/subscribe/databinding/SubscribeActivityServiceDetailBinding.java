/*
 * Binds the service-detail layout to one observable ServiceGroup. The item's title fills the
 * toolbar text, and its serviceId decides whether the right action icon and two further views are
 * shown: serviceId 1 hides all three, and any other value shows them. Setters and property
 * callbacks OR bits into mDirtyFlags, so a title change and a serviceId-related change each rerun
 * only their own binding. Instances come from inflate or bind, which check the root view's tag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.PopMenuButton;

public class SubscribeActivityServiceDetailBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No nested layouts; only this layout's own views are resolved.
        sIncludes = null;
        // Slots 5 to 9 are found by resource id. Slots 1 to 4 are tagged views that
        // executeBindings writes to.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 5);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 6);
        sViewsWithIds.put(R.id.popButton, 7);
        sViewsWithIds.put(com.sellarel.mcloud.kidney.R.id.fragment_message, 8);
        sViewsWithIds.put(R.id.status_menu, 9);
    }

    public final ImageView actionbarLeft;
    /**
     * Unlike the left icon, this view comes from a tagged slot, because its visibility is bound.
     */
    public final ImageView actionbarRight;
    public final Toolbar cloudToolbar;
    public final FrameLayout fragmentMessage;
    private final LinearLayout mboundView0;
    /**
     * Root view plus an unnamed panel and view that share the right icon's visibility.
     */
    private final RelativeLayout mboundView3;
    private final View mboundView4;
    public final PopMenuButton popButton;
    public final StatusMenu statusMenu;
    public final TextView toolbarTitle;
    // variables
    private ServiceGroup mItem;
    /**
     * Bit 0x1 marks the item, 0x2 item field 44, 0x4 item field 38 and 0x8 a full refresh. The
     * initial -1 makes hasPendingBindings true from construction.
     */
    private long mDirtyFlags = -1L;

    public SubscribeActivityServiceDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // 10 slots cover indices 0 through 9.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[6];
        this.actionbarRight = (ImageView) bindings[2];
        this.actionbarRight.setTag(null);
        this.cloudToolbar = (Toolbar) bindings[5];
        this.fragmentMessage = (FrameLayout) bindings[8];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView3 = (RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (View) bindings[4];
        this.mboundView4.setTag(null);
        this.popButton = (PopMenuButton) bindings[7];
        this.statusMenu = (StatusMenu) bindings[9];
        this.toolbarTitle = (TextView) bindings[1];
        this.toolbarTitle.setTag(null);
        setRootTag(root);
        // bindings processing
        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies in both masks 0xd and 0xb, so the next pass redoes visibility and the
            // title.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            case 24:
                setItem((ServiceGroup) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable ServiceGroup Item) {
        // Re-registers the listener on the new item before storing it, so its property changes
        // route to onChangeItem.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public ServiceGroup getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ServiceGroup) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(ServiceGroup Item, int fieldId) {
        // Field 0 dirties both bindings. Field 38 sets 0x4 and so reruns only the visibility
        // binding, and field 44 sets 0x2 and so reruns only the title binding. Any other field
        // returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 38: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 44: {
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
            // Reading and clearing the flags under the lock keeps any change made during this pass
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ServiceGroup item = mItem;
        java.lang.String itemGetTitle = null;
        boolean itemGetServiceIdInt1 = false;
        int itemGetServiceIdInt1ViewVISIBLEViewGONE = 0;
        int itemGetServiceId = 0;

        // 0xf is the union of the visibility mask 0xd and the title mask 0xb.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd covers a new item (0x1), field 38 (0x4) or a full refresh (0x8).
            if ((dirtyFlags & 0xdL) != 0) {
                if (item != null) {
                    // read item.serviceId
                    itemGetServiceId = item.getServiceId();
                }


                // read item.serviceId != 1
                itemGetServiceIdInt1 = (itemGetServiceId) != (1);
                // For example, serviceId 1 gives GONE for all three views, and serviceId 2 gives
                // VISIBLE. A null item reads as 0, which is not 1, so the views show.
                if ((dirtyFlags & 0xdL) != 0) {
                    if (itemGetServiceIdInt1) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }


                // read item.serviceId != 1 ? View.VISIBLE : View.GONE
                itemGetServiceIdInt1ViewVISIBLEViewGONE = ((itemGetServiceIdInt1) ? View.VISIBLE : View.GONE);
            }
        }
        // 0xb covers a new item (0x1), field 44 (0x2) or a full refresh (0x8). A null item leaves
        // the title null.
        if ((dirtyFlags & 0xbL) != 0) {

            if (item != null) {
                // read item.title
                itemGetTitle = item.getTitle();
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // All three views share one computed value, so they always appear or disappear
            // together.
            this.actionbarRight.setVisibility(itemGetServiceIdInt1ViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(itemGetServiceIdInt1ViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(itemGetServiceIdInt1ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // Runs only for the title mask, so a field 38 change leaves the toolbar text as it is.
            this.toolbarTitle.setText(itemGetTitle);
        }
    }
    @NonNull
    public static SubscribeActivityServiceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityServiceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates against the given parent. attachToRoot controls whether it is added.
        return DataBindingUtil.<SubscribeActivityServiceDetailBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_activity_service_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SubscribeActivityServiceDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityServiceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Parentless inflation, then bind checks the layout tag.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_activity_service_detail, null, false), bindingComponent);
    }
    @NonNull
    public static SubscribeActivityServiceDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SubscribeActivityServiceDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root view tagged for any other layout, or not tagged at all, throws a RuntimeException
        // that names the tag found.
        if (!"layout/subscribe_activity_service_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeActivityServiceDetailBinding(bindingComponent, view);
    }

}
