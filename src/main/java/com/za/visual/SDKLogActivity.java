/*
 * Shows a screen of buttons that open the SDK's log files in an external viewer, or that launch a
 * generic file picker. Each log button passes a type constant to getPath, which builds the path of
 * the current hour's file, log_yyyyMMdd_HH.log, inside that type's directory, and hands the path
 * to openFile. When that file is absent, openFile strips the file name and asks getLastFile for
 * the newest file in the same directory. It then fires an ACTION_VIEW intent for it as plain text.
 */
package com.za.visual;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.za.deviceinfo.EventManager;
import com.za.util.LogUtil;
import com.za.zastatistics.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDKLogActivity extends Activity {

    private static final String TAG = "SDKLogActivity";
    /**
     * Log type selectors passed to getPath; any other value gives a null path.
     */
    private static final int FILE_TYPE_RUNNING = 1;
    private static final int FILE_TYPE_STATICTICS = 2;
    private static final int FILE_TYPE_PER = 3;
    private Button btnClose;
    private Button btnRunning;
    private Button btnStatistics;
    private Button btnPer;
    private Button btnOutput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate~");
        setContentView(R.layout.activity_sdk_log);
        btnClose = findViewById(R.id.btn_close);
        btnRunning = findViewById(R.id.btn_sdk_log_running);
        btnStatistics = findViewById(R.id.btn_sdk_log_statistics);
        btnPer = findViewById(R.id.btn_sdk_log_per);
        btnOutput = findViewById(R.id.btn_sdk_log_output);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnRunning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(getPath(FILE_TYPE_RUNNING));
            }
        });
        btnStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(getPath(FILE_TYPE_STATICTICS));
            }
        });
        btnPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(getPath(FILE_TYPE_PER));
            }
        });
        btnOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDir();
            }
        });

    }

    public void openFile(String filePath) {

        Log.i(TAG, "openFile:" + filePath);
        File file = new File(filePath);
        if (!file.isFile()) {
            Log.i(TAG, "!file.isFile");
            // The 20 characters removed are the '/log_' prefix, the 8-digit date, '_', the 2-digit
            // hour and '.log', so this yields the directory only for paths built by getPath.
            file = getLastFile(filePath.substring(0, filePath.length() - 20)); // 去掉 "/log_yyyyMMdd_HH.log"，得到目录
            if (file == null) {
                Toast.makeText(EventManager.getInstance().getContext(), "无日志文件", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (file.isDirectory()) {
            Log.i(TAG, "isDirectory");
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On newer releases the file is shared as a content URI from a FileProvider whose
        // authority is the package name plus '.fileprovider', with a read grant so the viewer can
        // open it; getUriForFile throws if the file lies outside the provider's configured paths.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            i.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "text/plain");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            i.setDataAndType(Uri.fromFile(file), "text/plain");
        }

        startActivity(i);
    }

    /**
     * Opens the system picker for any openable file; the chosen item is not read back, because
     * startActivity returns no result.
     */
    public void openDir() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivity(intent);
    }

    /**
     * Each branch creates the type's log directory through LogUtil.mkDir if needed and appends the
     * name for the current hour, so calls made in different hours return different paths.
     */
    private String getPath(int fileType) {
        String path = null;
        switch (fileType) {
            case FILE_TYPE_RUNNING:
                path = LogUtil.mkDir(LogUtil.LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator
                        + "log" + "_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + ".log";
                break;
            case FILE_TYPE_STATICTICS:
                path = LogUtil.mkDir(LogUtil.LOG_STATISTICS_FILE_DIR.getAbsolutePath()).getPath() + File.separator
                        + "log" + "_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + ".log";
                break;
            case FILE_TYPE_PER:
                path = LogUtil.mkDir(LogUtil.LOG_PER_FILE_DIR.getAbsolutePath()).getPath() + File.separator
                        + "log" + "_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + ".log";
                break;
        }
        return path;
    }

    /**
     * Keeps the regular file whose name sorts highest as a string, ignoring subdirectories. Names
     * carry a zero-padded date and then hour, so the highest name is the most recent log:
     * log_..._09.log beats log_..._08.log. A missing or unreadable directory (listFiles returns
     * null) or one with no files returns null.
     */
    public File getLastFile(String dirFilePath) {

        Log.i(TAG, "getLastFile~ " + dirFilePath);
        File file = new File(dirFilePath);
        File[] files = file.listFiles();
        String name = "";
        int size = 0;
        File dstFile = null;
        if (files != null) size = files.length;
        for (int i = 0; i < size; i++) {
            Log.i(TAG, "arrFile[i].getName():" + i + ":" + files[i].getName());
            if (files[i].isFile() && name.compareTo(files[i].getName()) < 0) {
                dstFile = files[i];
                name = dstFile.getName();
                Log.i(TAG, "name:" + name);
            }
        }
        return dstFile;
    }
}
