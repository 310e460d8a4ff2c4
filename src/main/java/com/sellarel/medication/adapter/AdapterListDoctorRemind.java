/*
 * A RecyclerView adapter that shows each string of an array as one row through
 * ViewHolderDoctorRemind. setCache swaps the array and redraws. As an Observer, it also redraws
 * whenever a watched Observable notifies it, without changing the data.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.medication.R;
import com.sellarel.medication.adapter.viewholder.ViewHolderDoctorRemind;

import java.util.Observable;
import java.util.Observer;

public class AdapterListDoctorRemind extends RecyclerView.Adapter<ViewHolderDoctorRemind> implements Observer {

    private Context context;
    private String[] description;

    public AdapterListDoctorRemind(Context context) {
        this.context = context;
    }

    public void setCache(String[] description) {
        // Keeps the caller's array itself, so changes made to it later appear at the next refresh.
        this.description = description;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderDoctorRemind onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderDoctorRemind viewHolderDoctorRemind = new ViewHolderDoctorRemind(LayoutInflater.from(context).inflate(R.layout.activity_doctor_remind_item, parent, false));
        return viewHolderDoctorRemind;
    }

    @Override
    public void onBindViewHolder(ViewHolderDoctorRemind holder, int position) {
        holder.fillView(description[position]);
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so no binding happens before setCache is called.
        return description == null ? 0 : description.length;
    }


    @Override
    public void update(Observable observable, Object data) {
        notifyDataSetChanged();
    }
}
