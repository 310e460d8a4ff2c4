/*
 * Feeds an ExpandableListView with groups of MeasureStatistical summaries, each expanding into
 * that group's BloodSugar readings. setContent swaps in both lists and refreshes; childData needs
 * one list per group in the same order, since child counts and child views index it by group
 * position. Group and child rows reuse views whose holders sit in the plain tag, while positions
 * go into keyed tags so a view can be traced back to its place. An Observer update redraws the
 * list.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.bloodsugar.viewholder.SugarListExpandableChildViewHolder;
import com.sellarel.cloud.measure.bloodsugar.viewholder.SugarListExpandableGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 类功能说明： 血糖列表Expandable的适配器
 */
public class SugarListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

    private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
    private List<List<BloodSugar>> childData = new ArrayList<List<BloodSugar>>();
    private Context context;
    /**
     * Two child view types are declared, while getChildType returns NORMAL_TYPE for every child.
     */
    private int TYPE_COUNT = 2;
    private int NORMAL_TYPE = 0;// 正常类型
    /**
     * Type of the child most recently bound in getChildView.
     */
    private int currentType;

    public SugarListExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's lists themselves, so changes made to them later show up on the next
     * refresh.
     */
    public void setContent(List<MeasureStatistical> group, List<List<BloodSugar>> child) {
        this.childData = child;
        this.groupData = group;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childData needs an entry at each group position, otherwise get throws
        // IndexOutOfBoundsException.
        return childData.get(groupPosition).size();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        childData.get(groupPosition).get(childPosition);
        // TODO 判定类型
        return NORMAL_TYPE;
    }

    @Override
    public int getChildTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflafeChildView();
        }
        currentType = getChildType(groupPosition, childPosition);
        // Keyed tags are stored apart from the holder set with setTag(Object), so recording the
        // positions does not replace the holder.
        convertView.setTag(R.id.sugar_history_list_sum_times, groupPosition);
        convertView.setTag(R.id.sugar_history_list_child_time, childPosition);
        fillChildView(convertView, currentType, childData.get(groupPosition).get(childPosition));
        return convertView;
    }

    private View inflafeChildView() {
        View childView = LayoutInflater.from(context).inflate(R.layout.fragment_sugar_history_list_child_item, null);
        SugarListExpandableChildViewHolder holder = new SugarListExpandableChildViewHolder(childView);
        childView.setTag(holder);
        return childView;
    }

    private void fillChildView(View convertView, int type, Object fillData) {
        ((SugarListExpandableChildViewHolder) convertView.getTag()).fillFromItem(fillData, type);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflafeGroupView();
        }
        convertView.setTag(R.id.sugar_history_list_sum_times, groupPosition);
        // -1 in the child slot marks the view as a group row.
        convertView.setTag(R.id.sugar_history_list_child_time, -1);
        fillGroupView(convertView, isExpanded, groupData.get(groupPosition));
        return convertView;
    }

    private View inflafeGroupView() {
        View groupView = LayoutInflater.from(context).inflate(R.layout.fragment_sugar_history_list_group_item, null);
        SugarListExpandableGroupViewHolder holder = new SugarListExpandableGroupViewHolder(groupView);
        groupView.setTag(holder);
        return groupView;
    }

    private void fillGroupView(View convertView, boolean isExpanded, Object fillData) {
        ((SugarListExpandableGroupViewHolder) convertView.getTag()).fillFromItem(fillData, isExpanded);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void hideGroup(int groupPosition) {
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Observer callback: runs rejudgeAbnormal, then redraws groups and children.
        rejudgeAbnormal();
        notifyDataSetChanged();
    }

    // 重新判断异常
    private void rejudgeAbnormal() {

    }
}
