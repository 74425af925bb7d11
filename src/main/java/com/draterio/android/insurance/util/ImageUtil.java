package com.draterio.android.insurance.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Images handed between the page and the phone: a picked photo as Base64 for the page, and a
 * Base64 image from the page as a file for the gallery.
 */
public class ImageUtil {
    private static final int MAX_SIDE = 1280;
    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil instance() {
        return INSTANCE;
    }

    /**
     * The image at path, scaled to at most 1280 px a side and compressed as JPEG, in Base64
     * (no line breaks). Empty when the file is missing or is no image.
     */
    public String bitmapToString(String path) {
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes a Base64 image (optionally a "data:image/...;base64," URL) to a new file in the
     * public Pictures folder. Null when the text is no image or the file cannot be written.
     */
    public static File saveFileForBase64(String base64) {
        try {
            String data = base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (options.outWidth <= 0) {
                return null;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "IMG_" + System.currentTimeMillis()
                    + ("image/png".equals(options.outMimeType) ? ".png" : ".jpg"));
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
