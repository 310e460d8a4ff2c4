/*
 * Callback interface for anything that can report the id of the currently selected service item.
 */
package com.sellarel.subscribe.listener;

/**
 * 提供当前选中的服务项的ID，没有时为null
 */
public interface SelectedIdProvider {

    Integer getSelectedId();
}
