/*
 * Shows the contact list as expandable groups under index keys, with an optional search filter and
 * an emptiness callback. setCache stores the cache and reapplies the current filter.
 * setFilterCache picks either the full snapshot or the matches from filterContacts and hands it to
 * setList, which regroups it in sortAllContacts and calls notifyDataSetChanged. Care contacts are
 * also collected into a "!" group and sorted with the rest. Contacts whose state flag is 1 form a
 * separate "\\" group that is added only after all sorting. The notifyDataSetChanged override
 * reports to the listener whether the list just shown is empty.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.sort.AssortPinyinList;
import com.sellarel.cloud.contact.sort.LanguageComparator_CN;
import com.sellarel.cloud.contact.sort.LanguageComparator_CN_STRING;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.cloud.contact.viewholder.ViewHolderListFriend;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 展示好友列表的Adapter
 */

public class AdapterListFriend extends BaseExpandableListAdapter implements Observer {

    private List<ContactPerson> contactPersonList = new ArrayList<ContactPerson>();

    private AssortPinyinList sortUtil = new AssortPinyinList();
    private LanguageComparator_CN cnKeyComparator = new LanguageComparator_CN();
    private LanguageComparator_CN_STRING cnComparatorString = new LanguageComparator_CN_STRING();

    /**
     * Refilled on every regroup; also holds offline care contacts, so those appear under both "!"
     * and "\\".
     */
    private List<ContactPerson> careContainer = new ArrayList<ContactPerson>();
    private List<ContactPerson> offlineContainer = new ArrayList<ContactPerson>();


    private ContactCache cache;
    protected Context context;

    @Deprecated
    private String filter;

    public AdapterListFriend(Context context) {
        this.context = context;
    }

    /**
     * An empty or null filter shows the whole snapshot; otherwise only the matches are grouped.
     * cache must already be set, because both branches read it.
     */
    public void setFilterCache(String filter) {
        this.filter = filter;
        if (TextUtils.isEmpty(filter)) {
            setList(this.cache.snapshot());
        } else {
            setList(filterContacts(filter));
        }
    }

    /**
     * Case-insensitive substring search over phone, ID card, nickname, remark and email, each
     * lower-cased with the default locale. Example: seed "Ab" becomes "ab" and matches a nickname
     * "Abby". Empty fields stay null and are skipped. Each continue stops at the first matching
     * field, so a contact is added at most once.
     */
    private List<ContactPerson> filterContacts(String seed) {
        List<ContactPerson> allcontacts = cache.snapshot();
        List<ContactPerson> matches = new ArrayList<ContactPerson>();

        seed = seed.toLowerCase(Locale.getDefault());

        for (ContactPerson mContactPerson : allcontacts) {
            String mobile = null, idcard = null, nickname = null, remark = null, email = null;
            if (!TextUtils.isEmpty(mContactPerson.getPhone())) {
                mobile = mContactPerson.getPhone().toLowerCase(Locale.getDefault());
            }

            if (!TextUtils.isEmpty(mContactPerson.getIDCard())) {
                idcard = mContactPerson.getIDCard().toLowerCase(Locale.getDefault());
            }

            if (!TextUtils.isEmpty(mContactPerson.getNickname())) {
                nickname = mContactPerson.getNickname().toLowerCase(Locale.getDefault());
            }

            if (!TextUtils.isEmpty(mContactPerson.getRemark())) {
                remark = mContactPerson.getRemark().toLowerCase(Locale.getDefault());
            }

            if (!TextUtils.isEmpty(mContactPerson.getEmail())) {
                email = mContactPerson.getEmail().toLowerCase(Locale.getDefault());
            }

            if (mobile != null && mobile.contains(seed)) {
                matches.add(mContactPerson);
                continue;
            }

            if (idcard != null && idcard.contains(seed)) {
                matches.add(mContactPerson);
                continue;
            }

            if (nickname != null && nickname.contains(seed)) {
                matches.add(mContactPerson);
                continue;
            }

            if (remark != null && remark.contains(seed)) {
                matches.add(mContactPerson);
                continue;
            }

            if (email != null && email.contains(seed)) {
                matches.add(mContactPerson);
            }

        }
        return matches;
    }

    /**
     * Stores the cache, then routes through setFilterCache, so a new cache keeps the current
     * search instead of showing everything.
     */
    public void setCache(ContactCache cache) {

        Log.d("FragmentListFriend", ">>>adapter->setCache:" + cache.size());

        this.cache = cache;
        setFilterCache(this.filter);
    }

