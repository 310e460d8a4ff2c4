/*
 * Lists every available check item with a checkbox and keeps newSelectInfo, the chosen subset,
 * ordered as in the full list. The constructor copies the initially shown items into
 * newSelectInfo, and setContent supplies the full list that drives the rows. Tapping a row toggles
 * membership: removal drops the item, while addition goes through addItem, which inserts it
 * according to its index in allInfo.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class CheckListControllerAdapter extends RecyclerView.Adapter<CheckListControllerAdapter.ModuleHolder> {
    private List<CheckItemInfo> allInfo = new ArrayList<>();
    /**
     * Public so callers can read the final ordered selection.
     */
    public List<CheckItemInfo> newSelectInfo = new ArrayList<>();
    private Context context;

    public CheckListControllerAdapter(Context context, List<CheckItemInfo> showInfo) {
        this.context = context;


        // Items are copied one by one into a separate list, so toggles never change the caller's
        // showInfo list.
        for (CheckItemInfo info : showInfo) {
            newSelectInfo.add(info);
        }
    }

    /**
     * Only allInfo is stored; the selection keeps what the constructor and later taps built.
     */
    public void setContent(List<CheckItemInfo> newInfo, List<CheckItemInfo> allInfo) {
        this.allInfo = allInfo;
        notifyDataSetChanged();
    }

    @Override
    public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ModuleHolder holder = null;

        holder = new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.checklist_controller_item, null));
        return holder;
    }

    /**
     * 每次添加新的check类型的时候,按照顺序添加到集合
     * @param showInfo 当前选定的
     * @param position
     */
    final void addItem(CheckItemInfo showInfo, int position) {
        // An item already selected is ignored, so the selection never holds duplicates by equals.
        if (newSelectInfo.contains(showInfo)) {
            return;
        }

        // This is the item's rank in the full list; selected items are compared by the same rank.
        int type = allInfo.indexOf(showInfo);

        // Scans from the end for the first selected item ranked lower, and inserts right after it.
        // With allInfo A,B,C,D and selection A,D, adding C gives rank 2. D has rank 3, so it is
        // skipped; A has rank 0, so C goes in at index 1, giving A,C,D.
        for (int i = newSelectInfo.size() - 1; i >= 0; i--) {
            if (type > allInfo.indexOf(newSelectInfo.get(i))) {
                newSelectInfo.add(i + 1, showInfo);
                break;
            }
        }

        // When nothing ranks lower, including an empty selection, the item goes first: adding A to
        // C,D gives A,C,D.
        if (!newSelectInfo.contains(showInfo)) {
            newSelectInfo.add(0, showInfo);
            return;
        }
    }

    @Override
    public void onBindViewHolder(ModuleHolder holder, int position) {
        holder.fillFromItem(allInfo.get(position), position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return allInfo.size();
    }


    protected class ModuleHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;
        private View view;
        CheckBox cb;

        public ModuleHolder(View itemView) {
            super(itemView);
            view = itemView;
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
            cb = (CheckBox) itemView.findViewById(R.id.cb_check);

        }

        public void fillFromItem(final CheckItemInfo info, final int position) {

            if (info != null) {
                // The checkbox is set from the selection on every bind, because recycled holders
                // keep their previous checked state.
                if (newSelectInfo.contains(info)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                tvName.setText(info.ceckItemCName);
                ivIcon.setImageResource(info.checkItemIconId);
                // The listener captures this bind's item and position, and the checkbox is flipped
                // together with the selection so the two stay in step.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (newSelectInfo.contains(info)) {
                            cb.setChecked(false);
                            newSelectInfo.remove(info);
                        } else {
                            cb.setChecked(true);
                            addItem(info, position);
                        }
                    }
                });

            }


        }
    }

}
