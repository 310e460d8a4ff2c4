/*
 * Callbacks that KartePresenter makes on the chart home screen: a type-filtered list to show, and
 * a request to open the editor with a list of sections.
 */
package com.sellarel.cloud.karte.presenter.contract;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.framework.mvp.BaseView;

import java.util.List;

/**
 * 病历主页与它的presenter之间的约定。
 */
public interface KarteContract {

	interface KarteView extends BaseView {

		/**
		 * @param type 列表的类型，0为全部
		 */
		void showKartes(int type, List<Karte> kartes);

		/**
		 * 打开type类病历的编辑界面，栏目为空时新建
		 */
		void openKarteModule(int type, List<KarteModule> modulesWithData);
	}
}
