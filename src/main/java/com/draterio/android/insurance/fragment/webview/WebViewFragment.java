/*
 * Hosts a web page inside a fragment and serves as the native side of its JavaScript bridge.
 * onViewCreated loads a URL from the host activity's intent, or the home URL inside MainActivity,
 * and then registers webviewJsInvoke. The bridge callbacks start native screens for image picking,
 * login, payment, sharing, file viewing and new web pages. Results come back through
 * onActivityResult or callback managers and are passed to the page through ZAWebView invoke
 * methods. Each result uses the state that started its flow, held in callback, loginCallback and
 * invokeCallback. The hardware back key and the action-bar back button both go through
 * processBackEvent, which steps back through web history before the activity is closed.
 */
package com.draterio.android.insurance.fragment.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.LoginActivity;
import com.draterio.android.insurance.activity.MainActivity;
import com.draterio.android.insurance.activity.OnAttachmentOpenedActions;
import com.draterio.android.insurance.activity.PPTActivity;
import com.draterio.android.insurance.alipay.PayActivity;
import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.jsonbean.UserProfile;
import com.draterio.android.insurance.jsonbean.WxPayInfo;
import com.draterio.android.insurance.util.ImageUtil;
import com.draterio.android.insurance.util.ShareCallbackManager;
import com.draterio.android.insurance.util.StringUtils;
import com.draterio.android.insurance.util.WXShareUtil;
import com.draterio.android.insurance.util.WxCallbackManager;
import com.draterio.android.insurance.webview.ZAWebView;
import com.draterio.android.insurance.widget.dialog.WXShareDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.za.zastatistics.ZAStatisticsManager;
import com.minofen.appbasemodule.download.DownloadManager;
import com.minofen.appbasemodule.permissions.PermissionListener;
import com.minofen.appbasemodule.securety.PackageUtil;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.FragmentBase;
import com.minofen.appbasemodule.utils.GsonUtil;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.webview.LocalShareData;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class WebViewFragment extends FragmentBase {
    public static final String TAG = "webview";
    protected ZAWebView webview;

    private View view;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * JavaScript callback receives the returned data.
     */
    private static final int RESULT_SELECT_IMAGE = 100;
    private static final int RESULT_LOGIN = 101;
    private static final int RESULT_ALIPAY = 102;

    /**
     * Both panel indices are 0 because each panel adapter gets exactly one item from addPanelItem,
     * so that item sits at position 0 in the left and right panels alike.
     */
    private static final int PANEL_BACK = 0;
    private static final int PANEL_RIGHT_ITEM = 0;
    /**
     * Name of the page function that receives a picked image as base64. It is set by
     * takeUserImage, userCamera or userPhotos before the picker starts and read back in
     * onActivityResult; the value "headCb" also turns on cropping.
     */
    private String callback;
    public Context mContext;
    ImageUtil imageUtil;
    /**
     * Value of the launching intent's "url" extra; onBackPressed compares it with the register
     * URL.
     */
    String targetUrl;

    /**
     * left_panel is kept so setRightPanelItem can reinstall it next to the new right panel,
     * because setActionBarPanel replaces both sides at once.
     */
    ActionBarPanel.BasePanelAdapter left_panel;
    ActionBarPanel.BasePanelAdapter right_panel;

    /**
     * Sequence value passed to every JPush alias and tag call here, both when setting and when
     * clearing.
     */
    private static final int CODE_SET_TAGS_OR_TAG = 1000;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.webview_root_layout);
        // Only a MainActivity host is cast to CallBackListener; under any other host
        // callBackListener stays null and appSetH5Header skips setSelectPage.
        if (getActivity() instanceof MainActivity) {
            callBackListener = (WebViewFragment.CallBackListener) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        mContext = view.getContext();
        webview = view.findViewById(R.id.webview);
        // Cache and history are cleared before the first load, so the first page loaded sits at
        // back-forward index 0 and processBackEvent treats it as having nothing behind it.
        webview.clearCache(true);
        webview.clearHistory();
        webview.requestFocus(View.FOCUS_DOWN);

        Bundle bundle = getArguments();
        // Without arguments the web view keeps its own default for showing progress.
        if (bundle != null) {
            boolean showProgress = bundle.getBoolean("showProgress");
            webview.showProgress = showProgress;
        }

        Intent intent = getActivity().getIntent();
        targetUrl = intent.getStringExtra("url");
        intent.getStringExtra("error");

        // URL precedence: the intent's "url" extra wins; otherwise only a MainActivity host loads
        // the home URL, and any other host without the extra loads nothing.
        if (!Utils.isEmpty(targetUrl)) {
            webview.loadUrl(targetUrl);
        } else if (getActivity() instanceof MainActivity) {
            webview.loadUrl(AppConstant.getHomeUrl());
        }
        webview.setJsCallback(webviewJsInvoke);
        // Every download the page starts is handed to showPPT with an empty title, so it opens in
        // PPTActivity instead of being saved.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showPPT(url, "");
            }
        });
        // imageUtil must be set before a RESULT_SELECT_IMAGE result arrives, since
        // onActivityResult uses it to encode the picked file.
        imageUtil = ImageUtil.instance();
    }

    /**
     * Starts PPTActivity, limited to this app's package, with the content URL and title. It is
     * used both for downloads, with an empty title, and for openPDFWithUrl.
     */
    public void showPPT(String ppt_content_str, String ppt_title) {
        Intent intent = new Intent(getActivity(), PPTActivity.class);
        intent.putExtra("ppt_content_str", ppt_content_str);
        intent.putExtra("ppt_title", ppt_title);
        intent.setPackage(activityBase.getPackageName());
        startActivity(intent);
    }

    /**
     * Shows progress, downloads url, and on success opens the local file through readFile. A
     * failed download shows a toast and closes the host activity, while an exception raised while
     * opening the file only shows a toast.
     */
    public void downloadFile(final String type, String url) {
        showProgress(true);
        DownloadManager.getInstance(getActivity()).startDownload(url, 0, new DownloadManager.DataDownLoadListener() {
            @Override
            public void notifyProgress(int progress) {
            }

            @Override
            public void onDownloadCompleted(String downloadedUrl, boolean successful, String localPath, Object cookie) {
                showProgress(false);
                if (successful) {
                    try {
                        File file = new File(localPath);
                        // If the file is missing after a reported success, nothing is opened and
                        // no message is shown; progress has already been hidden.
                        if (file.exists()) {
                            readFile(type, file);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "无法打开文件", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Builds a view intent for the file and its type, and starts it only when
     * queryIntentActivities finds at least one handler. With no handler a toast is shown, so
     * startActivity is never reached for an intent nothing can resolve.
     */
    public void readFile(String type, File tmpFile) {
        Intent intent = OnAttachmentOpenedActions.getAttachmentIntent(tmpFile, type);
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        intent.setPackage(activityBase.getPackageName());
        if (list != null && list.size() > 0) {
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "您当前设备无可读取文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void invokeJsMethod(String method) {
        webview.invokeJsMethod(method);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a BACK key-down is consumed, and only when processBackEvent actually navigated; any
        // other case falls through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean result = processBackEvent();
            if (result)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A current index above 0 means an earlier entry exists. Example: after loading A and then B
     * the index is 1, so cookies are synced for B's original URL and the view goes back to A,
     * returning true. At index 0 it returns false, and the caller decides whether to close the
     * activity.
     */
    private boolean processBackEvent() {
        if (webview != null) {
            // copyBackForwardList returns a fresh snapshot on each call, so the null checks below
            // look at the current item and its original URL before either is used.
            int size = webview.copyBackForwardList().getCurrentIndex();
            if (size > 0) {
                if (webview.copyBackForwardList() != null
                        && webview.copyBackForwardList().getCurrentItem() != null
                        && webview.copyBackForwardList().getCurrentItem().getOriginalUrl() != null) {
                    String url = webview.copyBackForwardList().getCurrentItem().getOriginalUrl();
                    webview.synCookies(getActivity(), url);
                    webview.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a left panel with a single icon item and installs it with no right panel. Its click
     * handler first tries web back, and closes the activity only when there is no history and the
     * host is not MainActivity, so the main screen is never closed from this button.
     */
    public void setLeftActionBarPanel(int resId) {
        if (getActivity() == null) {
            return;
        }

        left_panel = new ActionBarPanel.BasePanelAdapter(getActivity(), ActionBarPanel.PanelType.LEFT);

        Drawable icon = ContextCompat.getDrawable(getActivity(), resId);
        left_panel.addPanelItem(icon, null);
        left_panel.showItem(PANEL_BACK, true);


        setActionBarPanel(left_panel, null, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.BasePanelAdapter adapter, View view, int item) {
                if (type == ActionBarPanel.PanelType.LEFT && item == PANEL_BACK) {
                    boolean process = processBackEvent();
                    if (!process &&!(getActivity() instanceof MainActivity)) {
                        finish();
                    }
                }
            }
        });

        // Cleared because setActionBarPanel was just given null for the right side, which keeps
        // this field matching what the bar shows.
        right_panel = null;
    }

    private void finish() {
        getActivity().finish();
    }

    /**
     * Picks an icon only for the two known image names; any other name leaves the icon null and
     * shows only item.text. Tapping the right item calls the page function named by item.cbname.
     * The left panel's back handling is repeated here because this single listener replaces the
     * previous one.
     */
    private void setRightPanelItem(final ZAWebView.MenuItemData item) {
        if (getActivity() == null) {
            return;
        }

        right_panel = new ActionBarPanel.BasePanelAdapter(getActivity(), ActionBarPanel.PanelType.RIGHT);
        Drawable icon = null;
        if ("eye_open.png".equals(item.image)) {
            icon = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_login_pwd_eye_open);
        } else if ("eye_close.png".equals(item.image)) {
            icon = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_login_pwd_eye_close);
        }
        right_panel.addPanelItem(icon, item.text);
        right_panel.showItem(PANEL_RIGHT_ITEM, true);

        setActionBarPanel(left_panel, right_panel, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.BasePanelAdapter adapter, View view, int position) {
                if (type == ActionBarPanel.PanelType.RIGHT) {
                    if (position == PANEL_RIGHT_ITEM) {
                        webview.invokeJsMethod(item.cbname);
                    }

                } else if (type == ActionBarPanel.PanelType.LEFT && position == PANEL_BACK) {
                    boolean process = processBackEvent();
                    if (!process && !(getActivity() instanceof MainActivity)) {
                        finish();
                    }
                }

            }
        });
    }


    /**
     * Any result other than RESULT_OK, including a cancel, returns before the switch, so the
     * pending page callback for that flow is not invoked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RESULT_SELECT_IMAGE:
                if (data != null) {
                    // The picker returns a file path in the "file" extra, which is encoded to
                    // base64 and sent to the function named by callback; an empty encoding shows a
                    // message instead.
                    String tempFile = data.getStringExtra("file");
                    String base64String = imageUtil.bitmapToString(tempFile);
                    if (Utils.isEmpty(base64String)) {
                        showResultInfo("文件不存在");
                        return;
                    }
                    webview.invokeJsMethod(callback, base64String);
                }
                break;
            // After login returns OK, the login name is recorded for statistics and cookies are
            // synced for the current page. If the user is still not logged in, the callback's
            // route is blanked; otherwise JPush alias and tag are set. The token is copied in both
            // cases before the page is notified.
            case RESULT_LOGIN:
                ZAStatisticsManager.getInstance().login(AppManager.getAppDataControl().getUserProfile().getLoginName());
                webview.synCookies(getActivity(), webview.getUrl());
                if (loginCallback != null) {
                    if (!AppManager.getAppDataControl().isUserLogined()) {
                        loginCallback.route = "";
                    } else {
                        //设置Jpush Tag on login success
                        setJpushAliasAndTag();
                    }
                    loginCallback.token = AppManager.getAppDataControl().getUserProfile().getToken();
                }
                webview.invokeJsByLogin(loginCallback);

                break;
            case RESULT_ALIPAY:
                // The payment screen's "errorcode" extra becomes the callback's errCode; with no
                // data the earlier errCode is sent unchanged.
                if (invokeCallback != null && data != null) {
                    String errcode = data.getStringExtra("errorcode");
                    invokeCallback.errCode = errcode;

                }
                webview.invokeJsByPay(invokeCallback);
                break;
        }
    }

    /**
     * 设置Jpush的Tag与Alias
     */
    public void setJpushAliasAndTag() {
        // The alias and a single tag come from the current profile. JPushInterface.filterValidTags
        // keeps only the tags JPush accepts before setTags is called.
        UserProfile userProfile = AppManager.getAppDataControl().getUserProfile();
        JPushInterface.setAlias(mContext, CODE_SET_TAGS_OR_TAG, userProfile.getAlias());
        Set<String> tags = new HashSet<String>();
        tags.add(userProfile.getTag());
        Set<String> validTags = JPushInterface.filterValidTags(tags);
        JPushInterface.setTags(mContext, CODE_SET_TAGS_OR_TAG, validTags);
    }

    /**
     * 清除Jpush的Tag与alias
     */
    private void clearJpushAliasAndTag() {
        // Removes tags, alias and displayed notifications. It runs on logout and before login, so
        // the device does not keep the previous account's push identity while signed out.
        JPushInterface.cleanTags(getActivity(), CODE_SET_TAGS_OR_TAG);
        JPushInterface.deleteAlias(getActivity(), CODE_SET_TAGS_OR_TAG);
        JPushInterface.clearAllNotifications(getActivity());
    }

    /**
     * Registers the listener before the share dialog opens. The share result message is forwarded
     * to the page function named shareData.cbname; without a cbname the result is only logged.
     */
    private void setShareCallback(final LocalShareData shareData) {
        ShareCallbackManager.setShareCallBack(new ShareCallbackManager.ShareCallback() {
            @Override
            public void onShareResult(int resultCode, String resultMsg) {
                ZALog.i(TAG, "onShareResult\tresultCode:" + resultCode + "\tresultMsg:" + resultMsg);
                if (shareData != null && !TextUtils.isEmpty(shareData.cbname)) {
                    invokeJavaScriptMethod(shareData.cbname, resultMsg);
                }
            }
        });
    }

    /**
     * Registered before wxPay sends the request. The WeChat result code is turned into a string
     * errCode and reported to the page through invokeJsByPay.
     */
    private void setPayCallback() {
        WxCallbackManager.setWxPayCallBack(new WxCallbackManager.WXCallback() {
            @Override
            public void onWXResult(int resultCode, String resultMsg) {
                if (invokeCallback != null) {
                    invokeCallback.errCode = String.valueOf(resultCode);
                    webview.invokeJsByPay(invokeCallback);
                }

            }
        });
    }

    public void invokeJavaScriptMethod(String methodName, String data) {
        // The null check lets this run before onViewCreated has set webview, in which case the
        // call is dropped.
        if (webview != null) {
            webview.invokeJsMethod(methodName, data);
        }
    }

    /**
     * Bridge implementation that ZAWebView calls when the page asks for a native action; most
     * methods either act at once or start a flow whose result returns later.
     */
    ZAWebView.webViewJavaScriptCallback webviewJsInvoke = new ZAWebView.webViewJavaScriptCallback() {

        @Override
        public void appLocalShare(LocalShareData shareData) {
            setShareCallback(shareData);
            new WXShareDialog(getActivity(), shareData).show();
        }

        @Override
        public void showAppLocalProgress(final boolean visible) {
            showProgress(visible);
        }

        @Override
        public void takeUserImage(String callbackName) {
            // The callback name is stored before the permission check, so it is overwritten even
            // when permission is denied. userCamera asks for the same permissions, and userPhotos
            // asks only for storage.
            callback = callbackName;
            checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionListener() {
                        @Override
                        public void permissionGranted() {
                            openImageSelectActivity("com.draterio.android.insurance.imageselect.all");
                        }

                        @Override
                        public void permissionDenied() {
                            showResultInfo(R.string.getPermission_fail);
                        }
                    });

        }

        @Override
        public void userCamera(String callbackName) {
            callback = callbackName;
            checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionListener() {
                        @Override
                        public void permissionGranted() {
                            openImageSelectActivity("com.draterio.android.insurance.imageselect.capture");
                        }

                        @Override
                        public void permissionDenied() {
                            showResultInfo(R.string.getPermission_fail);
                        }
                    });
        }

        @Override
        public void userPhotos(String callbackName) {
            callback = callbackName;
            checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionListener() {
                        @Override
                        public void permissionGranted() {
                            openImageSelectActivity("com.draterio.android.insurance.imageselect.gallery");
                        }

                        @Override
                        public void permissionDenied() {
                            showResultInfo(R.string.getPermission_fail);
                        }
                    });
        }

        @Override
        public void downloadImgTolocal(final String imgUrl) {
            checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionListener() {
                        @Override
                        public void permissionGranted() {
                            showProgress(true);
                            if (!StringUtils.isUrlPrefix(imgUrl)) {
                                File file = ImageUtil.saveFileForBase64(imgUrl);
                                if (file != null) {
                                    // 下载成功
                                    updateGallery(file);
                                } else {
                                    showProgress(false);
                                    showResultInfo("保存失败");
                                }
                                return;
                            }
                            DownloadManager.getInstance(mContext).startDownload(imgUrl, 0, new DownloadManager.DataDownLoadListener() {
                                @Override
                                public void notifyProgress(int progress) {
                                }

                                @Override
                                public void onDownloadCompleted(final String url, final boolean successful, final String localPath, final Object data) {
                                    // A detached fragment has no activity, so the result is
                                    // dropped; otherwise the work moves to the UI thread before it
                                    // touches views.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (successful) {
                                                // 下载成功
                                                updateGallery(new File(localPath));
                                            } else {
                                                showProgress(false);
                                                showResultInfo("保存失败");
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void permissionDenied() {
                            showResultInfo(R.string.getPermission_fail);
                        }
                    });
        }

        @Override
        public void openPDFWithUrl(String pptTitle, String pptUrl) {
            showPPT(pptUrl, pptTitle);
        }

        @Override
        public void openWebView(String title, String urlStr) {
            Intent intent = new Intent("com.draterio.android.insurance.webview");
            intent.putExtra("url", urlStr);
            intent.putExtra("title", title);
            intent.setPackage(activityBase.getPackageName());
            startActivity(intent);
        }

        // 将图片写入系统相册并通知媒体库扫描
        private void updateGallery(File file) {
            // A failing insertImage is only printed; the scan broadcast and the success message
            // still follow.
            try {
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            showProgress(false);
            showResultInfo("已保存到手机相册");
        }

        @Override
        public void appSetH5Header(String title, String type, boolean isBackBtnShow) {
            if (getActivity() == null) {
                return;
            }
            if ("index".equals(type)) {
                webview.clearHistory();
            }

            if (callBackListener != null) {
                callBackListener.setSelectPage(title, isBackBtnShow);
            }
            webview.showProgress = isBackBtnShow;
            showActionBar(isBackBtnShow);
            if (!isBackBtnShow) {
                return;
            }

            setActionBarTitle(title);
            setLeftWebViewMenu(null);
        }

        @Override
        public void appLogout() {
            clearJpushAliasAndTag();
            AppManager.getAppDataControl().logout();
            removeCookie(getActivity());
            ZAStatisticsManager.getInstance().logout();
        }

        @Override
        public void setRightWebViewMenu(final ZAWebView.MenuItemData item) {
            setRightPanelItem(item);
        }

        @Override
        public void setLeftWebViewMenu(final ZAWebView.MenuItemData item) {
            // The left panel is hidden only when an item is given with show set to false; a null
            // item or show set to true installs the back icon.
            if ((item != null) && item.show == false) {
                left_panel = null;
                setActionBarPanel(left_panel, null, null);
            } else {
                setLeftActionBarPanel(R.mipmap.icon_back);
            }
        }

        @Override
        public void appLogin(final ZAWebView.LoginToJsResult callback) {
            clearJpushAliasAndTag();
            AppManager.getAppDataControl().logout();
            removeCookie(getActivity());
            loginCallback = callback;
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setPackage(activityBase.getPackageName());
            startActivityForResult(intent, RESULT_LOGIN);
        }

        private void removeCookie(Context context) {
            // CookieSyncManager.createInstance must run before getInstance; the final sync writes
            // the cookie removal to storage.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void closeWebview(String param) {
            if (param != null && !"".equals(param)) {
                webview.invokeJsByClose(param);
            }
            finish();
        }

        /**
         * 将登录名和密码作为结果返回并关闭当前页面
         */
        @Override
        public void login(String loginName, String loginPass, ZAWebView.LoginToJsResult loginToJsResult) {
            Intent intent = new Intent();
            intent.putExtra("loginname", loginName);
            intent.putExtra("password", loginPass);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

        @Override
        public void getMoblieBaseInfo(ZAWebView.GetMobileBaseInfo getMobileBaseInfo_obj) {
            String mIP = PackageUtil.getSpbillCreateIp();      //获取IP地址
            String mDeviceID = PackageUtil.getDeviceID();      //获取设备ID
            getMobileBaseInfo_obj.device_info = mDeviceID;
            getMobileBaseInfo_obj.spbill_create_ip = mIP;
            webview.GetJsMobileBaseInfo(getMobileBaseInfo_obj);
        }

        @Override
        public void invokePay(String payInfo, ZAWebView.invokePayResult invoke, final String payType) {
            // The callback is stored first so the result paths (the WeChat listener, RESULT_ALIPAY
            // and resultError) can report to it. A payType other than "w" or "a" stores it and
            // does nothing else.
            invokeCallback = invoke;
            if (payType.equals("w")) {
                setPayCallback();
                wxPay(invoke, payInfo);
            } else if (payType.equals("a")) {
                try {
                    JSONObject object = new JSONObject(payInfo);
                    // A missing "orderInfo" key or a value that is not a string throws, and the
                    // catch below reports it through resultError, just like a null or empty
                    // string.
                    String jsonString = (String) object.get("orderInfo");
                    if (jsonString != null) {
                        if (jsonString.equals("")) {
                            resultError();
                        } else {
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            intent.putExtra("jsonString", jsonString);
                            intent.setPackage(activityBase.getPackageName());
                            startActivityForResult(intent, RESULT_ALIPAY);
                        }
                    } else {
                        resultError();
                    }

                } catch (Exception e) {
                    resultError();
                }
            }
        }
    };

    WebViewFragment.CallBackListener callBackListener;
    ZAWebView.LoginToJsResult loginCallback;
    ZAWebView.invokePayResult invokeCallback;

    /**
     * Reports errCode "-1" to the page; without a stored callback nothing is sent.
     */
    public void resultError() {
        if (invokeCallback != null) {
            invokeCallback.errCode = "-1";
            webview.invokeJsByPay(invokeCallback);
        }

    }

    public void wxPay(ZAWebView.invokePayResult invoke, String jsonString) {
        // Copies the Gson-parsed fields into a PayReq. checkArgs rejects an incomplete request and
        // reports "-1"; otherwise the request is sent and the outcome arrives through the listener
        // from setPayCallback.
        WxPayInfo info = GsonUtil.gson.fromJson(jsonString, WxPayInfo.class);
        PayReq request = new PayReq();
        request.appId = info.appId;
        request.partnerId = info.partnerId;
        request.prepayId = info.prepayId;
        request.packageValue = info.packageValue;
        request.nonceStr = info.nonceStr;
        request.timeStamp = info.timeStamp;
        request.sign = info.sign;

        if (request.checkArgs()) {
            WXShareUtil.getInstance(mContext).wxPay(request);
        } else {
            resultError();
        }
    }

    /**
     * Implemented by MainActivity, which onCreate casts, to receive the page's header title and
     * back-button state.
     */
    public interface CallBackListener {
        void setSelectPage(String title, boolean isBackBtnShow);
    }

    private void openImageSelectActivity(String action) {
        Intent intent = new Intent(action);
        // Cropping is requested only when the stored callback is "headCb"; the chosen action picks
        // the all, capture or gallery mode of the image selector.
        if ("headCb".equals(callback)) {
            intent.putExtra("crop", true);
        } else {
            intent.putExtra("crop", false);
        }

        intent.setPackage(activityBase.getPackageName());
        startActivityForResult(intent, RESULT_SELECT_IMAGE);
    }

    @Override
    protected void onBackPressed() {
        // Base handling runs first; a page opened with the register URL also finishes its host
        // activity.
        super.onBackPressed();
        if (targetUrl != null && targetUrl.equals(AppConstant.getRegisterUrl())) {
            getActivity().finish();
        }
    }

}
