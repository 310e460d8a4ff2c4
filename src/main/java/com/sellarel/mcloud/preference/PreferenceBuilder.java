/*
 * Collects a context and a preference name, then build passes the builder itself to
 * PreferenceImpl, which reads the public fields. The class is package-private, so only code in
 * this package creates builders.
 */
package com.sellarel.mcloud.preference;

import android.content.Context;

/**
 * Preference 构建类
 */

final class PreferenceBuilder {

    public Context mContext;
    public String mPreferenceName = "com.sellarel.mcloud.defPreference";

    public PreferenceBuilder() {
    }

    /**
     * 设置SharePreference名字，若不设置，则默认com.sellarel.mcloud.defPreference
     *
     * @param prefName perference名字
     */
    public final PreferenceBuilder setPreferenceName(String prefName) {
        mPreferenceName = prefName;
        return this;
    }

    /**
     * 设置Context内容，这是必备参数
     */
    public final PreferenceBuilder setContext(Context context) {
        // Only the application context is kept, so a short-lived context such as an activity is
        // not held; passing null throws here.
        mContext = context.getApplicationContext();
        return this;
    }

    /**
     * 开辟一个preference
     */
    public final PreferenceImpl build() {
        return new PreferenceImpl(this);
    }

}
