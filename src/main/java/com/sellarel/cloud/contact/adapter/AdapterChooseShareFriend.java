/*
 * Builds an expandable list of contacts grouped under index keys, for choosing friends to share
 * with. setCache takes a snapshot from the contact cache, rebuilds the groups in sortAllContacts
 * and refreshes the view; update, called by an Observable, repeats this with the stored cache, so
 * setCache must come first. Care contacts are also gathered into a "!" group, and contacts whose
 * state flag is 1 are kept out of the key groups. Rows are drawn by a view holder kept in each
 * row's tag, and group headers turn the special keys into labels.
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
import com.sellarel.cloud.contact.viewholder.ViewHolderChooseShareFriend;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 选择分享好友的Adapter
 */
public class AdapterChooseShareFriend extends BaseExpandableListAdapter implements Observer {

    private List<ContactPerson> contactPersonList;

    private AssortPinyinList sortUtil = new AssortPinyinList();
    private LanguageComparator_CN cnKeyComparator = new LanguageComparator_CN();
    private LanguageComparator_CN_STRING cnComparatorString = new LanguageComparator_CN_STRING();

    /**
     * Refilled on every rebuild and published as the "!" group, so a care contact that is not
     * offline appears both here and under its own key.
     */
    private List<ContactPerson> careContainer = new ArrayList<ContactPerson>();
    private List<ContactPerson> offlineContainer = new ArrayList<ContactPerson>();


    private ContactCache cache;
    protected Context context;

    public AdapterChooseShareFriend(Context context) {
        this.context = context;
    }

    public void setCache(ContactCache cache) {
        this.cache = cache;
        // The cache must be stored before sortAllContacts runs, since that method takes a fresh
        // snapshot from it.
        this.contactPersonList = cache.snapshot();
        sortAllContacts();
        notifyDataSetChanged();
    }

    /**
     * Clears every container and the group list first, so repeated rebuilds never duplicate
     * entries.
     */
    private void sortAllContacts() {
        contactPersonList.clear();
        offlineContainer.clear();
        careContainer.clear();
        sortUtil.getHashList().clear();

        contactPersonList.addAll(cache.snapshot());

        for (ContactPerson mContactPerson : contactPersonList) {

            /**
             * 特别关注
             */
            if (mContactPerson.isCare()) {
                // There is no continue here, so the contact still goes through the offline check
                // and, if online, into its key group.
                careContainer.add(mContactPerson);
            }

            /**
             * 离线状态
             */
            if (mContactPerson.getStateFlag().intValue() == 1) {
                // getStateFlag must not be null. With state 1 the contact is left out of the key
                // groups, so an offline care contact appears only under "!".
                offlineContainer.add(mContactPerson);
                continue;
            }

            /**
             * 正常状态
             */
            sortUtil.getHashList().add(mContactPerson);
        }
        if (careContainer.size() > 0) {
            // Only added when non-empty, so no "!" header appears without care contacts.
            sortUtil.getHashList().putCollect("!", careContainer);
        }
        // Sorting keys after "!" is added places the care group among the other keys by
        // cnComparatorString.
        sortUtil.getHashList().sortKeyComparator(cnComparatorString);

        int count = sortUtil.getHashList().size();

        for (int i = 0; i < count; i++) {
            // Members of each group, "!" included, are ordered with cnKeyComparator.
            Collections.sort(sortUtil.getHashList().getValueListIndex(i), cnKeyComparator);
        }
    }

    /**
     * 提供成员搜索特别关注列表
     */
    public int findAnotherCareGroupPosition(ContactPerson person, int preCareChildPosition) {
        int another = 0;
        // Only a preCareChildPosition of 0 triggers the lookup; other values return group 0. An
        // empty display name makes charAt(0) throw.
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
        // Compares the int value of the ids. With no match a NullPointerException is thrown, so
        // the person must be in that group.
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
    public Object getChild(int groupPosition, int childPosition) {
        return sortUtil.getHashList().getValueIndex(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflateView();
        }

        fillView(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    private View inflateView() {
        // Uses the same child layout as the friend chooser but tags it with the share view holder,
        // which fillView casts back.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_choose, null);
        view.setTag(new ViewHolderChooseShareFriend(view));
        return view;
    }

    private void fillView(View view, final Object params) {
        ViewHolderChooseShareFriend def = (ViewHolderChooseShareFriend) view.getTag();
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
        // No holder is kept for headers, so the name view is looked up on every call.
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
        // Rebuilds from the stored cache, which stays null until setCache has been called.
        setCache(this.cache);
    }

}
