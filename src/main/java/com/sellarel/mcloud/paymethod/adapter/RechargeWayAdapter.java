/*
 * Shows a list of PayWay entries in a RecyclerView as single-choice rows, each with a radio
 * button, label, icon and balance text. The selected row is kept as a position in mSelectedItem.
 * Tapping a row or its button stores that row's position and rebinds every row, so only the
 * matching row stays checked. update(balance) preselects a row through getAlipayPosition, writes
 * the formatted balance onto each CLOUD_PAY entry and then refreshes the whole list.
 */
package com.sellarel.mcloud.paymethod.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellarel.mcloud.paymethod.bean.PayWay;
import com.sellarel.mcloud_framework.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

@Deprecated
public class RechargeWayAdapter extends RecyclerView.Adapter<RechargeWayAdapter.RechargeHolder> {

    private Context context;
    /**
     * A value of -1 means no row is selected; update and row clicks write it, and onBindViewHolder
     * reads it to decide which radio button is checked.
     */
    public int mSelectedItem = -1;
    List<PayWay> list;
    /**
     * Amount compared against the balance in getAlipayPosition to decide whether the CLOUD_PAY row
     * may be preselected.
     */
    private Float money;
    /**
     * Set once getAlipayPosition falls through to an ALIPAY row; from then on CLOUD_PAY radio
     * buttons are bound as unclickable, and nothing shown sets it back to false.
     */
    private Boolean flag = false;

    public RechargeWayAdapter(Context context, List<PayWay> payways, float money) {
        this.context = context;
        this.money = money;
        list = payways;
    }

    public List<PayWay> getList() {
        return list;
    }

    /**
     * Reads the list directly at mSelectedItem, so a valid selection must exist first; -1 is not a
     * valid index.
     */
    public PayWay getSelectedItem() {
        return list.get(mSelectedItem);
    }

    @Override
    public RechargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_recharge_datail_item, null);
        RechargeHolder holder = new RechargeHolder(view, context);
        return holder;
    }

    @Override
    public void onBindViewHolder(RechargeHolder holder, int position) {
        // Once flag is set, the radio button of a CLOUD_PAY row no longer reacts to clicks.
        if (flag && list.get(position).getPayWay().equals(PayWay.CLOUD_PAY)) {
            holder.cbPayWay.setClickable(false);
        }
        // The checked state comes only from mSelectedItem, so rebinding all rows leaves exactly
        // one row checked, or none when the value is -1.
        holder.cbPayWay.setChecked(position == mSelectedItem);
        holder.fillFromItem(list.get(position));
    }

    @Override
    public long getItemId(int posirion) {
        return posirion;
    }

    @Override
    public int getItemCount() {
        if (list == null || list.size() == 0) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Scans in list order and returns the first row that is either CLOUD_PAY with balance >= money
     * or ALIPAY, or -1 if no row matches. Example with the list [CLOUD_PAY, ALIPAY] and money 50:
     * a balance of 80 returns 0, while a balance of 30 skips CLOUD_PAY, sets flag and returns 1.
     */
    public int getAlipayPosition(double balance) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPayWay().equals(PayWay.CLOUD_PAY) && balance >= money) {
                return i;
            } else if (list.get(i).getPayWay().equals(PayWay.ALIPAY)) {
                flag = true;
                return i;
            }
        }
        return -1;
    }

    @Deprecated
    public void update(double balance) {
        // The selection is computed before the rebind below, so flag is already set when the rows
        // are drawn.
        mSelectedItem = getAlipayPosition(balance);
        for (int i = 0; i < (list == null ? 0 : list.size()); i++) {
            PayWay model = list.get(i);
            if (model.getPayWay() != null && model.getPayWay().equals(PayWay.CLOUD_PAY)) {
                // Keeps at most two fraction digits, rounding half up, so 12.345 becomes "12.35"
                // and 10.0 becomes "10"; the default pattern of the locale may also add grouping
                // separators.
                DecimalFormat myformat = new DecimalFormat();
                myformat.setMaximumFractionDigits(2);
                myformat.setRoundingMode(RoundingMode.HALF_UP);
                model.setBalance(myformat.format(balance));
            }
        }
        notifyDataSetChanged();
    }


    protected class RechargeHolder extends RecyclerView.ViewHolder {
        private LinearLayout llPayWay;
        private RadioButton cbPayWay;
        private TextView tvPayWay;
        private ImageView ivPay;
        private TextView tvBalance;

        public RechargeHolder(View itemView, final Context context) {
            super(itemView);
            llPayWay = (LinearLayout) itemView.findViewById(R.id.ll_payway);
            cbPayWay = (RadioButton) itemView.findViewById(R.id.cb_payway);
            // A fully transparent ColorDrawable hides the radio button's own indicator.
            cbPayWay.setButtonDrawable(new ColorDrawable(0));
            tvPayWay = (TextView) itemView.findViewById(R.id.tv_payway);
            ivPay = (ImageView) itemView.findViewById(R.id.iv_pay);
            tvBalance = (TextView) itemView.findViewById(R.id.tv_balance);
            // The row and its button share one listener, so tapping either one selects the row;
            // rebinding the whole range unchecks the row that was selected before.
            View.OnClickListener radioListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedItem = getAdapterPosition();
                    notifyItemRangeChanged(0, list.size());
                }
            };
            itemView.setOnClickListener(radioListener);
            cbPayWay.setOnClickListener(radioListener);
        }

        /**
         * A null item leaves the views as they are, so a recycled holder keeps showing its
         * previous content.
         */
        public void fillFromItem(Object objItem) {
            if (objItem != null) {
                PayWay payWay = (PayWay) objItem;
                tvPayWay.setText(payWay.getPayWay());
                ivPay.setImageDrawable(payWay.getPicture());
                tvBalance.setText(payWay.getBalance());
            }
        }

    }
}
