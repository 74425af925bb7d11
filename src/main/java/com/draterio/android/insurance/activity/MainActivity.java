/*
 * Acts as the launch screen: first-time users are sent to GuideActivity, everyone else sees a
 * splash fragment while phone-state and storage permissions are requested. Only after they are
 * granted does init run, and it inflates the main content from a ViewStub in a runnable posted to
 * the main thread. The action bar fields and webViewFragment stay null until that runnable runs,
 * so the click, back-key and setSelectPage handlers rely on it having run. The WebViewFragment
 * calls back through setSelectPage to switch the action bar per tab, and the tab widgets are
 * filled asynchronously through IAppDataControl.
 */
package com.draterio.android.insurance.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.datacontrol.IAppDataControl;
import com.draterio.android.insurance.fragment.SplashFragment;
import com.draterio.android.insurance.fragment.webview.WebViewFragment;
import com.draterio.android.insurance.util.AndroidBug5497Workaround;
import com.draterio.android.insurance.util.AppUpdateManager;
import com.draterio.android.insurance.util.StringUtils;
import com.minofen.appbasemodule.appcore.AppConfig;
import com.minofen.appbasemodule.permissions.PermissionListener;
import com.minofen.appbasemodule.ui.ActivityBase;
import com.minofen.appbasemodule.utils.ActivityManager;
import com.minofen.appbasemodule.utils.NumberConverter;
import com.minofen.appbasemodule.utils.Utils;

/**
 * Sets the real layout in onCreate and hosts the splash fragment in it; once all permissions are granted it
 * inflates the main content later, and forwards action bar clicks to the page's JavaScript.
 */
public class MainActivity extends ActivityBase implements View.OnClickListener, WebViewFragment.CallBackListener {
    /**
     * Tab titles compared against the tab string in setSelectPage: the first shows the message
     * badge area, the fourth shows the total-money area.
     */
    private static final String PAGE_ONE = "多荟保";  //首页
    private static final String PAGE_FOUR = "我的";  //个人中心
    View splashLayout;
    public View homeActionbar;

    private TextView homeLeftTxt;
    private LinearLayout llTotalMoney;
    private TextView homeTitletxt;
    public RelativeLayout home_rl_msg;
    private TextView homeTxtMsgNum;

    private SplashFragment splashFragment;
    private WebViewFragment webViewFragment;

    private ActivityBase activityBase;
    private View mDecorView;

    /**
     * Assigned in init only after permissions are granted; the setSelectPage helpers read it.
     */
    IAppDataControl appDataControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首次启动先显示引导页; GuideActivity stores the flag and comes back here
        if (!AppConfig.instance.getBoolean(GuideActivity.CACHE_KEY, false)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        AndroidBug5497Workaround.assistActivity(this);
        mDecorView = getWindow().getDecorView();
        activityBase = this;
        setStatusBarColor();

        // 闪屏 (its container R.id.splashLayout comes with activity_main2)
        setContentView(R.layout.activity_main2);
        // commitAllowingStateLoss lets the transaction go through without throwing even if the
        // activity state was already saved.
        splashFragment = new SplashFragment();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.splashLayout, splashFragment);
        transaction.commitAllowingStateLoss();

