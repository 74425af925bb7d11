/*
 * Shows a PDF that it first downloads from the URL in the "path" extra, with the "title" extra as
 * the action bar title. onCreate restores the saved page number and builds a back-button panel,
 * then initData starts the download behind a progress dialog. The completion callback loads the
 * file into PDFView at pageNum. onPageChanged keeps pageNum and the page label in step, and
 * onSaveInstanceState stores pageNum so a recreated activity reopens on the same page.
 */
package com.draterio.android.insurance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draterio.android.insurance.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.minofen.appbasemodule.download.DownloadManager;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;
import com.minofen.appbasemodule.utils.Utils;

import java.io.File;

public class PDFActivity extends ActivityBase implements OnPageChangeListener {

    private String downUrl;
    private PDFView pdfView;
    private TextView tvPage;
    /**
     * Index of the back item; it is the first and only item added to the left panel, so it is 0.
     */
    static final int PANEL_BACK = 0;
    ActionBarPanel.BasePanelAdapter left_panel;
    /**
     * Page to open the document at: 0 on a fresh start, updated by onPageChanged, then saved and
     * restored across recreation.
     */
    int pageNum = 0;
    Activity mActivity;
    final static String KEY_PAGENUM = "key_page_num";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setStatusBarColor();
        mActivity = this;
        showActionBar(true);
        // 获取Title
        setActionBarTitle(getResources().getString(R.string.app_name));
        setActionBarPanel();
        // 初始化PDF控件
        pdfView = findViewById(R.id.pdfView);
        // 页码显示
        tvPage = findViewById(R.id.tv_page);
        // Restored before initData so the later defaultPage(pageNum) call uses the saved page.
        if (savedInstanceState != null) {
            pageNum = savedInstanceState.getInt(KEY_PAGENUM, 0);
        }
        try {
            downUrl = getIntent().getStringExtra("path");
            String fileName = getIntent().getStringExtra("title");
            // With an empty title the app name set earlier stays as the action bar title.
            if (!Utils.isEmpty(fileName)) {
                setActionBarTitle(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 向PDF控件中填充数据
        initData();
    }

    public void setActionBarPanel() {
        left_panel = new ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable dr = ContextCompat.getDrawable(mActivity, R.mipmap.icon_login_back);
        left_panel.addPanelItem(dr, null);
        left_panel.showItem(PANEL_BACK, true);

        setActionBarPanel(left_panel, null, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.BasePanelAdapter adapter, View view, int index) {
                // Only the left-panel back item closes the screen; other clicks are ignored.
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    if (index == PANEL_BACK) {
                        mActivity.finish();
                    }
                }
            }
        });
    }

    private void initData() {
        // The progress dialog stays up until the download callback closes it, on success or
        // failure.
        showProgressDialog(true);
        DownloadManager.getInstance(mActivity).startDownload(downUrl, 0L, new DownloadManager.DataDownLoadListener() {
            @Override
            public void onDownloadCompleted(String url, boolean result, String filePath, Object extender) {
                // 关闭进度框
                showProgressDialog(false);
                // 文件下载成功
                if (result) {
                    // If the download reports success but the file is missing, nothing is loaded
                    // and the screen stays open. An exception while loading shows a toast and
                    // closes the screen.
                    try {
                        // 获取保存的文件
                        File saveFile = new File(filePath);
                        // 判断是否存在
                        if (saveFile.exists()) {
                            // 加载文件
                            pdfView.fromFile(new File(filePath))
                                    // 默认页码
                                    .defaultPage(pageNum)
                                    // 滚动方向
                                    .swipeVertical(false)
                                    // 遮罩
                                    .mask(0, 0)
                                    // 当前页码
                                    .onPageChange(PDFActivity.this)
                                    // 加载
                                    .load();
                        }
                    } catch (Exception e) {
                        Toast.makeText(PDFActivity.this, "打开文件失败！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // 文件下载失败
                    Toast.makeText(PDFActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    // A failed download closes the screen after the toast, so the user never sees
                    // an empty viewer.
                    finish();
                }
            }

            @Override
            public void notifyProgress(int progress) {
            }
        });
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNum = page;
        // The label shows the current page and the total, for example page 3 of 12 as "3/12".
        this.tvPage.setText(page + "/" + pageCount);
    }

    /**
     * The filePath argument becomes the "path" extra, which onCreate passes to the download
     * manager as the URL to fetch.
     */
    public static void show(Context context, String fileName, String filePath){
        Intent intent = new Intent(context, PDFActivity.class);
        intent.putExtra("path", filePath);
        intent.putExtra("title", fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前页码
        outState.putInt(KEY_PAGENUM, pageNum);
    }
}
