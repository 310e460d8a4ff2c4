/*
 * Binds a flat list of events to list rows, each row showing a name text, the time of day and a
 * warning icon. Each row is inflated once and then reused through a ViewHolder kept in its view
 * tag. update swaps the backing list and notifies observers of the change.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;

public class ItemListEventAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Read by getCount, getItem and getView, so it must be non-null before the list view asks for
     * rows.
     */
    private ArrayList<EcgReporter.TypeAndTime> list = null;

    public ItemListEventAdapter(Context mContext, ArrayList<EcgReporter.TypeAndTime> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void update(ArrayList<EcgReporter.TypeAndTime> list) {
        this.list = list;
        // The invalidation notice comes before the change notice, so observers drop the previous
        // data and then count the new list.
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views of a row so that a recycled row skips the findViewById lookups.
     */
    static final class ViewHolder {
        TextView eventName;
        TextView eventTime;
        ImageView eventImg;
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
        // The id is just the row index, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout parameters on the row's root element are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.event_list_item, null);

            viewHolder.eventName = (TextView) convertView.findViewById(R.id.ename);
            viewHolder.eventTime = (TextView) convertView.findViewById(R.id.etime);
            viewHolder.eventImg = (ImageView) convertView.findViewById(R.id.eimg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list.size() == 0) {
            viewHolder.eventName.setText("--");
            viewHolder.eventTime.setText("--");
            viewHolder.eventImg.setVisibility(View.INVISIBLE);
        } else {
            EcgReporter.TypeAndTime paData = (EcgReporter.TypeAndTime) getItem(position);
            // This text is always replaced by one of the branches below.
            viewHolder.eventName.setText(paData.getEventStr());
            // When both texts are present they are joined with a comma, so "A" and "B" give "A,B";
            // otherwise the one that is non-empty is shown, and the event text is used whenever
            // the feel text is empty.
            if (TextUtils.isEmpty(paData.getFeelString())) {
                viewHolder.eventName.setText(paData.getEventString());
            } else {
                if (TextUtils.isEmpty(paData.getEventString())) {
                    viewHolder.eventName.setText(paData.getFeelString());
                } else {
                    viewHolder.eventName.setText(paData.getFeelString() + "," + paData.getEventString());
                }
            }

            viewHolder.eventTime.setText(paData.getEventTimeNoDay());
            // Visibility is set on both branches because a recycled row keeps the icon state of
            // the event it showed before; INVISIBLE still reserves the icon's space.
            if (paData.isWarning()) {
                viewHolder.eventImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.eventImg.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

}
