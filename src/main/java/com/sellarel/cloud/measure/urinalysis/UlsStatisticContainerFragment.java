/*
 * Empty fragment, and each newInstance call returns a new instance.
 */
package com.sellarel.cloud.measure.urinalysis;

import com.sellarel.framework.fragment.BaseFragment;

public class UlsStatisticContainerFragment extends BaseFragment {

	public static UlsStatisticContainerFragment newInstance() {
		
		return new UlsStatisticContainerFragment();
	}
}
