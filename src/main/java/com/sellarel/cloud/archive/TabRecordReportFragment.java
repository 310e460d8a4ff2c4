/*
 * Builds a ViewPager of three report tabs and binds it to a tab indicator. onCreateView inflates
 * the layout and initView finds the pager and indicator. initAdapter then fills a ReportAdapter
 * through createFragment, attaches it, and binds the indicator, so both views must be found before
 * it runs.
 */
package com.sellarel.cloud.archive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.adapter.ReportAdapter;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;
import java.util.List;

public class TabRecordReportFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabPageRecordIndicator indicator;
    private ReportAdapter adapter;
    /**
     * Kept across view creations, so a recreated view reuses the same three items and fragment
     * instances instead of building new ones.
     */
    List<ReportAdapter.Item> list = new ArrayList<>();

    public static TabRecordReportFragment newInstance() {
        return new TabRecordReportFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_record_report, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (TabPageRecordIndicator) view.findViewById(R.id.indicator);
        initAdapter();
    }

    private void initAdapter() {

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new ReportAdapter(getChildFragmentManager());
        adapter.setContent(createFragment());
        viewPager.setAdapter(adapter);
        // The indicator is bound only after the pager has its adapter.
        indicator.setViewPager(viewPager);
    }

    private List<ReportAdapter.Item> createFragment() {

        // Only an empty list is filled, with three items appended in tab order. A list that
        // already holds items is returned unchanged, so repeated calls never add duplicates.
        if (list == null || list.size() <= 0) {
            ReportAdapter.Item item = new ReportAdapter.Item();
            item.title = "检验";
            // Types 1 and 2 match the codes RecordReportFragment passes for the same two report
            // kinds.
            item.fragment = CheckListFragment.newInstance(1);
            list.add(item);


            ReportAdapter.Item item1 = new ReportAdapter.Item();
            item1.title = "检查";
            item1.fragment = CheckListFragment.newInstance(2);
            list.add(item1);

            ReportAdapter.Item item2 = new ReportAdapter.Item();
            item2.title = "病理";
            // The third tab uses its own fragment class rather than a CheckListFragment type code.
            item2.fragment = PathologyFragment.newInstance();
            list.add(item2);

        }

        return list;

    }
}
