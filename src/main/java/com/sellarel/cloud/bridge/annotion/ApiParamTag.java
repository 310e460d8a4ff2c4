package com.sellarel.cloud.bridge.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 用来标注哪些需要让程序填充值
 * 
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ApiParamTag {
	/**
	 * 此用来表示为何key时，需要提前填充
	 */
	String value();
	
	/**
	 * 当此标记的值为null和空值时，是否跳过拼接过程
	 */
	boolean canEmpty() default false;
}
