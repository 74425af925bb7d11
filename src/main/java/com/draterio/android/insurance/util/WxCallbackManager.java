/*
 * Keeps one static pay-result listener and forwards each WeChat pay result to it; results are
 * dropped while none is set.
 */
package com.draterio.android.insurance.util;

/**
 * 微信支付结果回调: WebViewFragment设置, WXPayEntryActivity收到微信的应答时分发
 */
public class WxCallbackManager {

    public interface WXCallback {
        void onWXResult(int resultCode, String resultMsg);
    }

    /**
     * Replaced by each set call; null clears it.
     */
    private static WXCallback sWxPayCallback;

    public static void setWxPayCallBack(WXCallback callback) {
        sWxPayCallback = callback;
    }

    public static void notifyWxPayResult(int resultCode, String resultMsg) {
        if (sWxPayCallback != null) {
            sWxPayCallback.onWXResult(resultCode, resultMsg);
        }
    }
}
