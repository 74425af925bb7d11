/*
 * Wraps the WeChat SDK's IWXAPI in one instance per application context; the constructor registers
 * the app id from resources. Callers use it to start payments, send web-page shares and feed
 * WeChat's reply intents to a handler. Share calls return only whether WeChat took the request,
 * and pay calls return nothing; the outcome comes later, when WeChat starts the wxapi activities,
 * which pass the intent to handleIntent and then notify WxCallbackManager or ShareCallbackManager.
 */
package com.draterio.android.insurance.util;

import android.content.Context;
import android.content.Intent;

import com.draterio.android.insurance.R;
import com.minofen.appbasemodule.thirdparty.share.ShareContent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台: 支付、网页分享, 及微信应答的解析(wxapi下的Activity)
 */
public class WXShareUtil {
    private static WXShareUtil sInstance;

    private final Context mContext;
    private final IWXAPI mApi;

    private WXShareUtil(Context context) {
        mContext = context;
        String appId = context.getString(R.string.wx_app_id);
        // The app id is registered once per instance, before any request is sent through it.
        mApi = WXAPIFactory.createWXAPI(context, appId, true);
        mApi.registerApp(appId);
    }

    public static synchronized WXShareUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The instance is kept per application context, so any Activity may be passed; a new
        // instance, with a new registration, is made only when none exists or the application
        // context differs.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new WXShareUtil(app);
        }
        return sInstance;
    }

    public boolean isWXAppInstalled() {
        return mApi.isWXAppInstalled();
    }

    /**
     * 发起微信支付; 结果由WXPayEntryActivity交给WxCallbackManager, 未能发出时立即回调失败
     */
    public void wxPay(PayReq request) {
        if (!mApi.sendReq(request)) {
            // A request WeChat would not take gets ERR_SENT_FAILED at once, instead of waiting for
            // a reply.
            WxCallbackManager.notifyWxPayResult(BaseResp.ErrCode.ERR_SENT_FAILED, "send failed");
        }
    }

    /**
     * 分享网页给微信好友或朋友圈; 结果由WXEntryActivity交给ShareCallbackManager
     */
    public boolean shareWebPage(ShareContent content, byte[] thumbData, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.webUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = content.title;
        message.description = content.desc;
        message.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction tag stamped with the current time, so calls made in different milliseconds
        // get different tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // true posts to Moments, false sends to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // false means WeChat did not take the request; WXSharer then reports an error.
        return mApi.sendReq(req);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mApi.handleIntent(intent, handler);
    }
}
