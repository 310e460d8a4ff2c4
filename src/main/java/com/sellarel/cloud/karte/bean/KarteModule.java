/*
 * Name and value pair for one section of a chart, plus the bundle that carries a chart's sections,
 * type and id from the chart list to the editing fragment.
 */
package com.sellarel.cloud.karte.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 病历的一个栏目：名称与填写的内容。
 */
public class KarteModule implements Serializable {

	private static final long serialVersionUID = -2460391842310578123L;

	public String name;
	public String value;

	public KarteModule(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * 交给病历编辑界面的栏目：没有栏目时新建type类的病历，否则编辑karteId那份。
	 */
	public static class KarteModuleBundle implements Serializable {

		private static final long serialVersionUID = 5021947120368443872L;

		public List<KarteModule> modules;
		public int type;
		/**
		 * Zero for a chart not yet saved; KartePresenter.saveKarte creates a new chart when it
		 * sees id 0 and otherwise replaces the stored one.
		 */
		public long karteId;
	}
}
