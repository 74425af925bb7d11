/*
 * Plain public fields that Gson fills by name from the page's payment parameters.
 */
package com.draterio.android.insurance.jsonbean;

/**
 * 页面invokePay("w")传来的微信支付参数(Gson解析)
 */
public class WxPayInfo {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
