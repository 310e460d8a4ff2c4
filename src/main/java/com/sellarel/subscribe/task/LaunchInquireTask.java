/*
 * Loader that starts an inquiry through the network client. It sends the token, service id,
 * optional doctor and message ids, description, attachment string and data id. The five
 * constructors fill different subsets of these fields, and setDescription and setAttachment can
 * fill two more afterwards. Any field left unset reaches launchInquire as null, and only the
 * six-argument constructor sets dataId.
 */
package com.sellarel.subscribe.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellarel.framework.task.BaseAsyncLoader;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class LaunchInquireTask extends BaseAsyncLoader{

    public static final String TAG = "GetServiceListTask";

    private String accessToken;
    private int                serviceId;
    /**
     * Boxed so they stay null unless a constructor that takes them is used.
     */
    private Integer            doctorId;
    private Integer            messageId;
    private String             description;

    private String attachment;

    private String dataId;

    public LaunchInquireTask(Context context, String accessToken, int serviceId, String description) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
        this.description = description;
    }

    /**
     * 咨询医生
     * @param description 病情描述
     * @param attachment 图片资源
     * @param dataId 档案ID
     */
    public LaunchInquireTask(Context context, String accessToken, int serviceId, String description, String attachment, String dataId) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
        this.description = description;
        this.attachment = attachment;
        this.dataId = dataId;
    }

    public LaunchInquireTask(Context context, String accessToken, int serviceId, Integer doctorId, Integer messageId) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
        this.doctorId = doctorId;
        this.messageId = messageId;
    }

    /**
     * This constructor takes no token, so launchInquire receives a null access token from tasks
     * built here.
     */
    public LaunchInquireTask(Context context, int serviceId, Integer doctorId, Integer messageId) {
        super(context);
        this.serviceId = serviceId;
        this.doctorId = doctorId;
        this.messageId = messageId;
    }

    public LaunchInquireTask(Context context, @NonNull String accessToken, int serviceId) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
    }

    public LaunchInquireTask setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Overwrites any attachment given to the six-argument constructor. It must be called before
     * the loader runs, because loadInBackground reads the field at that point.
     */
    public LaunchInquireTask setAttachment(String attachment) {
        this.attachment = attachment;
        return this;
    }

    @Override
    public BaseResult loadInBackground() {
        return NetworkClient.getInstance().launchInquire(accessToken, serviceId, doctorId, messageId, description, attachment, dataId);
    }
}
