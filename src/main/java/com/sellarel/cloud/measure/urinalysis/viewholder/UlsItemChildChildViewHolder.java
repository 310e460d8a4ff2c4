/*
 * Shows one urinalysis record's result values in a ListView and opens that record's detail
 * fragment when any row is tapped. fillItemView must run before any tap, because the click handler
 * reads the record it stores.
 */
package com.sellarel.cloud.measure.urinalysis.viewholder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.urinalysis.adapter.UlsResultValueAdapter;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

public class UlsItemChildChildViewHolder {
    private UlsResultValueAdapter adapter;

    private ListView lv;
    Urinalysis uls = null;
    MeasureDataActivity mdActivity;
    CloudMeasureModule<?> module;

    /**
     * initView only touches views, so it can run before mdActivity and module are set; the
     * listeners read them only at click time. The view's context must be a MeasureDataActivity or
     * the cast throws.
     */
    public UlsItemChildChildViewHolder(View view) {
        super();
        initView(view);
        mdActivity = (MeasureDataActivity) view.getContext();
        module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
                MCloudDevice.URINE);
    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(R.id.lv_data);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Every row opens the same record's detail; position is not used.
                String uuid = uls.getMeasureUID();
                mdActivity.setClickFromHistoryFragment(true);
                mdActivity.presentFragment(module.obtainSingleDetail(uuid));
            }
        });
        // Returning false leaves the long press unconsumed.
        lv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Starts with no content; fillItemView later supplies the record's show item list.
        adapter = new UlsResultValueAdapter(null);
        lv.setAdapter(adapter);
    }

    public void fillItemView(Object item) {
        uls = (Urinalysis) item;
        adapter.setContent(uls.getShowItemList());
    }
}
