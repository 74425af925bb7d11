/*
 * Lets the user take a photo or pick one from the gallery and returns it as a file path. onCreate
 * chooses the source from the intent action, and start launches the matching app. onActivityResult
 * then turns the answer into a file: the camera writes straight into cameraFile, and a gallery
 * pick is copied into the cache by copy. When the crop flag is set, crop rescales that file into a
 * square JPEG before the path is returned.
 */
package com.draterio.android.insurance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Answers the actions ...imageselect.all (the user chooses camera or gallery), .capture and
 * .gallery. With the extra "crop" the picture is cut to a centred square. Returns RESULT_OK with
 * the extra "file", the absolute path of a readable image; anything else ends RESULT_CANCELED.
 */
public class ImageSelectActivity extends Activity {
    private static final String ACTION_ALL = "com.draterio.android.insurance.imageselect.all";
    private static final String ACTION_CAPTURE = "com.draterio.android.insurance.imageselect.capture";
    /**
     * Request codes tell onActivityResult which source answered; only REQUEST_CAMERA is tested, so
     * any other code is handled as a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int CROP_SIZE = 300;

    /**
     * The file the camera app writes into; openCamera sets it and onActivityResult reads it for
     * REQUEST_CAMERA.
     */
    private File cameraFile;
    private boolean crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        crop = getIntent().getBooleanExtra("crop", false);
        if (ACTION_ALL.equals(getIntent().getAction())) {
            // Item 0 opens the camera and any other item opens the gallery; cancelling the dialog
            // finishes with no result set, which the caller sees as RESULT_CANCELED.
            new AlertDialog.Builder(this)
                    .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                openCamera();
                            } else {
                                openGallery();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        } else if (ACTION_CAPTURE.equals(getIntent().getAction())) {
            openCamera();
        } else {
            openGallery();
        }
    }

    private void openCamera() {
        // getExternalFilesDir can return null when shared storage is unavailable, so the cache
        // directory is the fallback.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cameraFile = new File(dir != null ? dir : getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The file is exposed through the app's FileProvider authority, and the grant flags let
        // the camera app write to that content URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY);
    }

    /**
     * When no app handles the intent, a toast is shown and the activity finishes without a result.
     */
    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机或相册", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        try {
            // A gallery result is a content URI, so it is copied into the cache first; crop and
            // the caller then both get a plain file.
            File file = requestCode == REQUEST_CAMERA ? cameraFile : copy(data.getData());
            if (crop) {
                file = crop(file);
            }
            // RESULT_OK is only set when the final file exists, so an unwritten camera file or an
            // exception in copy or crop leaves the caller with RESULT_CANCELED.
            if (file.isFile()) {
                setResult(RESULT_OK, new Intent().putExtra("file", file.getAbsolutePath()));
            }
        } catch (Exception e) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /** The picked image as a file of this app, whatever provider it came from. */
    private File copy(Uri uri) throws Exception {
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /** The centred square of the image, CROP_SIZE px a side, as JPEG. */
    private File crop(File file) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The sample size doubles while the shorter side at twice the sample still reaches
        // CROP_SIZE. For a 4000x3000 photo the checks are 3000/2=1500, 3000/4=750 and 3000/8=375,
        // which pass, and 3000/16=187, which fails. inSampleSize is therefore 8 and the photo
        // decodes at 500x375.
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= CROP_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The square is cut from the middle. For 500x375 the side is 375 and the x offset is
        // (500-375)/2=62, with a y offset of 0. It is then scaled to 300x300, which enlarges
        // images smaller than that.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        File cropped = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(cropped);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return cropped;
    }
}
