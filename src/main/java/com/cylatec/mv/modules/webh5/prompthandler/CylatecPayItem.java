/*
 * Serializable holder for a payment request: a raw data string, the payment kind, and WeChat order
 * fields that Gson can fill from JSON by field name.
 */
package com.cylatec.mv.modules.webh5.prompthandler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CylatecPayItem implements Serializable {

    /**
     * Each kind carries a fixed int code: member 1, recharge 2, video 3.
     */
    public enum PayType{
        PAY_TYPE_BUY_MEMBER(1),
        PAY_TYPE_ACCOUNT_RECHARGE(2),
        PAY_TYPE_BUY_VIDEO(3);

        private int type;
        PayType(int type) {
            this.type = type;
        }
    }


    public enum PayChannel{
        CHANNEL_WX(1),
        CHANNEL_ALI(2);

        private int channel;
        PayChannel(int channel) {
            this.channel = channel;
        }
    }

    public String data;


    public PayType payType;

    /**
     * 微信端数据
     * appid : <WECHAT_APP_ID>
     * noncestr : <NONCE>
     * package : Sign=WXPay
     * partnerid : <PARTNER_ID>
     * prepayid : <PREPAY_ID>
     * sign : <SIGN>
     * timestamp : <TIMESTAMP>
     */
    public String appid;
    public String noncestr;
    /**
     * "package" is a Java keyword, so the JSON key is mapped onto packageX instead.
     */
    @SerializedName("package")
    public String packageX;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

}
