/*
 * Models one notification message for data-bound views and builds it from server JSON through
 * create and parse. Most setters call notifyPropertyChanged with their BR id so that bound views
 * refresh. The derived getters (display time left, content and data as Spanned, underlined
 * attachment name) recompute their output from the raw fields on every call. Replies are stored as
 * a JSON string and only become MessageReply objects when getMessageReply is called. Alert data is
 * also kept as a JSON array string and rendered through the private MessageData class. parseAvatar
 * reads msgType, so call it after parse.
 */
package com.sellarel.subscribe.bean;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.sellarel.framework.util.StringUtils;
import com.sellarel.mcloud.util.UriUtil;
import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message Model，包含一条消息通知所需要的信息。
 *
 */
public class Message extends BaseObservable implements MessageAdaptor<Message>, Serializable {
    /**
     * 即时咨询
     */
    public static final int MSG_TYPE_INSTANT_CONSULT = 1;
    /**
     * 周报
     */
    public static final int MSG_TYPE_WEEKLY = 2;
    /***
     * 警告
     */
    public static final int MSG_TYPE_ALERT = 3;
    /**
     * 医嘱
     */
    public static final int MSG_TYPE_DOC_TIPS = 4;
    /**
     * 系统信息
     */
    public static final int MSG_TYPE_SYSTEM = 5;
    /**
     * 对话类型
     */
    public static final int MSG_TYPE_DIALOGUE = 6;

    /**
     * 广播消息
     */
    public static final int MSG_TYPE_BROAD_CAST = 7;

    /**
     * 限时咨询
     */
    public static final int MSG_TYPE_TIME_LIMIT_CONSULT = 8;

    /**
     * 无效的消息类型
     */
    public static final int MSG_TYPE_INVALID = 153;

    /**
     * 消息ID
     */
    private int messageId;
    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 类型名称
     */
    private String typeName;
    /**
     * 是否关闭
     */
    private boolean closed;
    /**
     * 需要显示的内容
     */
    private String content;
    /**
     * 回复内容
     */
    private String reply;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 回复时间
     */
    private String replyTime;
    /**
     * 附件
     */
    private String attachments;
    /**
     * 其他数据
     */
    private String data;
    /**
     * 剩余时间,单位秒
     */
    private int timeLeft;
    /**
     * 用户名称
     */
    private String userName;
    /**
     * 更新时间
     */
    private String upTime;

    /**
     * http地址
     */
    private String url;
    /**
     * 附件名称
     */
    private String attachName;
    /**
     * 附件地址
     */
    private String attachUrl;

    /**
     * 用户头像
     */
    private String avatar;

    /**
     * 对话的油标已阅读
     */
    private boolean read;


