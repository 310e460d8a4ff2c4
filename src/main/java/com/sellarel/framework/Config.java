/*
 * Exposes build-type flags from BuildConfig as static fields that are not final, so they can be
 * changed at runtime; the private constructor blocks instances.
 */
package com.sellarel.framework;

public class Config {

    // 产品经理模式
    public static boolean isProductDesignerMode = BuildConfig.ProductDesignerMode;
    // 开发者模式
    public static boolean isDeveloperMode = BuildConfig.DeveloperMode;

    // 内测模式
    public static boolean isTesterMode = BuildConfig.TesterMode;

    // 工厂测试模式
    public static boolean isFactoryMode = BuildConfig.FactoryMode;

    public static boolean isTestApi = BuildConfig.TestApi;

    private Config() {
    }
}
