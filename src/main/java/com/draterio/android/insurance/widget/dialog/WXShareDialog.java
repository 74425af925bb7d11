/*
 * A bottom dialog with four share targets in one grid row: WeChat chat, WeChat Moments, QQ chat
 * and QQ Zone, with type ids 0 to 3. The dialog listens to every sharer. It closes when a share is
 * prepared or fails, and turns success, cancel and error into ShareCallbackManager results with
 * WeChat's error codes, so the page sees the same codes for either app. The WeChat sharers send
 * only prepare and failure here; a WeChat share's final result comes later through
 * WXEntryActivity.
 */
package com.draterio.android.insurance.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.util.ShareCallbackManager;
import com.draterio.android.insurance.util.WXShareUtil;
import com.minofen.appbasemodule.thirdparty.share.BaseSharer;
import com.minofen.appbasemodule.thirdparty.share.QQSessionSharer;
import com.minofen.appbasemodule.thirdparty.share.QQZoneSharer;
import com.minofen.appbasemodule.thirdparty.share.ShareAdapter;
import com.minofen.appbasemodule.thirdparty.share.ShareContent;
import com.minofen.appbasemodule.utils.FrescoUtil;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享框: 微信好友、朋友圈、QQ好友、QQ空间. QQ的结果在此交给ShareCallbackManager,
 * 微信的结果由WXEntryActivity交给它
 */
public class WXShareDialog extends Dialog implements BaseSharer.ShareListener {

    public WXShareDialog(Activity activity, LocalShareData shareData) {
        super(activity);
        // One Tencent instance, built from the QQ app id resource and the application context, is
        // shared by both QQ sharers.
        Tencent tencent = Tencent.createInstance(activity.getString(R.string.qq_app_id),
                activity.getApplicationContext());
        List<BaseSharer> sharers = new ArrayList<>();
        // Type ids follow list order; false and true pick WeChat chat or Moments.
        sharers.add(new WXSharer(activity, shareData, 0, false));
        sharers.add(new WXSharer(activity, shareData, 1, true));
        sharers.add(new QQSessionSharer(activity, shareData, 2, activity, tencent));
        sharers.add(new QQZoneSharer(activity, shareData, 3, activity, tencent));
        // Each sharer reports to this dialog, which closes itself and forwards results.
        for (BaseSharer sharer : sharers) {
            sharer.setShareListener(this);
        }
        RecyclerView list = new RecyclerView(activity);
        // The span count equals the sharer count, so all four sit in one row.
        list.setLayoutManager(new GridLayoutManager(activity, sharers.size()));
        list.setAdapter(new ShareAdapter(sharers, this));
        // requestWindowFeature must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onPrepare(int shareTypeId) {
        // Closes as the share starts; its result can still arrive afterwards.
        dismiss();
    }

    @Override
    public void onSuccess(int shareTypeId) {
        // The message is the code as text, "0" for ERR_OK.
        ShareCallbackManager.notifyShareResult(BaseResp.ErrCode.ERR_OK, String.valueOf(BaseResp.ErrCode.ERR_OK));
    }

    @Override
    public void onCancel(int shareTypeId) {
        ShareCallbackManager.notifyShareResult(BaseResp.ErrCode.ERR_USER_CANCEL,
                String.valueOf(BaseResp.ErrCode.ERR_USER_CANCEL));
    }

    @Override
    public void onError(int shareTypeId) {
        // Error closes the dialog too, which covers failures that come before any onPrepare, such
        // as WeChat not being installed.
        dismiss();
        ShareCallbackManager.notifyShareResult(BaseResp.ErrCode.ERR_COMM, String.valueOf(BaseResp.ErrCode.ERR_COMM));
    }

    /**
     * 微信好友/朋友圈网页分享
     */
    private static class WXSharer extends BaseSharer {
        private final boolean mTimeline;

        WXSharer(Context context, ShareContent shareContent, int typeId, boolean timeline) {
            super(context, shareContent, typeId);
            mTimeline = timeline;
        }

        /**
         * Nothing to set up; the WeChat API is reached through WXShareUtil.
         */
        @Override
        protected void init() {
        }

        @Override
        public void share() {
            // Without WeChat a toast shows and onError follows, so the dialog closes and the page
            // gets ERR_COMM.
            if (!isAppInstalled()) {
                Toast.makeText(mContext, R.string.no_wx_share, Toast.LENGTH_SHORT).show();
                if (mShareListener != null) {
                    mShareListener.onError(getShareTypeId());
                }
                return;
            }
            if (mShareListener != null) {
                // Sent before the thumbnail is fetched, so the dialog closes without waiting for
                // the download.
                mShareListener.onPrepare(getShareTypeId());
            }
            // No thumbnail URL: share at once, without an image.
            if (Utils.isEmpty(mShareContent.thumbUrl)) {
                send(null);
                return;
            }
            // The thumbnail is loaded through Fresco; if loading fails, the page is still shared,
            // only without an image.
            FrescoUtil.getBitmapByUrl(mShareContent.thumbUrl, mContext, new FrescoUtil.GetBitmapListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The bitmap is turned into thumbnail bytes by processThumbBitmap before
                    // sending.
                    send(processThumbBitmap(bitmap));
                }

                @Override
                public void onFail() {
                    send(null);
                }
            });
        }

        private void send(byte[] thumbData) {
            // An error is reported here only when WeChat did not take the request; an accepted one
            // is answered later through WXEntryActivity.
            if (!WXShareUtil.getInstance(mContext).shareWebPage(mShareContent, thumbData, mTimeline)
                    && mShareListener != null) {
                mShareListener.onError(getShareTypeId());
            }
        }

        @Override
        public int getNameResId() {
            // mTimeline picks the label here and the icon below, matching the target chosen in the
            // constructor.
            return mTimeline ? R.string.wx_moments : R.string.wx_friend;
        }

        @Override
        public int getIconResId() {
            return mTimeline ? R.drawable.share_wxmoments_selector : R.drawable.share_wxfriend_selector;
        }

        @Override
        public boolean isAppInstalled() {
            return WXShareUtil.getInstance(mContext).isWXAppInstalled();
        }
    }
}
