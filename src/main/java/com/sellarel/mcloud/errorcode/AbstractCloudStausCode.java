/*
 * Builds the shared table of integer status codes to string resources that cloud code tables such
 * as ContactCode start from, and answers membership checks through the proxy singleton.
 * initCodeCollect lets IntStatusCode fill errorCodeMap first and then adds the entries below, so a
 * subclass that calls super before its own puts writes its keys after these.
 */
package com.sellarel.mcloud.errorcode;

import android.util.SparseArray;

import com.sellarel.framework.data.errorcode.ICode;
import com.sellarel.framework.data.errorcode.IntStatusCode;
import com.sellarel.mcloud_framework.R;

public abstract class AbstractCloudStausCode extends IntStatusCode {

    @Override
    protected void initCodeCollect() {
        // Runs before the puts below, so every entry added here is written after whatever
        // IntStatusCode puts.
        super.initCodeCollect();
        /** 自定义的错误提示代码 */
        errorCodeMap.put(-3, R.string.STATUS_CODE_UNDEFINED);
        errorCodeMap.put(-1, R.string.STATUS_CODE_REQUEST_FAILED);
        errorCodeMap.put(10000, R.string.STATUS_CODE_10000);
        errorCodeMap.put(10001, R.string.STATUS_CODE_10001);
        errorCodeMap.put(10002, R.string.STATUS_CODE_10002);
        errorCodeMap.put(10003, R.string.STATUS_CODE_10003);
        errorCodeMap.put(10004, R.string.STATUS_CODE_10004);
        errorCodeMap.put(10005, R.string.STATUS_CODE_10005);

        errorCodeMap.put(40000, R.string.SHARE_CODE_40000);
        errorCodeMap.put(40001, R.string.SHARE_CODE_40001);
        errorCodeMap.put(40002, R.string.SHARE_CODE_40002);

        errorCodeMap.put(50000, R.string.SHARE_CODE_50000);
        errorCodeMap.put(50001, R.string.SHARE_CODE_50001);



        /** 微信错误码 */

        errorCodeMap.put(20104, R.string.SHARE_CODE_SHARE_COMPLETE);
        errorCodeMap.put(20103, R.string.SHARE_CODE_SHARE_CANCEL);
        errorCodeMap.put(20102, R.string.SHARE_CODE_SHARE_FAIL);
        errorCodeMap.put(20101, R.string.SHARE_CODE_WECHAT_CLIENT_INVALID);
        errorCodeMap.put(20105, R.string.SHARE_CODE_WECHAT_CLIENT_NOT_SUPPORTED);

        /** 邮件返回错误码 */

        errorCodeMap.put(19103, R.string.SHARE_CODE_MAIL_DATA_MISSING);
        errorCodeMap.put(19104, R.string.SHARE_CODE_SHARE_DATA_MISSING);
        errorCodeMap.put(19106, R.string.SHARE_CODE_SHARE_DATA_UPLOADING);
        errorCodeMap.put(19102, R.string.SHARE_CODE_SEND_MAIL_SUCCESS);
        errorCodeMap.put(19101, R.string.SHARE_CODE_ADDRESS_ERROR);
        errorCodeMap.put(19105, R.string.SHARE_CODE_ADDRESS_NULL);
        errorCodeMap.put(19107, R.string.SHARE_CODE_SIM_INVALIABLE);
    }

    @Override
    protected boolean isContainsKey(int errorCode) {
        // Obtains the proxy singleton, which is created on this call if none exists yet. The cast
        // holds because getInstance only builds CloudStatusCodeProxy objects. The keys of this
        // array are the tags that createIfNotExist stores tables under, for example 13 once a
        // MeasureCode has been made.
        SparseArray<ICode<Integer>> errorCodeCollect = ((CloudStatusCodeProxy) CloudStatusCodeProxy.getInstance()).getCodes();
        // A null array gives false rather than an exception.
        if (errorCodeCollect != null) {
            return errorCodeCollect.indexOfKey(errorCode) >= 0;
        } else
            return false;
    }

}
