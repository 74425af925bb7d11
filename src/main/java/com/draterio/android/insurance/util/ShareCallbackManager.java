/*
 * Holds one share-result listener in a static field and forwards each result to it; a result that
 * arrives while no listener is set is dropped.
 */
package com.draterio.android.insurance.util;

/**
 * 分享结果回调: WebViewFragment设置, 分享框(QQ)或WXEntryActivity(微信)得到结果时分发
 */
public class ShareCallbackManager {

    public interface ShareCallback {
        void onShareResult(int resultCode, String resultMsg);
    }

    /**
     * Only one listener at a time: each set call replaces the last, and null clears it.
     */
    private static ShareCallback sShareCallback;

    public static void setShareCallBack(ShareCallback callback) {
        sShareCallback = callback;
    }

    public static void notifyShareResult(int resultCode, String resultMsg) {
        if (sShareCallback != null) {
            sShareCallback.onShareResult(resultCode, resultMsg);
        }
    }
}
