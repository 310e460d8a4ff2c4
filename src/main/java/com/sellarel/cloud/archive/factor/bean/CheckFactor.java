/*
 * Describes one report type by its type code and its display name.
 */
package com.sellarel.cloud.archive.factor.bean;

/**
 * 报告单的一种类型（检验、检查或病理）：类型代码与名称。
 */
public interface CheckFactor {

	String getName();

	String getType();
}
