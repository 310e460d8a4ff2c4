/*
 * Declares only a public no-argument constructor, so all behaviour comes from BaseFragment.
 */
package com.sellarel.cloud.archive;

import com.sellarel.framework.fragment.BaseFragment;

/**
 * <p>
 * FIXME: 未实装，占页使用
 * <p>
 */
public class FollowUpFragment extends BaseFragment {

    public FollowUpFragment() {
    }
}
