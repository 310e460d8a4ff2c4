/*
 * Returns a data-provider class and a string tag to go with it.
 */
package com.sellarel.cloud.base.controller.module.inf.measure;

public interface IMeasureGeguaDataProvider {

	public Class<?> makeDataProviderClass();

	public String makeDataProviderTag();

}
