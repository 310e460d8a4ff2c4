/*
 * Builds an expandable list of contacts grouped under index keys, for picking friends, and records
 * pending additions and removals in two caller-supplied lists. setCache takes a snapshot from the
 * contact cache, rebuilds every group in sortAllContacts and refreshes the view; update, called by
 * an Observable, repeats this with the stored cache, so setCache must run before any notification
 * arrives. During a rebuild each contact's chosen flag is set by matching it against the add list.
 * Care contacts are also gathered into a "!" group, and contacts whose state flag is 1 are kept
 * out of the key groups. Group headers turn the special keys into labels, and child rows are drawn
 * by a view holder kept in each row's tag.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.sort.AssortPinyinList;
import com.sellarel.cloud.contact.sort.LanguageComparator_CN;
import com.sellarel.cloud.contact.sort.LanguageComparator_CN_STRING;
import com.sellarel.cloud.contact.viewholder.ViewHolderChooseFriend;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 选择好友的Adapter
 */
public class AdapterChooseFriend extends BaseExpandableListAdapter implements Observer {

    private List<ContactPerson> contactPersonList;

    private AssortPinyinList sortUtil = new AssortPinyinList();
    private LanguageComparator_CN cnKeyComparator = new LanguageComparator_CN();
    private LanguageComparator_CN_STRING cnComparatorString = new LanguageComparator_CN_STRING();

    /**
     * Refilled on every rebuild and published as the "!" group, so a care contact that is not
     * offline appears twice: here and under its own key.
     */
    private List<ContactPerson> careContainer = new ArrayList<ContactPerson>();
    private List<ContactPerson> offlineContainer = new ArrayList<ContactPerson>();


    private ContactCache cache;
    private List<ContactPerson> add;
    private List<ContactPerson> del;
    protected Context context;

    public AdapterChooseFriend(Context context, List<ContactPerson> add, List<ContactPerson> del) {
        this.context = context;
        this.add = add;
        this.del = del;
        // A null list is replaced by a new empty list, so markAddLog and markDelLog never need
        // null checks. A non-null list is kept by reference, so the caller sees every change made
        // here.
        if (this.add == null)
            this.add = new ArrayList<ContactPerson>();
        if (this.del == null)
            this.del = new ArrayList<ContactPerson>();
    }

    /**
     * Drops the contact from del before adding it, so it is never pending in both logs at once.
     * add is not checked first, so marking the same contact twice leaves two entries.
     */
    public void markAddLog(ContactPerson contactPerson) {
        del.remove(contactPerson);
        add.add(contactPerson);
    }

    /**
     * Mirror of markAddLog: removes the contact from add, then appends it to del.
     */
    public void markDelLog(ContactPerson contactPerson) {
        add.remove(contactPerson);
        del.add(contactPerson);
    }

    /**
     * @return 待发送的增加{@link ContactPerson}列表
     */
    @Deprecated
    public List<ContactPerson> getAddLog() {
        return add;
    }

    /**
     * @return 待发送的删除{@link ContactPerson}列表
     */
    @Deprecated
    public List<ContactPerson> getDelLog() {
        return del;
    }

    public void setCache(ContactCache cache) {
        this.cache = cache;
        // The cache must be stored before sortAllContacts runs, because that method reads
        // cache.snapshot() again.
        this.contactPersonList = cache.snapshot();
        sortAllContacts();
        notifyDataSetChanged();
    }

