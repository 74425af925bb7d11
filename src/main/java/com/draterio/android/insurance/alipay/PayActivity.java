/*
 * Starts a payment with the order string from the "jsonString" extra and reports the SDK's
 * resultStatus in the "errorcode" extra. payV2 blocks, so it runs on a new thread, and the result
 * is set and the activity finished back on the UI thread.
 */
package com.draterio.android.insurance.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付: 用extra jsonString(orderInfo)调起PayTask, 以RESULT_OK和extra errorcode(resultStatus)返回
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderInfo = getIntent().getStringExtra("jsonString");
        // PayTask须在子线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                final String resultStatus = result.get("resultStatus");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("errorcode", resultStatus);
                        // RESULT_OK is returned for every outcome; only errorcode tells success
                        // from failure.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }
}
