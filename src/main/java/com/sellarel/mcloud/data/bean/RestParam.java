/*
 * Marks the fields that AccessRequestAssembler packs and unpacks; runtime retention lets its
 * reflection read the marks.
 */
package com.sellarel.mcloud.data.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记{@link AccessRequestAssembler}子类中随请求发送、由响应填充的字段。field_name为空时用字段名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RestParam {

	String field_name() default "";

	/** 必填的字段总是发送，即使其值为空 */
	boolean required() default false;
}
