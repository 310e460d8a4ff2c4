/*
 * Lists check items in a RecyclerView followed by one trailing add row. Tapping a normal row
 * stores that item on the shared CheckListModule and then opens its history. The trailing row
 * opens CheckListControllerActivity with the adapter's type. setContent must be called before
 * layout, because getItemCount reads showList's size.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.archive.CheckConstant;
import com.sellarel.cloud.archive.CheckListControllerActivity;
import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.BaseHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int NORMAL = 1;
    private static final int ADD = 2;
    private boolean isAdd;
    private List<CheckItemInfo> showList;
    Context context;
    /**
     * Chooses the trailing row's label and is passed on to CheckListControllerActivity.
     */
    int type;

    public CheckListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setContent(List<CheckItemInfo> showList) {
        this.showList = showList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the add row: with 3 items, positions 0 to 2 are NORMAL and 3
        // is ADD. With an empty list, the only row is ADD.
        if (position == getItemCount() - 1) {
            return ADD;
        }
        return NORMAL;

    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        switch (viewType) {
            case NORMAL:
                // Inflated with a null parent, so no parent supplies layout params for the row
                // root.
                holder = new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.list_item_check_list, null));
                break;
            case ADD:

                holder = new AddCheckListHolder(LayoutInflater.from(context).inflate(R.layout.add_more_checklist, null));
                break;
            // Any other view type falls back to the normal row layout.
            default:
                holder = new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.list_item_check_list, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (getItemViewType(position) == NORMAL) {
            // A NORMAL position is always below showList.size(), so get stays in range.
            holder.fillFromItem(showList.get(position));
        } else {
            // The add row shows no item, so it receives null.
            holder.fillFromItem(null);

        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list shifts.
        return position;
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing add row.
        return showList.size()+1 ;
    }


    abstract class BaseHolder extends RecyclerView.ViewHolder {

        /**
         * Separate from the adapter's type field; AddCheckListHolder reads the adapter's field,
         * not this one.
         */
        private int type;

        public void setType(int type) {
            this.type = type;
        }

        public BaseHolder(View itemView) {
            super(itemView);


        }

        public abstract void fillFromItem(Object item);
    }

    protected class ModuleHolder extends BaseHolder {
        private ImageView ivModule;
        private TextView tvModuleName;
        private TextView tvUndocumentedHint;
        private View rootView;

        public ModuleHolder(View itemView) {
            super(itemView);

            ivModule = (ImageView) itemView.findViewById(R.id.iv_module);
            tvModuleName = (TextView) itemView.findViewById(R.id.tv_module_name);
            tvUndocumentedHint = (TextView) itemView.findViewById(R.id.tv_undocumented);
            rootView = itemView;

        }

        @Override
        public void fillFromItem(Object item) {

            // A null item leaves the row showing whatever it was last bound to.
            if (item != null) {
                final CheckItemInfo info = (CheckItemInfo) item;
                tvModuleName.setText(info.ceckItemCName);
                ivModule.setBackgroundResource(info.checkItemIconId);
                tvUndocumentedHint.setVisibility(View.GONE);
                // The listener is reset on every bind, so a recycled row opens the item it
                // currently shows.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        CheckListModule module = CheckListProxy.getInstance().getCheckModule();
                        // The item is set on the module before toHistory runs, so the history
                        // screen gets this item.
                        module.setCheckItemInfo(info);
                        module.toHistory(context);

                    }
                });

            }


        }
    }

    class AddCheckListHolder extends BaseHolder {
        private View view;
        private TextView tvMore;

        public AddCheckListHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvMore = (TextView) itemView.findViewById(R.id.tv_module_name);
        }

        @Override
        public void fillFromItem(Object item) {


            // Any type other than CheckConstant.TYPE_INSPECTION_SHEET gets the checklist_control
            // label.
            if (CheckListAdapter.this.type == CheckConstant.TYPE_INSPECTION_SHEET) {
                tvMore.setText(R.string.inspection_controller);

            } else {
                tvMore.setText(R.string.checklist_control);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // type is read at click time, so a later setType still changes which type is
                    // opened.
                    CheckListControllerActivity.callMe(context, CheckListAdapter.this.type);
                }
            });
        }
    }

}
