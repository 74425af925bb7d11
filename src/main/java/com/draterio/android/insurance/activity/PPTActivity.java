/*
 * Downloads a presentation file from a URL passed in the launching Intent and displays it.
 * onCreate reads the URL and title extras and picks a local target under the external-storage
 * "fwd" folder from the URL's file name. doPreDownload makes sure write permission is held (asking
 * at runtime on Android M and up) before doDownloadAction starts a FileDownloader task. The
 * listener keeps a progress dialog updated and, on completion, openPPTFile shows the file in an
 * embedded TbsReaderView below Android P or hands it to another app otherwise. The fields
 * pptFileUrl and path are set in onCreate and read by each later step; most failures show a
 * message and finish the activity.
 */
package com.draterio.android.insurance.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draterio.android.insurance.R;
import com.joanzapata.pdfview.util.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;

import java.io.File;

/**
 * Implements ReaderCallback so that every TbsReaderView built here, which receives this activity
 * as its callback, reports to onCallBackAction.
 */
public class PPTActivity extends ActivityBase implements TbsReaderView.ReaderCallback {
    /**
     * Set only by openFileWidthTbs; onDestroy stops it when it is not null.
     */
    TbsReaderView tbsReaderView;
    @BindView(R.id.rl_close)
    RelativeLayout mRlClose;
    @BindView(R.id.remote_ppt_root)
    RelativeLayout mRemotePptRoot;
    @BindView(R.id.flayout)
    FrameLayout mFlayout;

    /**
     * Replaced in onCreate by the "ppt_content_str" extra; doDownloadAction rejects it when empty.
     */
    private String pptFileUrl = "";
    private ProgressDialog m_Dialog;
    /**
     * Request code that onRequestPermissionsResult must match before it starts the download.
     */
    private int REQUEST_WRITE = 1234;
    /**
     * Default target only; onCreate replaces it with a name taken from the URL whenever the URL's
     * path has an extension.
     */
    private String path = Environment.getExternalStorageDirectory() + "/fwd/" + File.separator + System.currentTimeMillis() + ".pptx";

