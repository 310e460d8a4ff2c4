/*
 * Loader that searches services through the network client in loadInBackground. It sends the
 * token, keyword and result limit exactly as stored.
 */
package com.sellarel.subscribe.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellarel.framework.task.BaseAsyncLoader;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class FindServiceTask extends BaseAsyncLoader{

    /**
     * This tag string is the same one used by the other task classes in this package.
     */
    public static final String TAG = "GetServiceListTask";

    private String  accessToken;
    private String keyword;
    private Integer limit;

    public FindServiceTask(Context context, @NonNull String accessToken, String keyword, Integer limit) {
        super(context);
        this.accessToken = accessToken;
        this.keyword = keyword;
        this.limit = limit;
    }

    /**
     * This constructor leaves keyword and limit null. setKeyword can fill keyword later, but limit
     * has no setter, so it stays null for tasks built here.
     */
    public FindServiceTask(Context context, String accessToken) {
        super(context);
        this.accessToken = accessToken;
    }

    public FindServiceTask setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    @Override
    public BaseResult loadInBackground() {
        return NetworkClient.getInstance().findService(accessToken, keyword,limit);
    }
}
