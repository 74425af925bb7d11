package com.draterio.android.insurance.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.joanzapata.pdfview.util.FileUtils;

import java.io.File;

/**
 * Opens a downloaded attachment: getAttachmentIntent names it for this activity (action
 * ACTION_OPEN), which hands the file to a viewer through the app's FileProvider and closes.
 */
public class OnAttachmentOpenedActions extends Activity {
    public static final String ACTION_OPEN = "com.draterio.android.insurance.attachment";

    /** type is the file's MIME type; when empty it is taken from the file's extension. */
    public static Intent getAttachmentIntent(File file, String type) {
        if (TextUtils.isEmpty(type)) {
            type = FileUtils.getMimeType(file);
        }
        Intent intent = new Intent(ACTION_OPEN);
        intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        intent.putExtra("file", file.getAbsolutePath());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("file"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), getIntent().getType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "您当前设备无可读取文件的应用", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
