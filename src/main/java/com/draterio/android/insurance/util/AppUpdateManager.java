/*
 * Checks for a newer app version and installs it on request. checkUpdate asks the data control for
 * the latest version record and, in the main-thread callback, compares versionName with the
 * installed version. Only when it is newer does a dialog appear; its confirm button downloads the
 * APK and passes the finished file to the package installer through the app's FileProvider.
 */
package com.draterio.android.insurance.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.datacontrol.IAppDataControl;
import com.minofen.appbasemodule.download.DownloadManager;
import com.minofen.appbasemodule.securety.PackageUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 版本升级：asks the server for the latest version record (AppUpdateRequest), offers a newer
 * version in a dialog, downloads it through DownloadManager and hands the APK to the installer.
 */
public class AppUpdateManager {
    /**
     * Used for the dialog, the download and the install intent; a result that arrives once it is
     * finishing is dropped.
     */
    private final Activity activity;

    public AppUpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        AppManager.getAppDataControl().getLatestVersion(new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errNo, String errInfo, Object returnObj, Object exObject) {
                // An error, empty data or a finishing activity ends the check silently, and so
                // does any exception while the record is read.
                if (errNo != 0 || returnObj == null || activity.isFinishing()) {
                    return;
                }
                try {
                    JSONObject record = new JSONObject((String) returnObj);
                    String latest = record.optString("versionName");
                    // A blank or non-numeric versionName makes parseInt throw in compareVersion;
                    // it is only logged, so no dialog appears.
                    if (compareVersion(latest, PackageUtil.getAppVersion()) > 0) {
                        showUpdateDialog(latest, record.optString("description"), record.optString("downloadUrl"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Compares dotted version names part by part as numbers: 1.10.0 is newer than 1.9.2. */
    static int compareVersion(String a, String b) {
        // Parts are compared left to right, and a missing part counts as 0, so 1.2 equals 1.2.0.
        // For 1.10.0 against 1.9.2 the second parts give compare(10, 9), which is positive.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void showUpdateDialog(String version, String description, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version)
                .setMessage(description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(String url) {
        // Progress updates are ignored; only the completion result is acted on.
        DownloadManager.getInstance(activity).startDownload(url, 0, new DownloadManager.DataDownLoadListener() {
            @Override
            public void notifyProgress(int percent) {
            }

            @Override
            public void onDownloadCompleted(String url, boolean success, String filename, Object data) {
                if (success) {
                    install(new File(filename));
                } else {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
