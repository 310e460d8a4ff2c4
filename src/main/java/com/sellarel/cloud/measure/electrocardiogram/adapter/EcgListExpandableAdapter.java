/*
 * Expandable list of ECG history: groups are MeasureStatistical summaries, and children are Record
 * lists. childData.get(i) holds the records under groupData.get(i). Children use one of two view
 * types, depending on whether the record has warnings. Both levels inflate a view once, keep a
 * view holder in the view's default tag, and fill it from the item on each bind. The adapter also
 * acts as an Observer, so any Observable it is registered with can trigger a redraw.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.electrocardiogram.viewholder.EcgListExpandableGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EcgListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

    private Context context;

    /**
     * Both lists are replaced together by setContent and must stay index-aligned: one child list
     * per group.
     */
    private List<MeasureStatistical> groupData = new ArrayList<>();
    private List<List<Record>> childData = new ArrayList<>();

    private int TYPE_COUNT = 2;
    private int NORMAL_TYPE = 0;
    private int EXCEPTION_TYPE = 1;


    public EcgListExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setContent(List<MeasureStatistical> groupData, List<List<Record>> childData) {
        this.childData = childData;
        this.groupData = groupData;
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
        // An empty childData reports 0 children for every group. Otherwise childData must hold an
        // entry for every group index, or get() throws.
        return childData.size() == 0 ? 0 : childData.get(groupPosition).size();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // A record with 0 warnings is NORMAL_TYPE and anything else is EXCEPTION_TYPE. Because
        // there are two types, the list only recycles a child view into a row of the same type.
        int type = NORMAL_TYPE;
        if (childData.get(groupPosition).get(childPosition).getWarningTimes() == 0) {
            type = NORMAL_TYPE;
        }else {
            type = EXCEPTION_TYPE;
        }
        return type;
    }

    @Override
    public int getChildTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = inflafeChildView();
        } else {
            view = convertView;
        }

        currentType = getChildType(groupPosition, childPosition);
        // Positions are stored under resource-ID keys so that they do not overwrite the default
        // tag, which holds the view holder that fillChildView reads.
        view.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
        view.setTag(R.id.oxygen_history_list_child_time, childPosition);

        fillChildView(view, currentType, childData.get(groupPosition).get(childPosition));
        return view;
    }

    private int currentType;

    private View inflafeChildView() {
        // Inflated without attaching to a parent; the holder is set as the default tag right away
        // because every later fill depends on it.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_history_list_child_item, null, false);
        view.setTag(new EcgListExpandableChildViewHolder(view));
        return view;
    }

    private void fillChildView(View view, int type, Object itemChild) {
        EcgListExpandableChildViewHolder holder = (EcgListExpandableChildViewHolder) view.getTag();
        holder.fillFromItem(itemChild, type);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = inflafeGroupView();
        } else {
            view = convertView;
        }
        fillGroupView(view, isExpanded, groupData.get(groupPosition));
        return view;
    }

    private View inflafeGroupView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_history_list_item, null);
        view.setTag(new EcgListExpandableGroupViewHolder(view));
        return view;
    }

    private void fillGroupView(View view, boolean isExpanded, Object item) {
        EcgListExpandableGroupViewHolder Holder = (EcgListExpandableGroupViewHolder) view.getTag();
        Holder.fillFromItem(item, isExpanded);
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
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        notifyDataSetChanged();
    }

    public void hideGroup(int position) {
    }
}
