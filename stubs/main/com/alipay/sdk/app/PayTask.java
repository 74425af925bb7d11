/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (served by no registry; Alipay is a
 * billing service). It never pays: an order answers "6001" (user cancelled), an empty order "4000"
 * (order failed), in the result-map form the SDK returns (resultStatus, result, memo).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = orderInfo == null || orderInfo.trim().isEmpty();
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("result", "");
        result.put("memo", empty ? "订单支付失败" : "用户中途取消");
        return result;
    }
}
