/*
 * Binds a ServiceGroup item to the service intro screen, pushing its title, avatar, description,
 * specialty, attention text, doctor count, doctor list and subscribe state into the matching
 * views. setItem, or a field-change notification from the item, sets bits in mDirtyFlags under the
 * instance lock and asks for a rebind. executeBindings later takes and clears those bits, reads
 * only the item getters whose bits are set, and updates only the views those values feed. The
 * static inflate and bind methods create the binding from the layout, and the constructor starts
 * with a full invalidation so the first pass fills every view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;

public class SubscribeActivityServiceIntroBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that carry no bound value to their slots in the mapBindings array. These use
     * slots 11 to 13, while slots 0 to 10 hold the root and the views that get values from the
     * item.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cloud_toolbar, 11);
        sViewsWithIds.put(com.sellarel.profile.R.id.actionbar_left, 12);
        sViewsWithIds.put(R.id.doc_dec, 13);
    }
    // views
    public final android.widget.ImageView actionbarLeft;
    public final android.widget.ImageView actionbarRight;
    public final android.support.v7.widget.Toolbar cloudToolbar;
    public final android.widget.TextView docDec;
    public final android.widget.ImageView ivIcon;
    private final android.widget.LinearLayout rootLayout;
    private final com.sellarel.subscribe.widget.DoctorListView doctorListView;
    private final android.widget.TextView descriptionText;
    private final android.widget.TextView subscribeHint;
    private final android.widget.TextView titleText;
    private final android.widget.TextView specialtyText;
    private final android.widget.TextView attentionText;
    private final android.widget.TextView doctorNumText;
    public final android.widget.TextView toolbarTitle;
    // variables
    private com.sellarel.subscribe.bean.ServiceGroup mItem;
    // dirty flag
    private long mDirtyFlags = -1;

    /**
     * Looks up every view once through mapBindings, which returns 14 slots. The super call's 1 is
     * the count of observed fields, matching the single item registration at local id 0.
     */
    public SubscribeActivityServiceIntroBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.actionbarLeft = (android.widget.ImageView) bindings[12];
        this.actionbarRight = (android.widget.ImageView) bindings[2];
        // Views with bound values are located by their tags, so each such tag is cleared once the
        // view is captured.
        this.actionbarRight.setTag(null);
        this.cloudToolbar = (android.support.v7.widget.Toolbar) bindings[11];
        this.docDec = (android.widget.TextView) bindings[13];
        this.ivIcon = (android.widget.ImageView) bindings[3];
        this.ivIcon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.doctorListView = (com.sellarel.subscribe.widget.DoctorListView) bindings[10];
        this.doctorListView.setTag(null);
        this.titleText = (android.widget.TextView) bindings[4];
        this.titleText.setTag(null);
        this.subscribeHint = (android.widget.TextView) bindings[5];
        this.subscribeHint.setTag(null);
        this.descriptionText = (android.widget.TextView) bindings[6];
        this.descriptionText.setTag(null);
        this.specialtyText = (android.widget.TextView) bindings[7];
        this.specialtyText.setTag(null);
        this.attentionText = (android.widget.TextView) bindings[8];
        this.attentionText.setTag(null);
        this.doctorNumText = (android.widget.TextView) bindings[9];
        this.doctorNumText.setTag(null);
        this.toolbarTitle = (android.widget.TextView) bindings[1];
        this.toolbarTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills all views even before an item
        // is set. With no item, the texts are set to null and the doctor count reads (0).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them in. Bit 0x100 alone is enough because
                // every check in executeBindings masks it in, for example 0x103 for the title.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 24 :
                setItem((com.sellarel.subscribe.bean.ServiceGroup) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    public void setItem(com.sellarel.subscribe.bean.ServiceGroup Item) {
        // Moves the change listener to the new item under local field 0, so later property
        // notifications reach onFieldChange. This runs before the field is stored and before the
        // flag is set.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is in every mask of executeBindings, so a new item refreshes all views.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public com.sellarel.subscribe.bean.ServiceGroup getItem() {
        return mItem;
    }

    /**
     * Only local field 0, the item, is observed. Notifications for any other local id are ignored
     * by returning false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.sellarel.subscribe.bean.ServiceGroup) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id from the item's notification into the one dirty bit whose views need
     * updating. For example, id 41 sets 0x4, so only the two subscribe visibilities are
     * recomputed, and id 0 sets 0x1 to refresh everything. The avatar has no bit of its own here,
     * so it refreshes only through 0x1 or 0x100, and returning false for unknown ids requests no
     * rebind.
     */
    private boolean onChangeItem(com.sellarel.subscribe.bean.ServiceGroup Item, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot and clears the shared flags under the lock. A change that arrives while
        // views are being written then sets fresh bits and triggers another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemDescription = null;
        java.lang.String itemAvatar = null;
        java.lang.String stringAttentionAttention = null;
        com.sellarel.subscribe.bean.ServiceGroup item = mItem;
        java.lang.String itemTitle = null;
        java.util.List<com.sellarel.subscribe.bean.Doctor> itemDoctorList = null;
        java.lang.String itemSpecialty = null;
        int subscribeViewVISIBLEViewGONE = 0;
        java.lang.String stringAttentionDoctorNum = null;
        boolean itemSubscribe = false;
        int subscribeViewVISIBLEViewGONE1 = 0;
        java.lang.String stringAttention = null;

        // 0x1ff covers bits 0 to 8: the item, its seven field bits and invalidateAll. When none of
        // them is set, nothing is read.
        if ((dirtyFlags & 0x1ffL) != 0) {

            if ((dirtyFlags & 0x109L) != 0 && item != null) {
                // read item.description
                itemDescription = item.getDescription();
            }
            if ((dirtyFlags & 0x101L) != 0 && item != null) {
                // read item.avatar
                itemAvatar = item.getAvatar();
            }
            if ((dirtyFlags & 0x181L) != 0 && item != null) {
                // read item.doctorList
                itemDoctorList = item.getDoctorList();
            }
            // Subscribe drives two opposite visibilities. True shows actionbarRight and hides
            // subscribeHint, while false or a null item hides actionbarRight and shows
            // subscribeHint.
            if ((dirtyFlags & 0x105L) != 0) {
                if (item != null) {
                    // read item.subscribe
                    itemSubscribe = item.getSubscribe();
                }
                if(itemSubscribe) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                } else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }


                        // read itemSubscribe? View.VISIBLE : View.GONE
                        subscribeViewVISIBLEViewGONE = ((itemSubscribe) ? (View.VISIBLE) : (View.GONE));
                        // read itemSubscribe? View.GONE : View.VISIBLE
                        subscribeViewVISIBLEViewGONE1 = ((itemSubscribe) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x121L) != 0 && item != null) {
                // read item.attention
                stringAttention = item.getAttention();
            }
            if ((dirtyFlags & 0x111L) != 0 && item != null) {
                // read item.specialty
                itemSpecialty = item.getSpecialty();
            }
            // The count text is built even without an item, so doctorNumText shows (0) then. With
            // doctorNum 12, the two concatenations give "(12)".
            if ((dirtyFlags & 0x141L) != 0) {
                // read ("(") + (item.doctorNum)
                stringAttentionDoctorNum = ("(") + (item != null ? item.getDoctorNum() : 0);
                // read (("(") + (item.doctorNum)) + (")")
                stringAttentionAttention = (stringAttentionDoctorNum) + (")");
            }
            if ((dirtyFlags & 0x103L) != 0 && item != null) {
                // read item.title
                itemTitle = item.getTitle();
            }
        }
        // The write blocks below use the same masks as the reads above, so each view is touched
        // only when the value read for it is current.
        if ((dirtyFlags & 0x105L) != 0) {

            this.actionbarRight.setVisibility(subscribeViewVISIBLEViewGONE);
            this.subscribeHint.setVisibility(subscribeViewVISIBLEViewGONE1);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            // The avatar goes through a static loader on ServiceDetailActivity, and itemAvatar is
            // null when there is no item.
            com.sellarel.subscribe.ServiceDetailActivity.loadImage(this.ivIcon, itemAvatar);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.doctorListView.setContent(itemDoctorList);
        }
        // The same title feeds both the screen heading and the toolbar title.
        if ((dirtyFlags & 0x103L) != 0) {

            this.titleText.setText(itemTitle);
            this.toolbarTitle.setText(itemTitle);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            this.descriptionText.setText(itemDescription);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            this.specialtyText.setText(itemSpecialty);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            this.attentionText.setText(stringAttention);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            this.doctorNumText.setText(stringAttentionAttention);
        }
    }
    /* flag mapping
        flag 0 (0x1L): item._all
        flag 1 (0x2L): item.title
        flag 2 (0x4L): item.subscribe
        flag 3 (0x8L): item.description
        flag 4 (0x10L): item.specialty
        flag 5 (0x20L): item.attention
        flag 6 (0x40L): item.doctorNum
        flag 7 (0x80L): item.doctorList
        flag 8 (0x100L): invalidateAll
        flag 9 (0x200L): item.subscribe ? View.VISIBLE : View.GONE
        flag 10 (0x400L): item.subscribe ? View.VISIBLE : View.GONE
        flag 11 (0x800L): item.subscribe ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): item.subscribe ? View.GONE : View.VISIBLE
    flag mapping end*/
    public static SubscribeActivityServiceIntroBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeActivityServiceIntroBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeActivityServiceIntroBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_activity_service_intro, root, attachToRoot, bindingComponent);
    }
    public static SubscribeActivityServiceIntroBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates detached from any parent, then binds the root directly, so bind's tag check
     * applies.
     */
    public static SubscribeActivityServiceIntroBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_activity_service_intro, null, false), bindingComponent);
    }
    public static SubscribeActivityServiceIntroBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeActivityServiceIntroBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's root tag is accepted. Any other view, including one
        // with no tag, fails with a RuntimeException whose message shows the tag found.
        if (!"layout/subscribe_activity_service_intro_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeActivityServiceIntroBinding(bindingComponent, view);
    }
}
