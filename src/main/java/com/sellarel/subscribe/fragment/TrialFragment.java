/*
 * Shows a trial menu entry as MenuInfoFragment does; no account is stored, so getAccount returns
 * null.
 */
package com.sellarel.subscribe.fragment;

import com.sellarel.subscribe.bean.ServiceMenu;

/**
 * 免费试用的服务
 */
public class TrialFragment extends MenuInfoFragment {

    public static TrialFragment newInstance(ServiceMenu menu) {
        return with(new TrialFragment(), menu, null);
    }
}
