package com.sellarel.framework;

public class Deploy {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";

    public static final String PARTNER_ID = "YOUR_PARTNER_ID";
    public static final String SELLER_ID = "YOUR_SELLER_ID";

    public static final int APP_VERSION = 1;

    public static final String APP_VERSION_MAIN = "3.1.1";

    public static final String APP_VERSION_DEV_INCREASE = ".6";

    public static final String APP_VERSION_COMPLETE = APP_VERSION_MAIN + APP_VERSION_DEV_INCREASE;
}
