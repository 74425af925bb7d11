/*
 * Turns a URL into a Bitmap through Fresco's decoded-image pipeline and hands the outcome to a
 * GetBitmapListener on the main thread.
 */
package com.minofen.appbasemodule.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fresco图片工具
 */
public class FrescoUtil {

    /**
     * Callback for getBitmapByUrl; onFail covers both a pipeline failure and a finished request
     * that yields no bitmap.
     */
    public interface GetBitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * 通过Fresco的图片管道取得url的Bitmap, 结果在主线程回调; bitmap只在onSuccess内有效
     */
    public static void getBitmapByUrl(String url, Context context, final GetBitmapListener listener) {
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), context);
        // The subscriber runs on the UI-thread executor, so listener calls happen on the main
        // thread and may touch views.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A null bitmap, as when the decoded image is not a plain bitmap, is reported as a
                // failure.
                if (bitmap != null) {
                    listener.onSuccess(bitmap);
                } else {
                    listener.onFail();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                listener.onFail();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
