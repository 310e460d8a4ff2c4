/*
 * List adapter that shows ECG event groups as radio-button rows, each with a count. Position 0 is
 * the "all" row, whose count is the sum of every other group. Each other row is labelled from its
 * group's first item. The last row is labelled as the self-felt mark when that item has a feel
 * string. Single selection lives in curPos: a click stores the row, redraws so only that row is
 * checked, and forwards it to the listener with a null parent and id 0.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllEventAdapter extends BaseAdapter {

    /**
     * Each inner list is one event group. getView reads the first item of every group except the
     * one at index 0, so those groups must be non-empty.
     */
    private ArrayList<ArrayList<EcgReporter.TypeAndTime>> list = null;

    private Context mContext;

    AdapterView.OnItemClickListener mListener;

    public AllEventAdapter(Context mContext, ArrayList<ArrayList<EcgReporter.TypeAndTime>> arrayList) {
        this.mContext = mContext;
        this.list = arrayList;
    }

    public void update(ArrayList<ArrayList<EcgReporter.TypeAndTime>> aList) {
        this.list = aList;
        notifyDataSetChanged();
    }

    /**
     * 当前状态，
     */
    int curPos;

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for the new check to
     * show.
     */
    public void setCurrent(int position) {
        this.curPos = position;
    }

    public void setOnItemClickerListener(AdapterView.OnItemClickListener lis) {
        this.mListener = lis;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_ecg_all_event_item, null);
            holder.eventNumber = (TextView) convertView.findViewById(R.id.event_item_number);
            holder.event_item_rb = (RadioButton) convertView.findViewById(R.id.event_item_rb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Group 0 is left out of its own total: with group sizes [2, 3, 1, 4], the "all" row shows
        // 3 + 1 + 4 = 8.
        if (position == 0) {
            int count = 0;
            for (int i = 1; i < list.size(); i++) {
                count += list.get(i).size();
            }
            holder.eventNumber.setText(String.valueOf(count));
            holder.event_item_rb.setText("全部");
        } else if (position == list.size() - 1) {
            // A null feel string is not equal to "", so it also takes the self-felt branch.
            if (!"".equals(list.get(position).get(0).getFeelString())) {
                holder.eventNumber.setText(list.get(position).size() + "");
                holder.event_item_rb.setText("自感标记");
            } else {
                holder.eventNumber.setText(list.get(position).size() + "");
                holder.event_item_rb.setText(list.get(position).get(0).getEventString());
            }
        } else {
            holder.eventNumber.setText(list.get(position).size() + "");
            holder.event_item_rb.setText(list.get(position).get(0).getEventString());
        }

        holder.event_item_rb = (RadioButton) convertView.findViewById(R.id.event_item_rb);
        // The row position is kept on the button so the click handler reads the correct row even
        // after the view has been recycled for another position.
        holder.event_item_rb.setTag(position);
        holder.event_item_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                curPos = (Integer) v.getTag();
                // Redrawing before notifying the listener makes every row re-evaluate curPos,
                // which unchecks the previously selected one.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(null, v, curPos, 0);
                }
            }
        });
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == true) {
            states.put(String.valueOf(position), false);

        }
        // The checked state is set on every bind because a recycled view keeps the state of the
        // row it last showed.
        if (curPos == position) {
            holder.event_item_rb.setChecked(true);
        } else {
            holder.event_item_rb.setChecked(false);

        }
        return convertView;

    }

    static final class ViewHolder {
        TextView eventNumber;
        RadioButton event_item_rb;
        TextView eventName;

    }

}
