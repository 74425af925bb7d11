/*
 * Checks invokePay for two payment types. Type "a" starts PayActivity for result, and the result
 * code from the Alipay side is relayed to the page callback. Type "w" sends a PayReq to WeChat,
 * and WeChat's answer, arriving at WXPayEntryActivity, reaches the page as its errCode. Empty,
 * malformed or incomplete input makes the callback receive '-1' without starting anything. page()
 * drains the main looper before the last loaded URL is read.
 */
package com.draterio.android.insurance.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.alipay.PayActivity;
import com.draterio.android.insurance.webview.WebPages;
import com.draterio.android.insurance.webview.ZAJSInterface;
import com.draterio.android.insurance.webview.ZAWebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** J14: invokePay "a" through PayActivity and the Alipay stand-in, "w" through WeChat and WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayBridgeTest {
    WebViewActivity activity;
    ZAWebView webView;
    ZAJSInterface js;

    @Before
    public void setUp() {
        activity = WebPages.open("http://127.0.0.1/mobile/pay.html");
        webView = activity.findViewById(R.id.webview);
        js = WebPages.bridge(activity);
    }

    /**
     * Idles first because the bridge posts its work to the main looper.
     */
    private ShadowWebView page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView);
    }

    @Test
    public void alipayAnswersUnpaidCodeToPage() throws Exception {
        js.invokePay("{\"orderInfo\":\"app_id=2021&biz_content=%7B%7D&sign=abc\"}", "onPaid", "a");
        page();
        // The request intent is captured and used below to build PayActivity by hand, since the
        // started activity does not run by itself here.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), request.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(PayActivity.class, request).setup().get();
        // Waits up to 500 times 10 ms, about five seconds, for PayActivity to finish on its own.
        for (int i = 0; i < 500 && !pay.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // PayActivity's result intent is passed back as the answer to the original request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        // The page receives the code the Alipay side returned, single-quoted.
        assertEquals("javascript:onPaid('6001')", page().getLastLoadedUrl());
    }

    @Test
    public void badAlipayInputAnswersMinusOne() {
        // An empty orderInfo and input that is not JSON both answer '-1' straight away, with no
        // looper work waiting.
        js.invokePay("{\"orderInfo\":\"\"}", "onEmpty", "a");
        assertEquals("javascript:onEmpty('-1')", page().getLastLoadedUrl());
        js.invokePay("not json", "onBad", "a");
        assertEquals("javascript:onBad('-1')", page().getLastLoadedUrl());
        // Null means neither bad input started PayActivity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void wechatPayReqGoesOutAndAnswerReachesPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat must look installed before invokePay, or the request is not sent.
        installWeChat(app);
        js.invokePay("{\"appId\":\"wx0000000000000000\",\"partnerId\":\"1900000109\",\"prepayId\":\"wx2017\","
                + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1412000000\","
                + "\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}", "onWxPaid", "w");
        page();
        // The request to WeChat goes out through the application context, so it is read from the
        // application's shadow.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq sent = new PayReq();
        // The sent extras are decoded back into a PayReq to check the order fields.
        sent.fromBundle(toWeChat.getExtras());
        assertEquals("1900000109", sent.partnerId);
        assertEquals("wx2017", sent.prepayId);
        assertEquals("Sign=WXPay", sent.packageValue);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", sent.sign);

        // WeChat answers "user cancelled" to this app's wxapi.WXPayEntryActivity
        PayResp resp = new PayResp();
        // The user-cancel code is what the page receives below, as '-2'.
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = sent.prepayId;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras mimic a message from WeChat: content, SDK version, sender package, a checksum
        // computed over those three values, and the token key.
        String content = "weixin://pay";
        int sdkVersion = 638058496;
        Intent answer = new Intent().setClassName(app, WXPayEntryActivity.class.getName()).putExtras(extras)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Only create() is run, and the activity finishes itself within it after passing the
        // answer on.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        assertEquals("javascript:onWxPaid('-2')", page().getLastLoadedUrl());
    }

    @Test
    public void invalidWechatPayReqAnswersMinusOne() {
        // A request with only appId is rejected and answered '-1'.
        js.invokePay("{\"appId\":\"wx0000000000000000\"}", "onWxPaid", "w");
        assertEquals("javascript:onWxPaid('-1')", page().getLastLoadedUrl());
    }

    /** An installed WeChat as the opensdk recognises it: its signing certificate and pay entry. */
    static void installWeChat(Application app) throws Exception {
        // Reflection reads the signature constant the opensdk compares an installed WeChat
        // against.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The fake package is signed with that same value, so the signature check passes.
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // The pay entry class name is given as meta-data on the fake package.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.Entry");
        shadowOf(app.getPackageManager()).installPackage(wx);
    }
}
