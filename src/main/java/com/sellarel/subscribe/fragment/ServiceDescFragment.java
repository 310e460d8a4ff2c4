/*
 * Shows a menu entry as MenuInfoFragment does, with the extra type id kept in the arguments under
 * type_id.
 */
package com.sellarel.subscribe.fragment;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.bean.ServiceMenu;

/**
 * 一类服务（typeId）的说明
 */
public class ServiceDescFragment extends MenuInfoFragment {

    public static ServiceDescFragment newInstance(Account account, ServiceMenu menu, int typeId) {
        ServiceDescFragment fragment = with(new ServiceDescFragment(), menu, account);
        // Added after with has run, since with is what creates the arguments Bundle.
        fragment.getArguments().putInt("type_id", typeId);
        return fragment;
    }
}
