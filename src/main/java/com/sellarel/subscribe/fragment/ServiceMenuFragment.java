/*
 * Builds a service group's navigation page: the group's description on top, then one tappable row
 * for each item that ServiceController.createMoreMenu makes from the group's menu. Tapping a row
 * opens WebViewActivity with the account and that row's item. The group and account come from the
 * arguments that newInstance stored under ServiceGroup and Account.TAG.
 */
package com.sellarel.subscribe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.subscribe.WebViewActivity;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.controller.ServiceController;
import com.sellarel.widget.PopupItem;

/**
 * 服务号的导航：简介与菜单项，菜单项打开其页面
 */
public class ServiceMenuFragment extends BaseFragment {

    public static ServiceMenuFragment newInstance(ServiceGroup group, Account account) {
        ServiceMenuFragment fragment = new ServiceMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("ServiceGroup", group);
        args.putSerializable(Account.TAG, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ServiceGroup group = (ServiceGroup) getArguments().getSerializable("ServiceGroup");
        // Final because the click listeners below capture it; the same account goes to every row.
        final Account account = (Account) getArguments().getSerializable(Account.TAG);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(getContext());
        description.setPadding(32, 32, 32, 32);
        description.setText(group.getDescription());
        layout.addView(description);
        // item is final and new on each pass, so each listener keeps its own row's item rather
        // than the last one.
        for (final PopupItem item : ServiceController.createMoreMenu(group.getMenu())) {
            TextView row = new TextView(getContext());
            row.setPadding(32, 24, 32, 24);
            row.setText(item.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.callMe(v.getContext(), account, item);
                }
            });
            layout.addView(row);
        }
        return layout;
    }
}