    /**
     * Matches with isSameRecord rather than equals, so a different object for the same record
     * still counts as chosen. An empty add log gives false without scanning.
     */
    private boolean isChoosed(ContactPerson contactPerson) {

        if (add == null || add.size() == 0) {
            return false;
        }
        for (ContactPerson contact : add) {
            if (contact.isSameRecord(contactPerson)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call starts from empty containers and an empty group list, so repeated rebuilds never
     * pile up entries.
     */
    private void sortAllContacts() {
        contactPersonList.clear();
        offlineContainer.clear();
        careContainer.clear();
        sortUtil.getHashList().clear();

        contactPersonList.addAll(cache.snapshot());

        for (ContactPerson mContactPerson : contactPersonList) {
            /**
             * 判断是否已经处于选中状态
             */
            mContactPerson.setChoosed(isChoosed(mContactPerson));

            /**
             * 特别关注
             */
            if (mContactPerson.isCare()) {
                // There is no continue here, so a care contact still falls through to the offline
                // check and the key-group step below.
                careContainer.add(mContactPerson);
            }

            /**
             * 离线状态
             */
            if (mContactPerson.getStateFlag().intValue() == 1) {
                // getStateFlag must not be null, since intValue is called on it. With state 1 the
                // contact skips the key groups; an offline care contact therefore shows only under
                // "!".
                offlineContainer.add(mContactPerson);
                continue;
            }

            /**
             * 正常状态
             */
            sortUtil.getHashList().add(mContactPerson);
        }
        if (careContainer.size() > 0) {
            // Added only when non-empty, so with no care contacts no "!" header is shown.
            sortUtil.getHashList().putCollect("!", careContainer);
        }

        // Keys are sorted after "!" is added, so the care group is placed among the other keys by
        // cnComparatorString.
        sortUtil.getHashList().sortKeyComparator(cnComparatorString);

        int count = sortUtil.getHashList().size();

        for (int i = 0; i < count; i++) {
            // Members of each group, the "!" group included, are ordered with cnKeyComparator.
            Collections.sort(sortUtil.getHashList().getValueListIndex(i), cnKeyComparator);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sortUtil.getHashList().getValueIndex(groupPosition, childPosition);
    }

    /**
     * 提供成员搜索特别关注列表
     */
    public int findAnotherCareGroupPosition(ContactPerson person, int preCareChildPosition) {
        // A lookup happens only when preCareChildPosition is 0; any other value returns group 0.
        // The display name must be non-empty, or charAt(0) throws.
        int another = 0;
        if (preCareChildPosition == 0) {
            String displayName = person.getDisplayName();
            another = sortUtil.getHashList().indexOfKey(AssortPinyinList.getFirstChar(String.valueOf(displayName.charAt(0))));
        }
        return another;
    }

    /**
     * 提供成员搜索特别关注列表
     */
    public int findAnotherCareChildPosition(ContactPerson person, int careGroupPosition) {
        // Matches by the int value of the ids. If no member matches, a NullPointerException is
        // thrown, so callers must pass a person who is in that group.
        List<ContactPerson> list = sortUtil.getHashList().getValueListIndex(careGroupPosition);

        for (int i = 0; i < list.size(); i++) {
            ContactPerson mPerson = list.get(i);
            if (mPerson.getId().intValue() == person.getId().intValue()) {
                return i;
            }
        }
        throw new NullPointerException();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups (the first child of every group is 0), which fits hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row keeps its holder in the tag, so only new rows are inflated.
            convertView = inflateView();
        }

        fillView(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    private View inflateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_choose, null);
        view.setTag(new ViewHolderChooseFriend(view));
        return view;
    }

    private void fillView(View view, final Object params) {
        ViewHolderChooseFriend def = (ViewHolderChooseFriend) view.getTag();
        def.fillFromItem(params);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sortUtil.getHashList().getValueListIndex(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sortUtil.getHashList().getValueListIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sortUtil.getHashList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_contact_tag, null);
            convertView.setClickable(true);
        }
        // Header rows get no holder, so the name view is looked up on every call.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        String tag = sortUtil.getHashList().getKeyIndex(groupPosition);
        // "!" shows the care label, "\\" the unsynced label and "[" shows "#"; any other key is
        // shown as it is.
        if (TextUtils.equals(tag, "!")) {
            name.setText(ViewHolderClassifyFriend.TAG_DESCRIPTION_CARE);
        } else if (TextUtils.equals(tag, "\\")) {
            name.setText(ViewHolderClassifyFriend.TAG_DESCRIPTION_UNSYNCHROED);
        } else if (TextUtils.equals(tag, "[")) {
            name.setText("#");
        } else {
            name.setText(tag);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public AssortPinyinList getAssort() {
        return this.sortUtil;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Rebuilds from the stored cache; if setCache was never called, cache is null and the
        // snapshot call fails.
        setCache(this.cache);
    }

}
