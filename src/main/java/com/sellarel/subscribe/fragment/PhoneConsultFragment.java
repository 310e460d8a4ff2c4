/*
 * Shows the phone consultation's menu entry exactly as MenuInfoFragment does; newInstance only
 * stores the menu and account arguments.
 */
package com.sellarel.subscribe.fragment;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.bean.ServiceMenu;

/**
 * 电话咨询的说明
 */
public class PhoneConsultFragment extends MenuInfoFragment {

    public static PhoneConsultFragment newInstance(ServiceMenu menu, Account account) {
        return with(new PhoneConsultFragment(), menu, account);
    }
}