    @Bindable
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
        notifyPropertyChanged(BR.messageId);
    }

    @Bindable
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
        notifyPropertyChanged(BR.msgType);
    }

    @Bindable
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
        notifyPropertyChanged(BR.typeName);
    }

    @Bindable
    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        notifyPropertyChanged(BR.closed);
    }


    /**
     * Unlike most setters here, it returns this. Nothing in this class counts down; whoever drives
     * the countdown must pass each new remaining value, and each call also refreshes the bound
     * remaining-time text.
     */
    public Message setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
        notifyPropertyChanged(BR.timeLeft);
        /**
         * 状态是否进行中,倒计时为零的时候刷新一下显示内容
         */
        notifyPropertyChanged(BR.displayTimeLeft);
        return this;
    }

    /**
     * True only for time-limited (8) and instant (1) consults. Every other type, including system
     * and the invalid marker, returns false.
     */
    public boolean isConsultType() {
        return getMsgType() == Message.MSG_TYPE_TIME_LIMIT_CONSULT || getMsgType() == Message.MSG_TYPE_INSTANT_CONSULT;
    }

    @Bindable
    public int getTimeLeft() {
        return timeLeft;
    }

    /**
     * Closed messages always show "已结束". For a time-limited consult, timeLeft 0 or less also shows
     * it, and 125 shows "02:05" through formatSeconds. Any other open type shows "进行中" whatever
     * timeLeft holds.
     */
    @Bindable
    public String getDisplayTimeLeft(){
        if(isClosed() || (getMsgType() == Message.MSG_TYPE_TIME_LIMIT_CONSULT && timeLeft <= 0)){
            return "已结束";
        } else {
            return getMsgType() != Message.MSG_TYPE_TIME_LIMIT_CONSULT ? "进行中" : formatSeconds(timeLeft);
        }
    }

    /**
     * Parses the stored raw HTML on every call, so setContent only has to keep the string. Null
     * content gives an empty Spanned instead of failing.
     */
    @Bindable
    public Spanned getContent() {
        return Html.fromHtml(content == null ? "" : content);
    }

    public void setContent(String content) {
        this.content = content;
        notifyPropertyChanged(BR.content);
    }

    @Bindable
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
        notifyPropertyChanged(BR.createTime);
    }

    @Bindable
    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
        notifyPropertyChanged(BR.replyTime);
    }

    @Bindable
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
        notifyPropertyChanged(BR.data);
    }

    @Bindable
    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
        notifyPropertyChanged(BR.attachments);
    }

    @Bindable
    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
        notifyPropertyChanged(BR.reply);
    }

    @Bindable
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        notifyPropertyChanged(BR.userName);
    }

    /**
     * Parses the reply field, a JSON array string, anew on each call. Returns null when reply is
     * null or empty, or when it is not valid array JSON. Otherwise it returns the list from
     * MessageReply.create, which may be partial.
     */
    public ArrayList<MessageReply> getMessageReply() {
        ArrayList<MessageReply> replyList = null;
        if (!TextUtils.isEmpty(getReply())) {
            try {
                replyList = MessageReply.create(new JSONArray(getReply()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return replyList;
    }

    @Bindable
    public String getAvatar() {
        return avatar;
    }

    /**
     * Chooses a bundled drawable by msgType and stores its URI string as the avatar, which
     * notifies bound views. msgType must already be set, or the default branch applies.
     */
    public void parseAvatar(Context context) {
        switch (getMsgType()) {
            case Message.MSG_TYPE_INSTANT_CONSULT://即时咨询
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_consult).toString());
                break;
            case Message.MSG_TYPE_WEEKLY://周报
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_weekly).toString());
                break;
            case Message.MSG_TYPE_ALERT://警告
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_ic_warning).toString());
                break;
            case Message.MSG_TYPE_DOC_TIPS://医嘱
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_doc_tip).toString());
                break;
            case Message.MSG_TYPE_DIALOGUE://对话
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_ic_dialogue).toString());
                break;
            case Message.MSG_TYPE_BROAD_CAST://广播
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_ic_broadcast).toString());
                break;
            case Message.MSG_TYPE_TIME_LIMIT_CONSULT://限时咨询
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_ic_instant_consult).toString());
                break;
            // System messages (5), the invalid type and any unknown value land here. They get the
            // same drawable as instant consults.
            default://系统消息默认头像
                setAvatar(UriUtil.createUriFromDrawable(context, R.drawable.message_consult).toString());
                break;
        }
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        notifyPropertyChanged(BR.avatar);
    }

    /**
     * Plain reply record. It does not extend BaseObservable, so its setters notify nothing. It is
     * built by create and parse from the elements of a message's reply array.
     */
    public static class MessageReply implements MessageAdaptor<MessageReply> {
        private String avatar;

        private String userName;

        private String content;

        private String image;

        private String createTime;

        private String attachName;

        private String attachUrl;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getAttachName() {
            return attachName;
        }

        public void setAttachName(String attachName) {
            this.attachName = attachName;
        }

        public String getAttachUrl() {
            return attachUrl;
        }

        public void setAttachUrl(String attachUrl) {
            this.attachUrl = attachUrl;
        }

        /**
         * Always gives parse a new MessageReply. An element that is not an object ends the loop,
         * and the replies read before it are kept. A null array throws inside the try and yields
         * an empty list.
         */
        public static ArrayList<MessageReply> create(JSONArray ja) {
            ArrayList<MessageReply> list = new ArrayList<>();
            try {
                for (int i = 0; i < ja.length(); i++) {
                    list.add(parse(ja.getJSONObject(i), new MessageReply()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Present, non-null keys overwrite fields, and absent keys leave them as they were, so a
         * reused instance keeps its old values. The JSON key "images" fills image.
         */
        public static MessageReply parse(JSONObject jo, MessageReply mr) {
            if (mr == null) {
                mr = new MessageReply();
            }
            try {
                if (jo.has("avatar") && !jo.isNull("avatar")) {
                    mr.setAvatar(jo.getString("avatar"));
                }
                if (jo.has("username") && !jo.isNull("username")) {
                    mr.setUserName(jo.getString("username"));
                }
                if (jo.has("content") && !jo.isNull("content")) {
                    mr.setContent(jo.getString("content"));
                }
                if (jo.has("images") && !jo.isNull("images")) {
                    mr.setImage(jo.getString("images"));
                }
                if (jo.has("createtime") && !jo.isNull("createtime")) {
                    mr.setCreateTime(jo.getString("createtime"));
                }
                if (jo.has("attach_name") && !jo.isNull("attach_name")) {
                    mr.setAttachName(jo.getString("attach_name"));
                }
                if (jo.has("attach_url") && !jo.isNull("attach_url")) {
                    mr.setAttachUrl(jo.getString("attach_url"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mr;
        }

        @Override
        public MessageReply getMessage() {
            return this;
        }
    }

    /**
     * Used by create so that each array element becomes a new Message.
     */
    private static Message parse(JSONObject jo) {
        return parse(jo, null);
    }

    /**
     * Fills m, or a new Message when m is null, key by key in the order below. Each set fires its
     * own property notification. A type error, such as a non-integer "messageid", stops at that
     * key: msgtype and the fields before it stay set, and the later ones are skipped. A null jo is
     * caught the same way and returns m unchanged.
     */
    public static Message parse(JSONObject jo, Message m) {
        if (m == null) {
            m = new Message();
        }
        try {
            if (jo.has("msgtype") && !jo.isNull("msgtype")) {
                m.setMsgType(jo.getInt("msgtype"));
            }
            if (jo.has("messageid") && !jo.isNull("messageid")) {
                m.setMessageId(jo.getInt("messageid"));
            }
            if (jo.has("typename") && !jo.isNull("typename")) {
                m.setTypeName(jo.getString("typename"));
            }
            // Only the exact, case-sensitive string "Y" closes the message. Any other value, such
            // as "y" or "N", sets closed to false.
            if (jo.has("isclosed") && !jo.isNull("isclosed")) {
                m.setClosed(TextUtils.equals("Y", jo.getString("isclosed")));
            }
            /**
             * 服务器返回油标阅读逻辑
             */
            if (jo.has("isread") && !jo.isNull("isread")) {
                m.setRead(TextUtils.equals("Y",jo.getString("isread")));
            }
            if (jo.has("content") && !jo.isNull("content")) {
                m.setContent(jo.getString("content"));
            }
            if (jo.has("replytime") && !jo.isNull("replytime")) {
                m.setReplyTime(jo.getString("replytime"));
            }
            if (jo.has("createtime") && !jo.isNull("createtime")) {
                m.setCreateTime(jo.getString("createtime"));
            }
            if (jo.has("uptime") && !jo.isNull("uptime")) {
                m.setUpTime(jo.getString("uptime"));
            }
            if (jo.has("username") && !jo.isNull("username")) {
                m.setUserName(jo.getString("username"));
            }
            // The server's "images" key fills attachments, not an image field.
            if (jo.has("images") && !jo.isNull("images")) {
                m.setAttachments(jo.getString("images"));
            }
            if (jo.has("reply") && !jo.isNull("reply")) {
                m.setReply(jo.getString("reply"));
            }
            // For alert messages this string must be JSON array text, because assembleAlertData
            // parses it with MessageData.create.
            if (jo.has("data") && !jo.isNull("data")) {
                m.setData(jo.getString("data"));
            }
            if (jo.has("attach_name") && !jo.isNull("attach_name")) {
                m.setAttachName(jo.getString("attach_name"));
            }
            if (jo.has("attach_url") && !jo.isNull("attach_url")) {
                m.setAttachUrl(jo.getString("attach_url"));
            }
            if (jo.has("url") && !jo.isNull("url")) {
                m.setUrl(jo.getString("url"));
            }
            // When lefttime is absent, timeLeft is reset to 0 so a reused Message does not keep an
            // old countdown. For a time-limited consult this makes the display text read as ended.
            if (jo.has("lefttime") && !jo.isNull("lefttime")) {
                m.setTimeLeft(jo.getInt("lefttime"));
            } else {
                m.setTimeLeft(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Returns an empty list when "root" is missing or null. If an element is not an object, the
     * messages before it are kept and the rest are dropped.
     */
    public static List<Message> create(@NonNull JSONObject jo) {
        List<Message> messageList = new ArrayList<>();
        try {
            if (jo.has("root") && !jo.isNull("root")) {
                JSONArray ja = jo.getJSONArray("root");
                for (int i = 0; i < ja.length(); i++) {
                    messageList.add(parse(ja.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }

    @Override
    public Message getMessage() {
        return this;
    }


    @Bindable
    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
        notifyPropertyChanged(BR.upTime);
    }

    /**
     * Stores url with no change notification, and getUrl is not marked bindable.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    @Bindable
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
        notifyPropertyChanged(BR.read);
    }

    @Bindable
    public String getAttachUrl() {
        return attachUrl;
    }


    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
        notifyPropertyChanged(BR.attachUrl);
    }

    @Bindable
    public String getAttachName() {
        return attachName;
    }

    /**
     * Underlines the attachment name. When the name is null or empty, it shows attachUrl instead.
     */
    @Bindable
    public Spanned getDisplayAttachName(){
        return Html.fromHtml("<u>" + (TextUtils.isEmpty(attachName) ? attachUrl : attachName) + "</u>");
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
        notifyPropertyChanged(BR.attachName);
    }

    /**
     * Alert messages (type 3) get data rendered as a formatted list. Every other type treats data
     * as HTML, and null gives empty text.
     */
    @Bindable
    public Spanned getAssembleData() {

        if (getMsgType() == MSG_TYPE_ALERT) {
            return assembleAlertData();
        } else {
            return Html.fromHtml(data == null ? "" : data);
        }
    }

    /**
     * Builds HTML with the first entry's typeName as a bold, enlarged header. Each entry then gets
     * one line: sub name, value in a colored larger font, unit and suggestion, with two
     * non-breaking spaces between parts. Empty or unparsable data gives just the html wrapper,
     * which renders as empty text.
     */
    private Spanned assembleAlertData(){
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        List<MessageData> dataList = MessageData.create(data);
        if (dataList != null && dataList.size() != 0) {
            sb.append("<big><b>");
            sb.append(dataList.get(0).typeName);
            sb.append("</b></big>");
            sb.append("<br/>");
            for (int i = 0; i < dataList.size(); i++) {
                MessageData dataDetail = dataList.get(i);
                // Each of the four parts is added only when StringUtils.isBlank does not report it
                // blank, so missing pieces leave no extra spacing.
                if (!StringUtils.isBlank(dataDetail.subName)) {
                    sb.append(dataDetail.subName);
                    sb.append("&nbsp;");
                    sb.append("&nbsp;");
                }
                if (!StringUtils.isBlank(dataDetail.value)) {
                    sb.append("<font color=\"#38d2d4\"><big>");
                    sb.append(dataDetail.value);
                    sb.append("</big></font>");
                    sb.append("&nbsp;");
                    sb.append("&nbsp;");
                }
                if (!StringUtils.isBlank(dataDetail.unit)) {
                    sb.append(dataDetail.unit);
                    sb.append("&nbsp;");
                    sb.append("&nbsp;");
                }
                if (!StringUtils.isBlank(dataDetail.suggest)) {
                    sb.append(dataDetail.suggest);
                }
                sb.append("<br/>");
            }
        }
        sb.append("</html>");
        return Html.fromHtml(sb.toString());
    }

    /**
     * Formats seconds as mm:ss below one hour and as hh:mm:ss from one hour up. 0 or negative
     * gives "00:00". 125 gives minutes 2, seconds 5, so "02:05". 3599 gives "59:59". 3725 gives
     * hours 1, minutes 2, seconds 5, so "01:02:05".
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours, minutes, seconds;
        if (timeInSeconds <= 0) {
            return "00:00";
        } else {

            minutes = timeInSeconds / 60;

            if (minutes < 60) {

                seconds = timeInSeconds % 60;

                return unitFormat(minutes) + ":" + unitFormat(seconds);

            } else {

                hours = minutes / 60;

                // Caps the display once hours reach 100, that is 360000 seconds or more. Exactly
                // 99 hours still formats normally.
                if (hours > 99)
                    return "99:59:59";

                minutes = minutes % 60;

                // Takes away the whole hours and minutes to leave the remainder. For example, 3725
                // - 3600 - 120 = 5.
                seconds = timeInSeconds - (hours * 3600) - (minutes * 60);

                return unitFormat(hours) + ":" + unitFormat(minutes) + ":" + unitFormat(seconds);

            }

        }

    }

    /**
     * Pads 0 to 9 to two digits, so 5 becomes "05". Values of 10 or more, and negatives, are
     * returned unchanged, so 100 becomes "100".
     */
    public static String unitFormat(int i) {
        if (i >= 0 && i < 10) {
            return "0" + Integer.toString(i);
        } else {
            return "" + i;
        }
    }

    /**
     * 消息数据
     *
     */
    private static class MessageData {

        private String type;

        private String typeName;

        private String subType;

        private String subName;

        private String unit;

        private String value;

        private String suggest;

        /**
         * Always returns an instance. Fields whose keys are missing or null stay null, and a
         * failure part way through keeps the fields read before it.
         */
        private static MessageData parse(JSONObject jo) {
            MessageData md = new MessageData();
            try {
                if (jo.has("type") && !jo.isNull("type")) {
                    md.type = (jo.getString("type"));
                }
                if (jo.has("typename") && !jo.isNull("typename")) {
                    md.typeName = (jo.getString("typename"));
                }
                if (jo.has("subtype") && !jo.isNull("subtype")) {
                    md.subType = (jo.getString("subtype"));
                }
                if (jo.has("subname") && !jo.isNull("subname")) {
                    md.subName = (jo.getString("subname"));
                }
                if (jo.has("unit") && !jo.isNull("unit")) {
                    md.unit = (jo.getString("unit"));
                }
                if (jo.has("value") && !jo.isNull("value")) {
                    md.value = (jo.getString("value"));
                }
                if (jo.has("suggest") && !jo.isNull("suggest")) {
                    md.suggest = (jo.getString("suggest"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return md;
        }

        /**
         * Builds the list from a JSON array string. Data that is null or not array text throws
         * inside the try and yields an empty list. An element that is not an object keeps the
         * entries before it.
         */
        private static List<MessageData> create(String data) {
            List<MessageData> list = new ArrayList<>();
            try {
                JSONArray ja = new JSONArray(data);
                for (int i = 0; i < ja.length(); i++) {
                    if (parse(ja.getJSONObject(i)) != null)
                        list.add(MessageData.parse(ja.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        }
    }
}
