/*
 * Shared base for the QQ targets. The constructor builds a QQListener and runs init, which picks
 * the external cache directory when the SD card is available, falls back to the internal cache,
 * and creates a share subfolder there. share checks that the QQ app is installed and that content
 * is present, reports onPrepare, then delegates to the subclass's doShare. Subclasses use
 * getThumbTempPath to turn thumbnail bytes into a cached file path, and pass mQQListener to the
 * Tencent SDK so its results become toasts plus ShareListener callbacks.
 */
package com.minofen.appbasemodule.thirdparty.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.securety.HashUtil;
import com.minofen.appbasemodule.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * QQ平台分享抽象类
 */
public abstract class QQSharer extends BaseSharer {

    protected Activity mActivity;

    protected Tencent mTencent;
    protected IUiListener mQQListener;

    private String mThumbCachePath;
    private static final String QQ_PKG_NAME = "com.tencent.mobileqq";

    public QQSharer(Context context, ShareContent shareContent, int shareTypeId, Activity activity, Tencent tencent) {
        super(context, shareContent, shareTypeId);
        mActivity = activity;
        mTencent = tencent;
        mQQListener = new QQListener();
        // init runs here, before any subclass constructor body, so mThumbCachePath is set before
        // doShare can call getThumbTempPath. A subclass overriding init would have it run before
        // its own fields are assigned.
        init();
    }

    @Override
    protected void init() {
        // getExternalCacheDir can return null even when storage is reported available, hence the
        // second check.
        if (Utils.isSDCardAvailable() && null != mContext.getExternalCacheDir()) {
            mThumbCachePath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            mThumbCachePath = mContext.getCacheDir().getAbsolutePath();
        }
        // The trailing separator lets getThumbTempPath append a file name directly.
        mThumbCachePath += File.separator + "share" + File.separator;
        File temp = new File(mThumbCachePath);
        if (!temp.exists()) {
            // If creating the folder fails, later writes there throw IOException and
            // getThumbTempPath returns null.
            temp.mkdirs();
        }
    }

    @Override
    public boolean isAppInstalled() {
        return Utils.isApkInstalled(mContext, QQ_PKG_NAME);
    }

    @Override
    public void share() {
        // The install check comes first, so a missing app gives a toast and onError even when
        // content is null. onPrepare is sent only once both checks pass.
        if (!isAppInstalled()) {
            Toast.makeText(mContext, R.string.no_qq_share, Toast.LENGTH_SHORT).show();
            if (mShareListener != null) {
                mShareListener.onError(getShareTypeId());
            }
            return;
        }
        if (mShareContent == null) {
            throw new NullPointerException("LocalShareData could not be null");
        }
        if (mShareListener != null) {
            mShareListener.onPrepare(getShareTypeId());
        }
        doShare();
    }

    /**
     * 执行分享
     */
    protected abstract void doShare();

    /**
     * 分享结果的扩展回调接口
     */
    private class QQListener implements IUiListener {

        /**
         * Each SDK outcome shows its own toast and maps to one ShareListener method: complete to
         * onSuccess, error to onError, cancel to onCancel.
         */
        @Override
        public void onComplete(Object object) {
            Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
            if (mShareListener != null) {
                mShareListener.onSuccess(getShareTypeId());
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
            if (mShareListener != null) {
                mShareListener.onError(getShareTypeId());
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, R.string.share_canceled, Toast.LENGTH_SHORT).show();
            if (mShareListener != null) {
                mShareListener.onCancel(getShareTypeId());
            }
        }
    }

    protected String getThumbTempPath(String url, byte[] data) {
        // The file name is the MD5 of the URL plus everything from the last "." of its last path
        // part, so ".../b.png" becomes "<md5>.png"; with no "." there, it has no extension.
        int dot = url.lastIndexOf(".");
        String fileType = dot > url.lastIndexOf("/") ? url.substring(dot) : "";
        String fileName = hashKeyForDisk(url);
        String path = mThumbCachePath + fileName + fileType;
        File file = new File(path);
        // An existing file for the same URL is reused as it is: the new data is not written, so
        // the first cached thumbnail wins.
        if (file.exists()) {
            return path;
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                // finally closes the stream even when write throws, and the exception still
                // reaches the catch below.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the caller gets null instead of a path, and no broken file is
            // left to be reused.
            file.delete();
            return null;
        }
        return path;
    }

    private String hashKeyForDisk(String str) {
        return HashUtil.GetHashCode(str, HashUtil.HashType.MD5.toString());
    }
}
