/*
 * Binds one urinalysis record to a list row: result icon, module title, measurement time and up to
 * three factor cells from the record's abnormal-item list. init looks up the row's views, then
 * fillFromItem fills them for a record and sets how the row reacts to a click. A record with no
 * contact person opens the measurement detail screen for that record. Any other record leaves the
 * row with no click listener.
 */
package com.sellarel.cloud.measure.urinalysis.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class UrinalysisViewHolder extends BaseViewHolder {

    public TextView tvUriValue1, tvUriValue2, tvUriValue3, tvLastTime, tvType, tvUriHint1, tvUriHint2, tvUriHint3;
    private ImageView IvResultIcon;
    private LinearLayout ll3;
    /**
     * Serves both the title string lookup and the startActivity call made when the row is clicked.
     */
    Context context;
    private View view;

    /**
     * The item view is kept so that fillFromItem can attach or clear the row's click listener on
     * it.
     */
    public UrinalysisViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.view = itemView;
    }

    @Override
    public void init(View view) {

        // Each unit view shows a factor's cname and the value view beside it shows that factor's
        // display text. ll_3 is the container whose visibility is switched for the third cell.
        tvUriValue1 = (TextView) view.findViewById(R.id.tv_value_1);
        tvUriValue2 = (TextView) view.findViewById(R.id.tv_value_2);
        tvUriValue3 = (TextView) view.findViewById(R.id.tv_value_3);
        tvLastTime = (TextView) view.findViewById(R.id.tv_measure_time);
        tvType = (TextView) view.findViewById(R.id.tv_measure_type);
        tvUriHint1 = (TextView) view.findViewById(R.id.tv_unit_1);
        tvUriHint2 = (TextView) view.findViewById(R.id.tv_unit_2);
        IvResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
        ll3 = (LinearLayout) view.findViewById(R.id.ll_3);
        tvUriHint3 = (TextView) view.findViewById(R.id.tv_unit_3);
    }

    @Override
    public void fillFromItem(Object cloudBeanObject) {

        final Urinalysis urinalysis = (Urinalysis) cloudBeanObject;
        List<Urinalysis.FactorItem> displayList = urinalysis.getShowAbnormalList();
        // The icon comes from UrinalysisModule.resourcesMatch applied to the record's abnormal
        // value, so it follows the record's overall result rather than any single factor.
        IvResultIcon.setImageResource(
                UrinalysisModule.resourcesMatch(
                        ((Urinalysis) cloudBeanObject)
                                .getAbnormal()));
        tvType.setText(context
                .getString(R.string.module_urinalysis));
        // The record's measure time is passed as a long to TimeUtils.getYearToSecond, which
        // produces the text shown in the time view.
        tvLastTime
                .setText(TimeUtils.getYearToSecond(((Urinalysis) cloudBeanObject)
                        .getMeasureTime().longValue()));

        // Only the first three entries are shown, and only when there are at least three. With a
        // null or shorter list, the cells are cleared and the third is hidden, as in a new row.
        if (displayList != null && displayList.size() > 2) {
            ll3.setVisibility(View.VISIBLE);
            tvUriHint1.setText(displayList.get(0).cname);
            tvUriHint2.setText(displayList.get(1).cname);
            tvUriHint3.setText(displayList.get(2).cname);
            tvUriValue1.setText(displayList.get(0).display);
            tvUriValue2.setText(displayList.get(1).display);
            tvUriValue3.setText(displayList.get(2).display);

            // A state of 1 gives one text color and every other state gives the other. The color
            // is set on each bind because the same views are filled again for later records and
            // would otherwise keep the last color.
            if (displayList.get(0).state == 1) {
                tvUriValue1.setTextColor(Color
                        .parseColor("#1e1e1e"));
            } else {
                tvUriValue1.setTextColor(Color
                        .parseColor("#eb7805"));
            }

            if (displayList.get(1).state == 1) {
                tvUriValue2.setTextColor(Color
                        .parseColor("#1e1e1e"));
            } else {
                tvUriValue2.setTextColor(Color
                        .parseColor("#eb7805"));
            }

            if (displayList.get(2).state == 1) {
                tvUriValue3.setTextColor(Color
                        .parseColor("#1e1e1e"));
            } else {
                tvUriValue3.setTextColor(Color
                        .parseColor("#eb7805"));
            }
        } else {
            ll3.setVisibility(View.GONE);
            tvUriHint1.setText("");
            tvUriHint2.setText("");
            tvUriValue1.setText("");
            tvUriValue2.setText("");
        }

        if (urinalysis.getBelongContactPerson() != null) {
            // The listener is cleared explicitly because fillFromItem can run again on this same
            // view for another record. Without this, a listener set for an earlier record would
            // stay attached.
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is captured as a final local, so a click opens the record bound
                    // at that moment. The detail screen receives the type "ua" and the record's
                    // measureUid in a Bundle.
                    Intent intent = new Intent(context, MeasureDataActivity.class);
                    intent.putExtra("type", "ua");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("measureUid", urinalysis.getMeasureUID());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }
}
