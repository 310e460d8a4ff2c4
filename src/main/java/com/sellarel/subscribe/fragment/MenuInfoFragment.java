/*
 * Base page for one service menu entry. with stores the menu and account in the arguments, and
 * onCreateView shows the menu's name and, when there is a price item, its price. Subclasses are
 * built through with and read the same arguments through getMenu and getAccount.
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
import com.sellarel.subscribe.bean.ServiceMenu;

/**
 * 一项服务的说明页：名称与价格，下面是子类的内容
 */
public class MenuInfoFragment extends BaseFragment {

    /**
     * Generic so that each subclass's newInstance gets its own type back without a cast.
     */
    static <T extends MenuInfoFragment> T with(T fragment, ServiceMenu menu, Account account) {
        Bundle args = new Bundle();
        args.putSerializable("ServiceMenu", menu);
        args.putSerializable(Account.TAG, account);
        fragment.setArguments(args);
        return fragment;
    }

    ServiceMenu getMenu() {
        return (ServiceMenu) getArguments().getSerializable("ServiceMenu");
    }

    Account getAccount() {
        return (Account) getArguments().getSerializable(Account.TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView text = new TextView(getContext());
        ServiceMenu menu = getMenu();
        // A null name becomes empty and a missing price item drops the price line, so a menu named
        // A priced 20 shows A, then 价格：20元 on the next line.
        text.setText((menu.getName() == null ? "" : menu.getName()) + (menu.getPriceItem() == null ? "" : "\n价格：" + menu.getPriceItem().price + "元"));
        layout.addView(text);
        return layout;
    }
}
