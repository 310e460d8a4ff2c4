/*
 * Presents three tappable rows, each opening CheckListActivity with its own numeric type. initView
 * finds and wires the rows while onCreateView runs, and the fragment itself is the click listener
 * for all three.
 */
package com.sellarel.cloud.archive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

public class RecordReportFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlInspectionSheet;
    private RelativeLayout rlCheckList;
    private RelativeLayout rlPathology;

    /**
     * Created without an arguments bundle; the fragment needs no input.
     */
    public static RecordReportFragment newInstance() {
        return new RecordReportFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_report, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        rlInspectionSheet = (RelativeLayout) view.findViewById(R.id.rl_inspection_sheet);
        rlInspectionSheet.setOnClickListener(this);

        rlCheckList = (RelativeLayout) view.findViewById(R.id.rl_check_list);
        rlCheckList.setOnClickListener(this);

        rlPathology = (RelativeLayout) view.findViewById(R.id.rl_pathology_the_single);
        rlPathology.setOnClickListener(this);
    }

    /**
     * Only calls the parent and adds no behaviour.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Type codes passed through callMe: inspection sheet row gives 1, check list row gives 2,
        // pathology row gives 3.
        switch (v.getId()) {
            case R.id.rl_inspection_sheet:
                CheckListActivity.callMe(getContext(), 1);
                break;
            case R.id.rl_check_list:
                CheckListActivity.callMe(getContext(), 2);
                break;
            case R.id.rl_pathology_the_single:
                CheckListActivity.callMe(getContext(), 3);
                break;

        }
    }
}
