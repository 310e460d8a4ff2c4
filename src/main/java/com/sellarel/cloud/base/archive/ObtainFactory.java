package com.sellarel.cloud.base.archive;

import com.sellarel.framework.fragment.BaseFragment;

/**
 * Supplies the add, detail and history fragments so a module can show them inside one container.
 */
public interface ObtainFactory {

	/**
	 * 添加测量数据页面。(用于模块化使用Fragment时，单任务栈展示二级Fragment页面)
	 * 
	 * @return
	 */
	public BaseFragment getAddPage();

	/**
	 * 获取测量的详情显示页面。
	 * 
	 * @param record_id
	 * @return
	 */
	public BaseFragment getDetail(String record_id);

	/**
	 * 获取该测量的历史页面（图表+ 详情 ）
	 * 
	 * @return
	 */
	public BaseFragment getHistory();
}