    public void setList(List<ContactPerson> list) {
        // The list must not be null; its size is logged before grouping.
        Log.d("FragmentListFriend", ">>>adapter->setList:" + list.size());
        sortAllContacts(list);
        notifyDataSetChanged();
    }

    /**
     * Everything is cleared first, so contactPersonList always holds exactly the list last passed
     * in; notifyDataSetChanged uses it to decide emptiness.
     */
    private void sortAllContacts(List<ContactPerson> contactlist) {
        contactPersonList.clear();
        careContainer.clear();
        offlineContainer.clear();
        sortUtil.getHashList().clear();

        contactPersonList.addAll(contactlist);

        for (ContactPerson mContactPerson : contactPersonList) {

            /**
             * 特别关注
             */
            if (mContactPerson.isCare()) {
                careContainer.add(mContactPerson);
            }

            /**
             * 离线状态
             */
            if (mContactPerson.getStateFlag().intValue() == 1) {
                // getStateFlag must not be null. Offline contacts skip the key groups and later
                // form the "\\" group.
                offlineContainer.add(mContactPerson);
                continue;
            }
            sortUtil.getHashList().add(mContactPerson);
        }

        if (careContainer.size() > 0) {
            // Added before the key sort, so the care group is ordered among the letters and its
            // members are sorted like any other group.
            sortUtil.getHashList().putCollect("!", careContainer);
        }

        // Keys are ordered with cnComparatorString, then each group's members with
        // cnKeyComparator.
        sortUtil.getHashList().sortKeyComparator(cnComparatorString);

        int count = sortUtil.getHashList().size();

        for (int i = 0; i < count; i++) {
            Collections.sort(sortUtil.getHashList().getValueListIndex(i), cnKeyComparator);
        }

        // 离线数据在排序之后单独加入
        if (offlineContainer.size() > 0) {
            // Added after both sorts, so neither the key sort nor the member sort touches the
            // offline group or its members.
            sortUtil.getHashList().putCollect("\\", offlineContainer);
        }

        Log.d("ContactController", "sort contact complete");
    }

    /**
     * Logs each key with the size of its group, counting a missing list as 0.
     */
    public void devPrint() {
        for (String key : sortUtil.getHashList().getKeyArr()) {
            int indexOfKey = sortUtil.getHashList().indexOfKey(key);
            List<ContactPerson> list = sortUtil.getHashList().getValueListIndex(indexOfKey);
            Log.v("devPrint", key + ":" + (list == null ? 0 : list.size()));
        }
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
        // Uses a different child layout from the choosing adapters and tags it with the list view
        // holder that fillView reads back.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact, null);
        view.setTag(new ViewHolderListFriend(view));
        return view;
    }

    private void fillView(View view, final Object params) {
        ViewHolderListFriend def = (ViewHolderListFriend) view.getTag();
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
        long start = System.currentTimeMillis();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_contact_tag, null);
            // Unlike the choosing adapters, headers keep a holder, and the holder maps the key to
            // its label.
            convertView.setTag(new ViewHolderClassifyFriend(convertView));
            convertView.setClickable(true);
        }
        String tag = sortUtil.getHashList().getKeyIndex(groupPosition);
        ((BaseViewHolder) convertView.getTag()).fillFromItem(tag);
        // Measures and logs how long binding one header took.
        final long end = System.currentTimeMillis();
        Log.d(getClass().getSimpleName(), "getGroupView:" + (end - start));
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

        /**
         * 默认情况下，数据显示的逻辑是
         * 特别关注的与其他联系人一起按照 首字母索引，排序
         * 离线数据 单独构建为一组
         */

        setFilterCache(this.filter);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Runs only when a listener is set. Emptiness comes from contactPersonList, so a search
        // with no matches reports empty even when the cache has contacts.
        if (mOnDataObserverExpandListView != null) {
            boolean isEmpty = contactPersonList == null || contactPersonList.size() <= 0;
            Log.d(getClass().getSimpleName(), "isEmpty:" + isEmpty);
            mOnDataObserverExpandListView.update(isEmpty);
        }
    }

    private OnDataObserverExpandListView mOnDataObserverExpandListView;

    public void setOnDataObserverExpandListView(OnDataObserverExpandListView mOnDataObserverExpandListView) {
        this.mOnDataObserverExpandListView = mOnDataObserverExpandListView;
    }

    /**
     * Called after every refresh with whether the shown list is empty.
     */
    public interface OnDataObserverExpandListView {
        void update(boolean isEmpty);
    }

}
