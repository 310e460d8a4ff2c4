/*
 * Same editing screen as AddKarteFragment, built instead from a caller's bundle whose non-zero
 * karteId makes the save replace that chart.
 */
package com.sellarel.cloud.karte.ui.fragment;

import com.sellarel.cloud.karte.bean.KarteModule;

/**
 * 编辑一份已有的病历。
 */
public class EditKarteFragment extends AddKarteFragment {

	public static EditKarteFragment newInstance(KarteModule.KarteModuleBundle bundle) {
		return with(new EditKarteFragment(), bundle);
	}
}