    /**
     * Index of the back icon, the first and only item added to the left panel.
     */
    static final int PANEL_BACK = 0;
    ActionBarPanel.BasePanelAdapter left_panel;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt);
        ButterKnife.bind(this);
        setStatusBarColor();
        mActivity = this;
        showActionBar(true);
        setActionBarPanel();
        pptFileUrl = getIntent().getStringExtra("ppt_content_str");
        String ppt_title = getIntent().getStringExtra("ppt_title");
        // A missing or empty "ppt_title" extra falls back to the app name.
        if (null != ppt_title && !"".equals(ppt_title)) {
            setActionBarTitle(ppt_title);
        } else {
            setActionBarTitle(getResources().getString(R.string.app_name));
        }
        // The last part of the URL's path: a dot in the host or the query is no extension.
        String file_name = Uri.parse(pptFileUrl).getEncodedPath();
        // Keeps what follows the last slash, e.g. "/docs/slides.pptx" gives "slides.pptx"; with no
        // slash, lastIndexOf returns -1 and the whole path is kept.
        file_name = file_name == null ? "" : file_name.substring(file_name.lastIndexOf("/") + 1);

        // getFileType returns the text after the last dot, so "slides.pptx" passes with "pptx",
        // while a name with no dot gives "" and the activity closes with an error message.
        if (!TextUtils.isEmpty(getFileType(file_name))) {
            // Every URL whose path ends in the same file name maps to the same local file.
            path = Environment.getExternalStorageDirectory() + "/fwd/" + file_name;
            doPreDownload();
        } else {
            showResultInfo("文件错误！");
            finish();
        }
    }

    /**
     * Builds a left action-bar panel holding one back icon; a click on index PANEL_BACK in that
     * panel finishes the activity.
     */
    public void setActionBarPanel() {
        //define left_panel
        left_panel = new ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable drawableBack = ContextCompat.getDrawable(mActivity, R.mipmap.icon_login_back);
        left_panel.addPanelItem(drawableBack, null);
        left_panel.showItem(PANEL_BACK, true);
        setActionBarPanel(left_panel, null, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.BasePanelAdapter panel_adapter, View v, int index) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    switch (index) {
                        case PANEL_BACK:
                            mActivity.finish();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Unlike getFileType, the result keeps the dot, e.g. "a/b.ppt" gives ".ppt".
     */
    private String getFileTypeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String type = url.substring(url.lastIndexOf("."));
        Log.e("urlfile", "type:" + type);
        return type;
    }

    /**
     * On API 23 and up a missing WRITE_EXTERNAL_STORAGE grant triggers a runtime request, and the
     * download then continues from onRequestPermissionsResult; older versions grant it at install
     * time and download at once.
     */
    private void doPreDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
            } else {
                doDownloadAction();
            }
        } else {
            doDownloadAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted result for REQUEST_WRITE proceeds; a denial, an empty result array
        // (request cancelled) or any other request code shows a message and finishes.
        if (requestCode == REQUEST_WRITE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doDownloadAction();
        } else {
            Toast.makeText(this, "查看失败，没有读写权限！", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    private void doDownloadAction() {
        if (!TextUtils.isEmpty(pptFileUrl)) {
            downloadPPTFile(pptFileUrl);
        } else {
            showResultInfo("文件URL无效！");
            finish();
        }
    }

    private void downloadPPTFile(String url) {

        // Indeterminate dialog shown before the task starts; the completed, paused and error
        // callbacks each dismiss it.
        m_Dialog = ProgressDialog.show(this, "正在下载文件...",
                "正在下载文件，请稍后...", true);
        // Initializes the download library with this context before getImpl is used.
        FileDownloader.setup(this);
        FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.e("pending", "pending");
                        Log.e("task isReusedOldFile", "boolean:" + task.isReusedOldFile());
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        Log.e("connected", "connected");
                        m_Dialog.setMessage("连接成功！");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.e("progress", "progress");
                        // Shows bytes received over the total, e.g. "1024/4096".
                        m_Dialog.setMessage("下载进度：" + soFarBytes + "/" + totalBytes);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        Log.e("blockComplete", "blockComplete");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        Log.e("retry", "retry");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.e("completed", "completed");
                        m_Dialog.setMessage("下载完成！");
                        m_Dialog.dismiss();
                        // Opens the file from the same path field given to setPath, so path must
                        // not change while the task runs.
                        openPPTFile(new File(path));

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.e("paused", "paused");
                        m_Dialog.setMessage("下载暂停！");
                        // A pause only closes the dialog; the activity stays open with nothing
                        // shown.
                        m_Dialog.dismiss();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Errors end the screen after the dialog closes and the exception is
                        // logged.
                        showResultInfo("下载出错！");
                        m_Dialog.dismiss();
                        Log.e("error", "error" + e.toString());
                        finish();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.e("warn", "warn");
                    }
                }).start();
    }

    /**
     * Starts the X5 environment and opens the file through openFileAction only if view
     * initialization reports success; the TbsListener callbacks only log.
     */
    private void initQbX5(final File pptFile) {

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.e("eventlog", "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isInitSuccess) {
                Log.e("eventlog", "onViewInitFinished" + isInitSuccess);
                if (isInitSuccess) {
                    openFileAction(pptFile);
                }

            }
        };
        QbSdk.initX5Environment(this, cb);

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int error) {
                Log.e("eventlog", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int error) {
                Log.e("eventlog", "onInstallFinish");

            }

            @Override
            public void onDownloadProgress(int error) {
                Log.e("eventlog", "onDownloadProgress");
            }
        });
    }

    private void openPPTFile(File pptFile) {
        // Below Android P the file opens in the embedded TBS reader; on P and above it goes to an
        // external viewer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            openFileWidthTbs(pptFile);
        } else {
//其他显示pdf的方式
            openFileWidthThired(pptFile);
        }
    }

    /**
     * Passes the file path and a temp folder to the reader in a Bundle, opens only if preOpen
     * accepts the extension, and keeps the view in tbsReaderView so onDestroy can stop it.
     */
    private void openFileWidthTbs(File pptFile) {
        //TBS显示
        Bundle localBundle = new Bundle();
        String mFilePath = pptFile.toString();
        String mTempPath = Environment.getExternalStorageDirectory() + "/fwd/";
        localBundle.putString("filePath", mFilePath);
        localBundle.putString("tempPath", mTempPath);

        tbsReaderView = new TbsReaderView(this, this);
        // The extension comes from the full local path, e.g. ".../fwd/slides.pptx" gives "pptx".
        boolean preOpenSuccess = tbsReaderView.preOpen(getFileType(mFilePath), false);

        if (preOpenSuccess) {
            Log.e("reader", "start");
            tbsReaderView.openFile(localBundle);
            mFlayout.addView(tbsReaderView);
        } else {
            showResultInfo("打开文件失败！");
            finish();
        }
    }

    /**
     * Hands the file to another app with ACTION_VIEW, granting it read access to the URI.
     */
    private void openFileWidthThired(File pptFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String type = FileUtils.getMimeType(pptFile);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            contentUri = Uri.fromFile(pptFile);
        } else {
            contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pptFile);
        }
        // When the MIME type cannot be found, the intent falls back to "application/pdf".
        intent.setDataAndType(contentUri, TextUtils.isEmpty(type) ? "application/pdf" : type);

        try {
            startActivity(intent);
        } catch (Exception localException) {
            showResultInfo("无法打开文件");
            localException.printStackTrace();
        }
        // The activity finishes whether or not a viewer was found.
        finish();
    }

    /**
     * Like openFileWidthTbs but without a temp path, and the view stays local, so onDestroy does
     * not stop it; a failed preOpen is only logged.
     */
    private void openFileAction(File pptFile) {
        Bundle localBundle = new Bundle();
        String mFilePath = pptFile.toString();
        localBundle.putString("filePath", mFilePath);
        TbsReaderView mTbsReaderView = new TbsReaderView(this, this);
        boolean preOpenSuccess = mTbsReaderView.preOpen(getFileType(mFilePath), false);
        if (preOpenSuccess) {
            mTbsReaderView.openFile(localBundle);
            mFlayout.addView(mTbsReaderView);
        } else {
            Log.e("openfile", "error");
        }
    }


    /**
     * Returns the text after the last dot: "a.b.ppt" gives "ppt", "name." gives "", and null,
     * empty or dotless input gives "".
     */
    private String getFileType(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            Log.e("filetype", "paramString---->null");
            return "";
        }
        Log.e("filetype", "paramString:" + paramString);
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.e("filetype", "i <= -1");
            return "";
        }
        String str = paramString.substring(i + 1);
        Log.e("filetype", "paramString.substring(i + 1)------>" + str);
        return str;
    }

    /**
     * pb_load clicks do nothing; rl_close clicks finish the activity.
     */
    @OnClick({R.id.pb_load, R.id.rl_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.pb_load:
                break;
            case R.id.rl_close:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
        Log.e("tbs", "****************************************************");
        Log.e("tbs", "" + arg0);
        Log.e("tbs", "" + arg1);
        Log.e("tbs", "" + arg2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tbsReaderView != null) {
            tbsReaderView.onStop();
        }
    }
}
