package com.sellarel.framework.fragment;

/**
 * 功能模块的界面基类。
 */
public abstract class BaseModuleFragment extends BaseFragment {
}
