/*
 * Shares to QQ Zone. doShare builds a Bundle with the title, summary and target URL and downloads
 * the thumbnail through FrescoUtil. In the success callback it caches the thumbnail with
 * getThumbTempPath and sends it to Tencent.shareToQzone as a one-element list of local paths.
 * Results come back through mQQListener, while a failed download shows a toast and reports
 * onError.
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

import java.util.ArrayList;

/**
 * 分享到QQ空间说说
 */
public class QQZoneSharer extends QQSharer {

    public QQZoneSharer(Context context, ShareContent shareContent, int shareTypeId, Activity activity, Tencent tencent) {
        super(context, shareContent, shareTypeId, activity, tencent);
    }

    @Override
    protected void doShare() {
        final Bundle params = new Bundle();
        params.putString("title", mShareContent.title);
        params.putString("summary", mShareContent.desc);
        params.putString("targetUrl", mShareContent.webUrl);
        // This string entry is replaced in the callback, because putStringArrayList under the same
        // key overwrites it in the Bundle.
        params.putString("imageUrl", mShareContent.thumbUrl);

        FrescoUtil.getBitmapByUrl(mShareContent.thumbUrl, mContext,
                new FrescoUtil.GetBitmapListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        byte[] data = processThumbBitmap(bitmap);
                        String filePath = getThumbTempPath(mShareContent.thumbUrl, data);
                        // The SDK call takes a list of images; here it holds only the one cached
                        // path.
                        ArrayList<String> imgList = new ArrayList<>();
                        imgList.add(filePath);
                        params.putStringArrayList("imageUrl", imgList);

                        mTencent.shareToQzone(mActivity, params, mQQListener);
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
        return R.drawable.share_qzone_selector;
    }

    @Override
    public int getNameResId() {
        return R.string.QQ_Space;
    }
}
