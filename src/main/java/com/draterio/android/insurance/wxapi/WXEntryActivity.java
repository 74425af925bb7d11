/*
 * The activity WeChat starts with its reply to a share. Each intent, whether at creation or
 * delivered later, goes through WXShareUtil.handleIntent, which calls onResp, and the activity
 * then finishes. Only send-message replies are forwarded to ShareCallbackManager, with the error
 * code as both the code and its text.
 */
package com.draterio.android.insurance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draterio.android.insurance.util.ShareCallbackManager;
import com.draterio.android.insurance.util.WXShareUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享的应答入口(微信按约定启动本包的wxapi.WXEntryActivity): 结果交给ShareCallbackManager后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the new delivery.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXShareUtil.getInstance(this).handleIntent(intent, this);
        // Finishes right after handling; no content view is ever set.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other reply types are ignored, so a pay reply does not reach the share callback.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareCallbackManager.notifyShareResult(resp.errCode, String.valueOf(resp.errCode));
        }
    }
}
