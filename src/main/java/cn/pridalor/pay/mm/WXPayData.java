package cn.pridalor.pay.mm;

/**
 * The WeChat payment Unity hands over as JSON, filled by Gson.
 */
public class WXPayData {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
