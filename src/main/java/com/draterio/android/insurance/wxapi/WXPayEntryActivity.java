/*
 * Reuses WXEntryActivity's intent handling and finishing, but forwards only pay replies, to
 * WxCallbackManager, with WeChat's errStr as the message.
 */
package com.draterio.android.insurance.wxapi;

import com.draterio.android.insurance.util.WxCallbackManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付的应答入口(微信按约定启动本包的wxapi.WXPayEntryActivity): 结果交给WxCallbackManager后关闭
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Share replies are ignored here, since this override replaces the parent's.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxCallbackManager.notifyWxPayResult(resp.errCode, resp.errStr);
        }
    }
}
