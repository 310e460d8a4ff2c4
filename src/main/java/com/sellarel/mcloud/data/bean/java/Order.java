/*
 * Order is a chainable order request bean: each setter returns this, and fields tagged with
 * @RestParam carry trade id, pay type, order type, unit price, signature text and a JSON data
 * string. The two enums turn symbolic pay and order kinds into the integer codes kept in the int
 * fields. The data field holds JSON object text. Each helper that adds to it parses the current
 * text, or starts an empty object when it is null, puts its keys and writes the text back.
 * Successive calls therefore accumulate keys, and a repeated key is overwritten. getServiceId and
 * getDataId read keys back the same way.
 */
package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.data.bean.RestParam;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends AccessRequestAssembler {

    /**
     * Each constant carries the code that setPayType(PayType) copies into payType, so AliPay
     * stores 2.
     */
    public static enum PayType {

        Cloud(0), WeChatPay(1), AliPay(2);

        private int origin;

        private PayType(int origin) {
            this.origin = origin;
        }

        public final int getOrigin() {
            return origin;
        }

    }

    public static enum OrderType {
        /**
         * The codes are not contiguous: there is no 4, and Instant maps to 5.
         */
        TimeLimit(1), Monthly(2), TopUp(3), Instant(5);
        private int origin;

        private OrderType(int origin) {
            this.origin = origin;
        }

        public final int getOrigin() {
            return origin;
        }

    }

    /**
     * 订单描述，不通过JSON请求数据
     */
    private String desc;

    @RestParam(field_name = "tradeid")
    private String tradeId;

    @RestParam(field_name = "paytype", required = true)
    private int payType;

    @RestParam(required = true)
    private int type;

    @RestParam(required = true)
    private float price;// 单价

    @RestParam(field_name = "sign_data")
    private String signData;

    @RestParam
    private String data;

    public Order setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /**
     * Formats with a default-locale DecimalFormat, keeping at most two fraction digits with
     * half-up rounding and dropping trailing zeros. For example, 12.5f gives "12.5", and 1234.567f
     * gives "1,234.57" where the locale groups with commas.
     */
    public String getDisplayPrice() {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(price);
    }

    public String getDesc() {
        return desc;
    }

    public String getTradeId() {
        return tradeId;
    }

    public Order setTradeId(String tradeId) {
        this.tradeId = tradeId;
        return this;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * A null argument leaves the previous code in place instead of clearing it, unlike the int
     * overload below, which always overwrites.
     */
    public Order setPayType(PayType payType) {
        if (payType != null) {
            this.payType = payType.getOrigin();
        }
        return this;
    }

    public Order setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public Order setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    /**
     * As with setPayType, null keeps the current type code.
     */
    public Order setType(OrderType type) {
        if (type != null) {
            this.type = type.getOrigin();
        }
        return this;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Zero, negative values and NaN all fail this check, because each comparison with 0F is false
     * for them.
     */
    public boolean isPriceValid() {
        return price > 0F;
    }

    public Order setPrice(float price) {
        this.price = price;
        return this;
    }

    public String getSignData() {
        return signData;
    }

    /**
     * Stores the object's serialized text, not the object, so later changes to the JSONObject are
     * not reflected. Null is ignored here, while the String overload accepts null.
     */
    public Order setSignData(JSONObject signData) {
        if (signData != null) {
            this.signData = signData.toString();
        }
        return this;
    }

    public Order setSignData(String signData) {
        this.signData = signData;
        return this;
    }

    public String getData() {
        return data;
    }

    public Order setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        // The 14 is only an initial capacity; the builder grows as needed. Null fields print as
        // "null".
        StringBuilder strBuilder = new StringBuilder(14);
        strBuilder.append("out_trade_no:").append(getTradeId());
        strBuilder.append(",pay_type:").append(getPayType());
        strBuilder.append(",order_type:").append(getType());
        strBuilder.append(",price:").append(getPrice());
        strBuilder.append(",sign_data:").append(getSignData());
        strBuilder.append(",data:").append(getData());
        return strBuilder.toString();
    }

    /**
     * 为订单指定消费目标对象
     *
     * @param dataId 指定一个 数据对象ID作为目标
     */
    public Order setDataId(String dataId) {
        JSONObject json_data;
        try {
            // A null data value starts a fresh object, so the first helper call creates the JSON
            // text and later calls merge into it.
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }
            // In org.json, putting a null value removes the key, so setDataId(null) deletes any
            // existing dataid.
            json_data.put("dataid", dataId);
            setData(json_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public Order setMessageType(int messageType) {
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }

            // msgtype is written into the same data object, so it coexists with keys set by the
            // other helpers.
            json_data.put("msgtype", messageType);
            setData(json_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Order setSyncId(int syncId) {
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }
            json_data.put("syncid", syncId);
            setData(json_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public Order setServiceId(int serviceId) {
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }
            json_data.put("serviceid", serviceId);
            setData(json_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Both keys are added in one read-modify-write, and a null content or attachment removes that
     * key.
     */
    public Order setOrderData(String content, String attachment) {
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }

            json_data.put("content", content);
            json_data.put("attachment", attachment);
            setData(json_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * This writes serviceid too, so whichever of this and setServiceId runs last decides the
     * value.
     */
    public Order setMonthData(int month, int serviceId) {
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }
            json_data.put("month", month);
            json_data.put("serviceid", serviceId);
            setData(json_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public int getServiceId() {
        // -1 is returned when data is null, because the empty object lacks the key. It is also
        // returned when the key is missing, the value is not numeric or the text does not parse,
        // since each of these ends in the catch.
        int serviceId = -1;
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }
            serviceId = json_data.getInt("serviceid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serviceId;

    }

    public String getDataId() {
        // Null is returned when data is null, the dataid key is absent or parsing fails.
        String dataId = null;
        JSONObject json_data;
        try {
            if (getData() == null) {
                json_data = new JSONObject();
            } else {
                json_data = new JSONObject(getData());
            }
            dataId = json_data.getString("dataid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataId;

    }
}