        // Called after setContentView so the splash is already on screen while the permission
        // prompt is showing.
        grant();
    }

    //请求权限
    public void grant() {
        // On grant, app data is initialised before init, which needs AppManager's data control; on
        // denial the activity finishes and the launch ends.
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionListener() {
                    @Override
                    public void permissionGranted() {
                        AppBaseApplication.initAppData(getBaseContext());
                        init();
                    }

                    @Override
                    public void permissionDenied() {
                        finish();
                    }
                });
    }

    public void init() {
        // Resize makes the window shrink for the soft keyboard; the hidden state keeps the
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        appDataControl = AppManager.getAppDataControl();

        // Hides the base class action bar; this screen uses its own homeActionbar from the
        // inflated content instead.
        showActionBar(false);

        // 延迟加载主界面
        initMain();

        //处理External流程
        if (getIntent() != null
                && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String url = getIntent().getData().getQueryParameter("url");
            if (!Utils.isEmpty(url) && StringUtils.isUrlPrefix(url)) {
                Intent goUrl = new Intent("com.draterio.android.insurance.webview");
                goUrl.putExtra("url", url);
                goUrl.setPackage(activityBase.getPackageName());
                startActivity(goUrl);
            }
            ActivityManager.getAppManager().finishActivity(SchemeUrlActivity.class);
        }
        // Message path: a "msgUrl" extra is opened the same way; one intent can trigger both this
        // and the deep-link launch.
        String msgUrl = getIntent().getStringExtra("msgUrl");

        if (!Utils.isEmpty(msgUrl) && StringUtils.isUrlPrefix(msgUrl)) {
            Intent goUrl = new Intent("com.draterio.android.insurance.webview");
            goUrl.putExtra("url", msgUrl);
            goUrl.setPackage(activityBase.getPackageName());
            startActivity(goUrl);
        }

        //升级
        new AppUpdateManager(this).checkUpdate();
    }

    /**
     * 延迟加载主界面
     */
    private void initMain() {
        // post queues the inflation on the main thread after the current work, so the splash can
        // be drawn first. inflate replaces the stub in the view tree, so this runnable may only
        // run once.
        final ViewStub mainLayout = findViewById(R.id.content_viewstub);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                View view = mainLayout.inflate();
                initView(view);
                initEvent();
            }
        });
    }

    private void initView(View contentView) {
        homeActionbar = contentView.findViewById(R.id.home_actionbar);
        homeTitletxt    = homeActionbar.findViewById(R.id.home_title_txt);
        homeTxtMsgNum  = homeActionbar.findViewById(R.id.home_txt_msgNum);
        homeLeftTxt     = homeActionbar.findViewById(R.id.home_left_txt);
        llTotalMoney = homeActionbar.findViewById(R.id.ll_totalMoney);
        home_rl_msg  = homeActionbar.findViewById(R.id.rl_msg);

        // Visible by default; setSelectPage later decides per tab.
        home_rl_msg.setVisibility(View.VISIBLE);
        splashLayout    = findViewById(R.id.splashLayout);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        webViewFragment = new WebViewFragment();
        // The fragment's container main_layoutContent exists only in the inflated stub layout, so
        // this must follow inflate.
        transaction.add(R.id.main_layoutContent, webViewFragment);
        transaction.commitAllowingStateLoss();
    }

    private void initEvent() {
        home_rl_msg.setOnClickListener(this);
        llTotalMoney.setOnClickListener(this);
    }

    /**
     * Each click only names a JavaScript function for the fragment to run; the page decides what
     * happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_msg:
                webViewFragment.invokeJsMethod("onMsgClick");
                break;
            case R.id.ll_totalMoney:
                webViewFragment.invokeJsMethod("onFortuneClick");
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the quit toast; starting at 0 makes the first press
     * always show the toast.
     */
    long backPressTime = 0;

    private void realExit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back key-down is consumed (returns true), so leaving happens only through
        // realExit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            //webview返回上一页面
            if (!isCanGoback(keyCode, event)) {
                long currentTime = System.currentTimeMillis();
                // Example: a press at t=10000 shows the toast and stores 10000; a press at 11500
                // (difference 1500 ≤ 2000) exits; a press at 13000 instead (3000) shows the toast
                // again and resets the time.
                if ((currentTime - backPressTime) > 2000) {
                    Toast.makeText(this, R.string.onkeydown_quit, Toast.LENGTH_SHORT).show();
                    backPressTime = currentTime;
                } else {
                    realExit();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * True means the web view handled the key itself, such as going back a page. A null fragment
     * (content not inflated yet) counts as not handled.
     */
    private boolean isCanGoback(int keyCode, KeyEvent event) {
        // 返回上一页面
        if (webViewFragment == null) {
            return false;
        } else {
            return webViewFragment.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setSelectPage(String tab, boolean show) {
        if (show) {
            homeActionbar.setVisibility(View.GONE);
            return;
        }
        appDataControl.getUserProfile().getUserType();
        homeActionbar.setVisibility(View.VISIBLE);

        llTotalMoney.setVisibility(View.GONE);
        home_rl_msg.setVisibility(View.GONE);
        homeTitletxt.setText(tab);

        // Any other tab title gets just the title text, with no extra widgets.
        switch (tab) {
            case PAGE_ONE:
                home_rl_msg.setVisibility(View.VISIBLE);
                setMsgNum();
                break;
            case PAGE_FOUR:
                setTotalMoney();
                break;
            default:
                break;
        }
    }

    private void setTotalMoney() {
        appDataControl.getTotalMoney(new IAppDataControl.DataControlCallback() {

            @Override
            public void dataControlCallback(int errNo, String errInfo, Object returnObj,
                                            Object exObject) {
                // The callback treats returnObj as a String. A non-zero errNo or a null result
                // falls back to "0", and the money area is shown either way.
                String TotalMoney = (String) returnObj;
                if (errNo != 0 || TotalMoney == null) {
                    TotalMoney = "0";
                }
                llTotalMoney.setVisibility(View.VISIBLE);
                homeLeftTxt.setText(TotalMoney);

            }
        });
    }

    private void setMsgNum() {
        appDataControl.getUnreadMsgNum(new IAppDataControl.DataControlCallback() {

            @Override
            public void dataControlCallback(int errNo, String errInfo, Object returnObj, Object exObject) {
                String MsgNum = (String) returnObj;
                // Visibility depends only on the converted count: a positive count shows the badge
                // with the text from formatMsgNum, and anything else hides it.
                int iMsgNum = NumberConverter.toInteger(MsgNum);

                String newMsg = StringUtils.formatMsgNum(iMsgNum);
                if (iMsgNum > 0) {
                    homeTxtMsgNum.setVisibility(View.VISIBLE);
                    homeTxtMsgNum.setText(newMsg);
                } else {
                    homeTxtMsgNum.setVisibility(View.GONE);
                }
            }
        });
    }

}
