/*
 * Fetches an image captcha and turns the Base64 text in the response body into a Bitmap. The base
 * class parses the body first. The override then replaces the body object in the same result, so
 * callers receive a Bitmap instead of text.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;
import com.minofen.appbasemodule.net.ZAHttpResult;
import com.minofen.appbasemodule.net.ZANameValuePair;
import com.minofen.appbasemodule.securety.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ImageCaptchaRequest extends RequestBaseItem {
    public static final String APP_IMAGECAPTCHA_URL = "/string/img";

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_IMAGECAPTCHA_URL;
    }

    @Override
    protected void buildParams(List<ZANameValuePair> paramlist) {
        super.buildParams(paramlist);
    }

    @Override
    protected void parseHttpResultBody(ZAHttpResult httpResult) {
        super.parseHttpResultBody(httpResult);
        // Assumes the base parse left a String in the result object.
        String result = (String) httpResult.getObj();

        try {
            // The Base64 text is read as ASCII bytes before decoding.
            byte[] bis = Base64.decode(result.getBytes("ascii"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            // BitmapFactory returns null for bytes it cannot decode, so the object can become null
            // here. If an exception is thrown instead, the object keeps the raw string.
            httpResult.setObj(bitmap);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {

        }
    }
}
