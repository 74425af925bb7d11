/*
 * Base for share targets. It holds the context, content, listener and type id each sharer needs,
 * and declares what a target must report (name and icon resources, whether its app is installed)
 * and do (init, share). Results reach callers through ShareListener, keyed by the type id set at
 * construction. Subclasses turn a fetched bitmap into thumbnail bytes with processThumbBitmap,
 * which scales it to 100 px high and hands it to bitmapToByteArray for JPEG encoding.
 */
package com.minofen.appbasemodule.thirdparty.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * 分享基类
 */
public abstract class BaseSharer {

    protected Context mContext;
    protected ShareContent mShareContent;
    /**
     * Stays null until setShareListener is called, so the subclasses shown check it for null
     * before every call.
     */
    protected ShareListener mShareListener;

    /**
     * Caller-chosen id passed back in each ShareListener callback, so one listener can tell
     * sharers apart.
     */
    protected int mShareTypeId;

    /**
     * 分享缩略图的大小限制。用于统一压缩成长为100，宽度自适应的图片大小
     */
    protected static final int THUMB_SIZE = 100;

    public BaseSharer(Context context, ShareContent shareContent, int typeId) {
        mContext = context;
        mShareContent = shareContent;
        mShareTypeId = typeId;
    }

    public void setShareListener(ShareListener listener) {
        mShareListener = listener;
    }

    /**
     * 返回当前的分享类型id
     *
     * @return
     */
    public int getShareTypeId() {
        return mShareTypeId;
    }

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * 执行分享
     */
    public abstract void share();

    /**
     * 返回当前的分享类型名称
     *
     * @return
     */
    public abstract int getNameResId();

    /**
     * 返回当前的分享类型图标
     *
     * @return
     */
    public abstract int getIconResId();

    /**
     * 判断对应app是否安装
     *
     * @return
     */
    public abstract boolean isAppInstalled();

    /**
     * 分享结果的回调接口
     */
    public interface ShareListener {
        void onPrepare(int shareTypeId);

        void onSuccess(int shareTypeId);

        void onCancel(int shareTypeId);

        void onError(int shareTypeId);
    }

    /**
     * 处理缩略图
     *
     * @param bitmap 由Fresco获取到的源Bitmap
     */
    protected byte[] processThumbBitmap(Bitmap bitmap) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        // 限制缩略图的高度，宽度同比例缩放
        int targetHeight = THUMB_SIZE;

        // Height is fixed at THUMB_SIZE and width follows the aspect ratio. A 400 x 300 source
        // gives a ratio of 1.333 and a 133 x 100 thumbnail, since the cast truncates the width.
        float whRatio = (float) originWidth / originHeight;
        int targetWidth = (int) (whRatio * THUMB_SIZE);

        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        // Passing true lets bitmapToByteArray recycle the scaled copy once it has been drawn.
        return bitmapToByteArray(bitmap, true);
    }

    public byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // RGB_565 has no alpha channel, so transparent areas of the source are flattened before
        // JPEG encoding.
        Bitmap rgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rgbBitmap);
        while (true) {
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, src, dst, null);
            // With needRecycle set, the source bitmap can no longer be drawn after this point.
            if (needRecycle)
                bitmap.recycle();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encodes at JPEG quality 100 into memory. rgbBitmap is recycled right after, since
            // only the bytes are needed.
            rgbBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    out);
            rgbBitmap.recycle();
            byte[] bytes = out.toByteArray();
            try {
                out.close();
                return bytes;
            } catch (Exception e) {
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
        }
    }
}
