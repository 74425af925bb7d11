/*
 * Shares a link card to a QQ contact. doShare packs the title, summary and target URL into a
 * Bundle and fetches the thumbnail through FrescoUtil. Only in the success callback does it write
 * the thumbnail to a cache file and call Tencent.shareToQQ with the shared QQListener. A failed
 * download shows a toast and reports onError instead of sharing.
 */
package com.minofen.appbasemodule.thirdparty.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.utils.FrescoUtil;

/**
 * 分享给QQ好友
 */
public class QQSessionSharer extends QQSharer {

    public QQSessionSharer(Context context, ShareContent shareContent, int shareTypeId, Activity activity, Tencent tencent) {
        super(context, shareContent, shareTypeId, activity, tencent);
    }

    @Override
    protected void doShare() {
        // Declared final so the asynchronous callback can add the image path before sending.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mShareContent.title);
        params.putString("summary", mShareContent.desc);
        params.putString("targetUrl", mShareContent.webUrl);

        FrescoUtil.getBitmapByUrl(mShareContent.thumbUrl, mContext,
                new FrescoUtil.GetBitmapListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        byte[] data = processThumbBitmap(bitmap);
                        // The thumbnail reaches QQ as a local file path under the cache directory
                        // chosen in init.
                        String filePath = getThumbTempPath(mShareContent.thumbUrl, data);
                        params.putString("imageLocalUrl", filePath);

                        // The outcome arrives through mQQListener, which shows a toast and
                        // forwards it to ShareListener.
                        mTencent.shareToQQ(mActivity, params, mQQListener);
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(mContext, R.string.share_image_download_faild, Toast.LENGTH_SHORT).show();
                        if (null != mShareListener) {
                            mShareListener.onError(getShareTypeId());
                        }
                    }
                });

    }

    @Override
    public int getIconResId() {
        return R.drawable.share_qqfriend_selector;
    }

    @Override
    public int getNameResId() {
        return R.string.QQ_Friend;
    }
}
