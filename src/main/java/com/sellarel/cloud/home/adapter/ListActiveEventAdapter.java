/*
 * Drives the home feed RecyclerView from a UseLogCache of UseLog entries. Each entry's type
 * becomes the view type. onCreateViewHolder maps that type to a layout and a matching holder, and
 * onBindViewHolder passes the entry to the holder's fillView. The adapter is also an Observer, so
 * the cache side can trigger a full refresh. setCache must run before the RecyclerView asks for
 * counts or types, because every query reads the cache directly.
 */
package com.sellarel.cloud.home.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.home.viewholder.AbstractItemViewHolder;
import com.sellarel.cloud.home.viewholder.BloodOxygenItemViewHolder;
import com.sellarel.cloud.home.viewholder.BloodOxygenLongItemViewHolder;
import com.sellarel.cloud.home.viewholder.BloodPressureItemViewHolder;
import com.sellarel.cloud.home.viewholder.BloodSugarItemViewHolder;
import com.sellarel.cloud.home.viewholder.CheckLIstItemViewHolder;
import com.sellarel.cloud.home.viewholder.EarTemperatureItemViewHolder;
import com.sellarel.cloud.home.viewholder.EcgItemViewHolder;
import com.sellarel.cloud.home.viewholder.FetalHeartItemViewHolder;
import com.sellarel.cloud.home.viewholder.FetalMovementItemViewHolder;
import com.sellarel.cloud.home.viewholder.HeaderViewHolder;
import com.sellarel.cloud.home.viewholder.UrinaryProductionItemViewHolder;
import com.sellarel.cloud.home.viewholder.UrineItemViewHolder;
import com.sellarel.cloud.home.viewholder.WeightItemViewHolder;
import com.sellarel.cloud.uselog.UseLogCache;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;
import java.util.Observer;

public class ListActiveEventAdapter extends RecyclerView.Adapter<AbstractItemViewHolder<UseLog>> implements Observer {

    /**
     * Counts, types and items are read live from this cache, with no copy. Changes to it only show
     * after a notify call.
     */
    private UseLogCache cache;

    /**
     * Replacing the cache redraws the whole list.
     */
    public void setCache(UseLogCache cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public AbstractItemViewHolder<UseLog> onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractItemViewHolder holder = null;

        // viewType is the UseLog type of the item
        switch (viewType) {

            // The header returns at once, which has the same effect as breaking to the final
            // return.
            case UseLog.TYPE_HEADER:
                View viewKidney = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_header, null);
                holder = new HeaderViewHolder(viewKidney);
                return holder;

            case UseLog.TYPE_RECORD_BP:
                View viewBloodPressure = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bp, null);
                holder = new BloodPressureItemViewHolder(viewBloodPressure);
                break;
            case UseLog.TYPE_RECORD_ECG:
                holder = new EcgItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_ecg, null));
                break;
            case UseLog.TYPE_RECORD_OXY:
                View viewOxygen = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxy, null);
                holder = new BloodOxygenItemViewHolder(viewOxygen);
                break;
            // Fetal heart, fetal movement and long blood-oxygen rows share the oxylong layout. Ear
            // temperature, blood sugar and urinary production share the bs layout. They differ
            // only in the holder class.
            case UseLog.TYPE_RECORD_FH:
                View viewFatalHeart = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong, null);
                holder = new FetalHeartItemViewHolder(viewFatalHeart);
                break;
            case UseLog.TYPE_RECORD_FM:
                View viewFatalMov = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong, null);
                holder = new FetalMovementItemViewHolder(viewFatalMov);
                break;
            case UseLog.TYPE_RECORD_ET:
                View viewTemperature = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bs, null);
                holder = new EarTemperatureItemViewHolder(viewTemperature);
                break;
            case UseLog.TYPE_RECORD_WEIGHT:
                View viewWeight = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_weight, null);
                holder = new WeightItemViewHolder(viewWeight);
                break;
            case UseLog.TYPE_RECORD_ULS:
                View viewUrine = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_urine, null);
                holder = new UrineItemViewHolder(viewUrine);
                break;
            case UseLog.TYPE_RECORD_BS:
                View viewBloodSugar = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bs, null);
                holder = new BloodSugarItemViewHolder(viewBloodSugar);
                break;
            case UseLog.TYPE_RECORD_OXYL:
                View viewBloodOxygenLong = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_oxylong, null);
                holder = new BloodOxygenLongItemViewHolder(viewBloodOxygenLong);
                break;
            case UseLog.TYPE_RECORD_UP:
                View viewUrinaryProduction = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_bs, null);
                holder = new UrinaryProductionItemViewHolder(viewUrinaryProduction);
                break;
            case UseLog.TYPE_RECORD_CHECK_LIST:
                holder = new CheckLIstItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recy_item_check_list, null));
                break;
            // Any type not listed above gets a header row, so every view type still produces a
            // holder.
            default:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_header, null);
                holder = new HeaderViewHolder(header);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(AbstractItemViewHolder<UseLog> holder, int position) {
        if (holder != null) {
            // The item is looked up again by position, so the holder always gets the entry whose
            // type chose its layout.
            holder.fillView(cache.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        UseLog useLog = cache.get(position);
        // This value comes back as viewType in onCreateViewHolder. For example, an entry of type
        // UseLog.TYPE_RECORD_BP gets a BloodPressureItemViewHolder.
        return useLog.getType();
    }

    @Override
    public int getItemCount() {
        return cache.size();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The list is refreshed only when update runs on the main thread. A call from any other
        // thread returns without notifying.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    public UseLogCache getCache() {
        return cache;
    }
}
