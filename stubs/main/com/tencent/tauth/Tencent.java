/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is served by no registry, and
 * the QQ app it hands shares to is an outside service). It checks a share bundle the way the QQ
 * share page needs it (title, an http(s) target URL, readable local images) and answers the
 * listener on the main thread: onComplete with the request's JSON, or onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final int ERROR_PARAM = -6;

    protected Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** QQ好友: req_type, title, summary, targetUrl, imageLocalUrl (a local file) */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String local = params.getString("imageLocalUrl");
        List<String> images = new ArrayList<>();
        if (params.containsKey("imageLocalUrl")) {
            images.add(local);
        }
        answer(params, images, listener);
    }

    /** QQ空间: title, summary, targetUrl, imageUrl (a list of local files) */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        answer(params, images != null ? images : new ArrayList<String>(), listener);
    }

    private void answer(Bundle params, List<String> images, final IUiListener listener) {
        String error = null;
        String title = params.getString("title");
        String target = params.getString("targetUrl");
        if (title == null || title.trim().isEmpty()) {
            error = "title is empty";
        } else if (target == null || !(target.startsWith("http://") || target.startsWith("https://"))) {
            error = "targetUrl is not a web url";
        } else {
            for (String path : images) {
                if (path == null || !new File(path).canRead()) {
                    error = "image not readable: " + path;
                }
            }
        }
        final UiError uiError = error == null ? null : new UiError(ERROR_PARAM, "param error", error);
        final JSONObject response = new JSONObject();
        try {
            for (String key : params.keySet()) {
                response.put(key, params.get(key));
            }
        } catch (Exception ignored) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uiError != null) {
                    listener.onError(uiError);
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}
