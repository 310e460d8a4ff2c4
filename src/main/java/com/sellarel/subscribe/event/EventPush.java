/*
 * Push event that describes a service message or reply, built either from explicit values or
 * parsed from a JSON object. isServiceReply and isServiceMessage compare the type string against
 * the two EXTRA_TYPE constants. A task callback can be attached after construction. Fields that no
 * constructor sets stay 0 or null.
 */
package com.sellarel.subscribe.event;

import android.text.TextUtils;

import com.sellarel.framework.task.ITaskCallback;

import org.json.JSONObject;

public class EventPush{

    /**
     * Values that isServiceReply and isServiceMessage compare the type field against.
     */
    public static final String EXTRA_TYPE_SERVICE_REPLY = "service_reply";
    public static final String EXTRA_TYPE_SERVICE_MSG   = "service_msg";

    /**
     * These match the JSON keys that the JSON constructor reads, although that constructor uses
     * the literal strings together with "type".
     */
    public static final String EXTRA_MSG_ID     = "messageid";
    public static final String EXTRA_SERVICE_ID = "serviceid";
    public static final String EXTRA_MSG_TYPE   = "msgtype";

    private ITaskCallback callback;
    // 事件类型
    private String        type;
    // 服务ID
    private int           serviceId;
    // 消息ID
    private int           messageId;
    // 消息类型
    private int           messageType;

    public EventPush(int messageType, String type, int serviceId) {
        this.messageType = messageType;
        this.type = type;
        this.serviceId = serviceId;
    }

    public EventPush(int messgaeId, int messageType, String type) {
        this.messageId = messgaeId;
        this.messageType = messageType;
        this.type = type;
    }

    public EventPush(String type, int serviceId, int messgaeId, int messageType) {
        this.type = type;
        this.serviceId = serviceId;
        this.messageId = messgaeId;
        this.messageType = messageType;
    }

    /**
     * Each key is read only when it is present and not JSON null, so missing keys keep their
     * defaults. A value of the wrong kind, or a null json, throws inside the try. The exception is
     * printed, and the keys not yet read keep their defaults.
     */
    public EventPush(JSONObject json) {
        try {

            if (json.has("type") && !json.isNull("type")) {
                this.type = json.getString("type");
            }
            if (json.has("messageid") && !json.isNull("messageid")) {
                this.messageId = json.getInt("messageid");
            }
            if (json.has("serviceid") && !json.isNull("serviceid")) {
                this.serviceId = json.getInt("serviceid");
            }
            if (json.has("msgtype") && !json.isNull("msgtype")) {
                this.messageType = json.getInt("msgtype");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isServiceReply() {
        // TextUtils.equals accepts a null type and returns false for it.
        return TextUtils.equals(EXTRA_TYPE_SERVICE_REPLY, type);
    }

    public boolean isServiceMessage() {
        return TextUtils.equals(EXTRA_TYPE_SERVICE_MSG, type);
    }

    public void setCallback(ITaskCallback callback) {

        this.callback = callback;
    }

    public ITaskCallback getCallback() {
        return callback;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getType() {
        return type;
    }
}
