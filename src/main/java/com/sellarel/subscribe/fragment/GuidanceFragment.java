/*
 * Shows the guidance service's menu entry as MenuInfoFragment does and adds nothing; newInstance
 * only fills the shared menu and account arguments.
 */
package com.sellarel.subscribe.fragment;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.bean.ServiceMenu;

/**
 * 诊后指导的说明
 */
public class GuidanceFragment extends MenuInfoFragment {

    public static GuidanceFragment newInstance(ServiceMenu menu, Account account) {
        return with(new GuidanceFragment(), menu, account);
    }
}
