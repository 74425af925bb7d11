/*
 * Runs a login screen with two tabs: password login (job number, password, optional image captcha)
 * and SMS-code login (phone, optional image captcha, SMS code). The field type picks the tab.
 * switchView shows that tab's form and restyles the tab headers, and checkLoginTxt enables or
 * disables the login button whenever any field changes. Login, captcha and SMS requests go through
 * IAppDataControl callbacks. Error codes routed through handleLoginResult can store a code in
 * returnCode and reveal a captcha row, after which checkLoginTxt also demands a four-character
 * captcha. A successful login closes with RESULT_OK. Returning from registration with credentials
 * fills them in and logs in.
 */
package com.draterio.android.insurance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draterio.android.insurance.R;
import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.datacontrol.IAppDataControl;
import com.draterio.android.insurance.jsonbean.UserProfile;
import com.draterio.android.insurance.util.StringUtils;
import com.draterio.android.insurance.widget.ClearEditText;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;
import com.minofen.appbasemodule.utils.Utils;

public class LoginActivity extends ActivityBase implements View.OnClickListener, ClearEditText.OnEditTextListener {

    /**
     * Used both as the captcha field's maximum length and as the exact length required once a
     * captcha is demanded.
     */
    public static final int MAXLENGTH_IMGCODE = 4;
    public static final int MAXLENGTH_PHONE = 11;
    /**
     * The trimmed password needs at least this many characters before password login is enabled.
     */
    public static final int MINLENGTH_PASSWORD = 6;
    public static final int MAXLENGTH_PASSWORD = 20;
    private InputMethodManager inputMethodManager;
    /**
     * Request code for the registration webview, matched in onActivityResult.
     */
    public static int REQUEST_REGISTER = 2;
    protected ActivityBase activityBase;
    /**
     * Index of the single back item added to the left action bar panel.
     */
    static final int PANEL_BACK = 0;
    private LinearLayout llImgCode;
    private ClearEditText etjobnumber, etPassWord, etImgCodevalue, et_phone_num, et_img_code, et_ver_code;
    private ImageView ivSeePwd;
    SimpleDraweeView sdvImgCode;
    private TextView tvLogin, tvForgetPwd, tvRegister, tab_password, tab_ver_code, btn_ver_code;
    private LinearLayout ll_login_password, ll_login_verification_code, ll_imgCode_c;
    private SimpleDraweeView sd_img_code;

    private boolean isSeePwd = false;
    Activity mActivity;
    ActionBarPanel.BasePanelAdapter left_panel;

    private int TAB_PASSWORD = 0;
    private int TAB_VER_CODE = 1;
    /**
     * The screen opens on the password tab.
     */
    private int type = TAB_PASSWORD;

    IAppDataControl dataControl;
    /**
     * Last error code given to showImageCaptcha; it stays 0 until then and is only ever
     * overwritten, so a demanded captcha stays required for this activity instance.
     */
    private int returnCode;

    /**
     * Sixty-second countdown ticking each second, where 59000 ms remaining shows "59s" through
     * integer division; the button stays disabled while it runs and becomes tappable again when it
     * finishes.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String str = (millisUntilFinished / 1000) + "s";
            btn_ver_code.setText(str);
            btn_ver_code.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btn_ver_code.setText("获取验证码");
            btn_ver_code.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before initView, which reads the saved profile from it to prefill the job
        // number.
        dataControl = AppManager.getAppDataControl();

        setContentView(R.layout.activity_login);

        setStatusBarColor();

        mActivity = this;

        showActionBar(true);

        setActionBarTitle("登录");

        setActionBarPanel();

        initView();

        initEvent();

        activityBase = this;

        //初始化获取输入法管理器
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        tab_password = findViewById(R.id.tab_password);
        tab_ver_code = findViewById(R.id.tab_ver_code);
        ll_login_password = findViewById(R.id.ll_login_password);
        ll_login_verification_code = findViewById(R.id.ll_login_verification_code);
        et_phone_num = findViewById(R.id.et_phone_num);
        et_img_code = findViewById(R.id.et_img_code);
        et_ver_code = findViewById(R.id.et_ver_code);
        sd_img_code = findViewById(R.id.sd_img_code);
        btn_ver_code = findViewById(R.id.btn_ver_code);
        ll_imgCode_c = findViewById(R.id.ll_imgCode_c);

        etPassWord = findViewById(R.id.etPassWord);
        etjobnumber = findViewById(R.id.etjobnumber);
        etImgCodevalue = findViewById(R.id.et_imgCodevalue);
        llImgCode = findViewById(R.id.ll_imgCode);
        ivSeePwd = findViewById(R.id.iv_seePwd);
        sdvImgCode = findViewById(R.id.sdv_imgCode);
        tvLogin = findViewById(R.id.tv_login);
        tvForgetPwd = findViewById(R.id.tv_forgetPwd);
        tvRegister = findViewById(R.id.tv_register);

        // Length limits are applied before the profile prefill and the first switchView.
        etPassWord.setMaxLength(MAXLENGTH_PASSWORD);
        etImgCodevalue.setMaxLength(MAXLENGTH_IMGCODE);

        // Prefills the last login name when a profile exists; switchView then lays out the
        // starting tab.
        UserProfile profile = dataControl.getUserProfile();
        if (profile != null) {
            etjobnumber.setText(profile.getLoginName());
        }

        //判断Type登录类型
        switchView();

    }

    public void setActionBarPanel() {
        //左侧panel
        left_panel = new ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable left_backdrawable = ContextCompat.getDrawable(mActivity, R.mipmap.icon_login_back);
        left_panel.addPanelItem(left_backdrawable, null);
        left_panel.showItem(PANEL_BACK, true);
        setActionBarPanel(left_panel, null, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.BasePanelAdapter adapter, View view, int position) {
                // Only the back item on the left panel closes the screen, reporting RESULT_OK
                // through close.
                if (panelType == ActionBarPanel.PanelType.LEFT && position == PANEL_BACK) {
                    LoginActivity.this.close();
                }
            }
        });
    }

    private void initEvent() {
        // Every clickable view routes to onClick, and every edit field routes text changes to
        // onTextChanged, which re-runs checkLoginTxt.
        tvLogin.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivSeePwd.setOnClickListener(this);
        sdvImgCode.setOnClickListener(this);
        etPassWord.setOnEditTextListener(this);
        etjobnumber.setOnEditTextListener(this);
        etImgCodevalue.setOnEditTextListener(this);

        tab_password.setOnClickListener(this);
        tab_ver_code.setOnClickListener(this);
        btn_ver_code.setOnClickListener(this);
        et_phone_num.setOnEditTextListener(this);
        et_img_code.setOnEditTextListener(this);
        et_ver_code.setOnEditTextListener(this);
        sd_img_code.setOnClickListener(this);

    }


    //取消倒计时
    public void oncancel(View v) {
        timer.cancel();
    }

    //重新启动倒计时
    public void restart(View v) {
        // Starts the countdown from the full 60 seconds again.
        timer.start();
    }

    /**
     * 执行登录操作
     */
    private void userLogin() {
        final String job = etjobnumber.getText().toString().trim();
        final String pw = etPassWord.getText().toString().trim();
        // The captcha text is sent even when its row is hidden, in which case it is usually empty.
        String imgPwd = etImgCodevalue.getText().toString().trim();

        // The progress dialog is shown before the request and dismissed first thing in the
        // callback, whatever the result.
        showProgressDialog(true);
        dataControl.userLogin(job, pw, imgPwd, new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errorCode, String message, Object dataResult, Object extra) {
                showProgressDialog(false);
                if (errorCode == 0) {
                    close();
                } else {
                    showResultInfo(message);
                }

                // 登录失败，显示验证码
                handleLoginResult(errorCode);

            }
        });
    }

    //手机验证码登录
    private void msgCodeLogin() {
        // Sends the phone text as it stands, which checkLoginTxt may already have rewritten with
        // Utils.formatTel.
        String phone_num = et_phone_num.getText().toString().trim();
        String ver_code = et_ver_code.getText().toString().trim();
        showProgressDialog(true);
        dataControl.codeLogin(phone_num, ver_code, new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errorCode, String message, Object dataResult, Object extra) {
                showProgressDialog(false);
                if (errorCode == 0) {
                    close();
                } else {
                    showResultInfo(message);
                }

                // 登录失败，显示验证码
                handleLoginResult(errorCode);

            }
        });
    }


    private void handleLoginResult(int errorCode) {
        // Codes 1000203, 1000206 and 1000418 reveal the captcha for the current tab, and 1000206
        // also rechecks the login button; 0, 1000403 and any other code change nothing.
        switch (errorCode) {
            case 0:
                break;
            case 1000203:
                showImageCaptcha(errorCode);
                break;
            case 1000206:
                showImageCaptcha(errorCode);
                //检测登录文本框
                checkLoginTxt();
                break;
            case 1000403:
                break;
            case 1000418:
                showImageCaptcha(errorCode);
                break;
        }
    }

    //获取验证码失败取消定时器，
    public void cancelTime() {
        // Cancelling stops onFinish from running, so the label and enabled state are restored here
        // by hand.
        oncancel(btn_ver_code);
        btn_ver_code.setText("获取验证码");
        btn_ver_code.setEnabled(true);
    }

    //切换登录方式TAB
    public void switchView() {
        // Both forms are hidden and both tabs reset to outlined, white-text style; then only the
        // selected tab is filled and its form shown.
        ll_login_password.setVisibility(View.GONE);
        ll_login_verification_code.setVisibility(View.GONE);

        //将两个Tab的背景设置为橙色边框
        tab_password.setBackground(this.getResources().getDrawable(R.drawable.orange_stroke_left_3));
        tab_password.setTextColor(this.getResources().getColor(R.color.white));
        tab_ver_code.setBackground(this.getResources().getDrawable(R.drawable.orange_stroke_right_3));
        tab_ver_code.setTextColor(this.getResources().getColor(R.color.white));

        if (type == TAB_PASSWORD) {
            ll_login_password.setVisibility(View.VISIBLE);
            //标题背景设为橙黄色
            tab_password.setBackground(this.getResources().getDrawable(R.drawable.orange_solid_left_3));
            tab_ver_code.setTextColor(this.getResources().getColor(R.color.common_title_bg_color));

        } else {
            // The SMS tab loads a fresh image captcha every time it is shown.
            setImageCaptcha();
            ll_login_verification_code.setVisibility(View.VISIBLE);
            //标题背景设为橙黄色
            tab_ver_code.setBackground(this.getResources().getDrawable(R.drawable.orange_solid_right_3));
            tab_password.setTextColor(this.getResources().getColor(R.color.common_title_bg_color));
        }
    }


    private void showImageCaptcha(int errorCode) {

        // Recording the code here is what makes checkLoginTxt start requiring the captcha.
        returnCode = errorCode;

        if (type == TAB_PASSWORD) {
            llImgCode.setVisibility(View.VISIBLE);
        } else {
            ll_imgCode_c.setVisibility(View.VISIBLE);
        }
        setImageCaptcha();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_seePwd:
                toggleSeePwd();
                break;
            case R.id.sdv_imgCode:
                setImageCaptcha();
                break;
            case R.id.tv_login:
                // Password login relies on the button's enabled state, but SMS login first checks
                // the phone with StringUtils.isMobileNO.
                if (type == TAB_PASSWORD) {
                    userLogin();
                } else {
                    if (!isMoblie(et_phone_num)) {
                        showResultInfo("手机号不合法");
                        return;
                    }
                    msgCodeLogin();
                }
                break;
            case R.id.tv_forgetPwd:
                // Both links open the webview action restricted to this app's package, passing the
                // page in the url extra.
                Intent forgetIntent = new Intent("com.draterio.android.insurance.webview");
                forgetIntent.setPackage(activityBase.getPackageName());
                forgetIntent.putExtra("url", AppConstant.getForgetPwdUrl());
                startActivity(forgetIntent);
                break;
            case R.id.tv_register:
                Intent intent = new Intent("com.draterio.android.insurance.webview");
                intent.setPackage(activityBase.getPackageName());
                intent.putExtra("url", AppConstant.getRegisterUrl());
                // Opened for a result so onActivityResult can log in with the registered
                // credentials.
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.tab_password:
                type = TAB_PASSWORD;
                //刷新页面
                switchView();
                // The tabs use different fields, so the button state must be re-evaluated after
                // switching.
                checkLoginTxt();
                break;
            case R.id.tab_ver_code:
                type = TAB_VER_CODE;
                //刷新页面
                switchView();
                checkLoginTxt();
                break;
            case R.id.btn_ver_code:
                // An SMS code is requested only for a phone number that passes the format check.
                if (!isMoblie(et_phone_num)) {
                    showResultInfo("手机号不合法");
                    return;
                }
                setMsgCaptcha();
                break;
            case R.id.sd_img_code:
                setImageCaptcha();
                break;
        }
    }

    // 判断手机格式是否正确
    public boolean isMoblie(EditText phone_num) {
        String phone = phone_num.getText().toString().trim();
        return StringUtils.isMobileNO(phone);
    }

    private void setMsgCaptcha() {
        final String mobile = et_phone_num.getText().toString().trim();
        String imageCapcha = et_img_code.getText().toString().trim();

        //启动计时器
        restart(btn_ver_code);

        dataControl.getMsgCode(mobile, imageCapcha, new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errorCode, String message, Object dataResult, Object extra) {
                // A callback with a null dataResult is ignored, so the countdown keeps running in
                // that case.
                if (dataResult != null) {
                    if (errorCode == 0) {
                        refreshCode();
                    } else {
                        //取消计时
                        cancelTime();
                        //显示验证码
                        handleLoginResult(errorCode);
                        showResultInfo(message);
                    }
                }
            }
        });
    }

    //验证码短信
    public void refreshCode() {
        showResultInfo("短信验证码已发送");
    }


    /**
     * 显示验证码
     *
     */
    private void setImageCaptcha() {

        String job = etjobnumber.getText().toString().trim();

        // The target image view is chosen by type when the callback runs, not when the request is
        // made.
        dataControl.getImageCaptcha(new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errorCode, String message, Object dataResult, Object extra) {
                if (dataResult != null) {
                    if (type == TAB_PASSWORD) {
                        sdvImgCode.setImageBitmap((Bitmap) dataResult);
                    } else {
                        sd_img_code.setImageBitmap((Bitmap) dataResult);
                    }
                }
            }
        });
    }


    /**
     * 登陆密码显示或隐藏
     */
    private void toggleSeePwd() {
        // Switches between masked and plain text and swaps the eye icon to match the new state.
        if (isSeePwd) {
            etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivSeePwd.setImageResource(R.mipmap.icon_login_pwd_eye_close);
        } else {
            etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivSeePwd.setImageResource(R.mipmap.icon_login_pwd_eye_open);
        }

        Editable ea = etPassWord.getText();
        // Puts the cursor back at the end of the password after the transformation changes.
        Selection.setSelection(ea, ea.length());
        isSeePwd = !isSeePwd;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer touch the button after the screen is
        // destroyed.
        timer.cancel();
    }

    /**
     * 关闭页面时隐藏软键盘
     */
    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard using the job number field's window token.
        inputMethodManager.hideSoftInputFromWindow(etjobnumber.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK the same way the action bar back item does.
        close();
        super.onBackPressed();
    }

    private void close() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onLostFocus(View v) {

    }

    //编辑框内容改变触发
    @Override
    public void onTextChanged(CharSequence s) {
        checkLoginTxt();
    }

    //检测文本改变时，登录按钮是否可以被单击
    private void checkLoginTxt() {

        // Example: job "abc" and password "123456" enable the button; if returnCode is 1000203 or
        // 1000206, a captcha of "12" disables it again until it has four characters. Code 1000418
        // does not affect this tab.
        if (type == TAB_PASSWORD) {
            String phone_num = etjobnumber.getText().toString().trim();
            String pwd = etPassWord.getText().toString().trim();
            String imgcode = etImgCodevalue.getText().toString().trim();

            if (!Utils.isEmpty(phone_num) && pwd.length() >= MINLENGTH_PASSWORD) {
                setBtloginClick(true);
                if (returnCode == 1000206 || returnCode == 1000203) {
                    if (imgcode.length() != MAXLENGTH_IMGCODE) {
                        setBtloginClick(false);
                    } else setBtloginClick(true);
                }
            } else setBtloginClick(false);
        } else {
            String phone_num = et_phone_num.getText().toString().trim();
            String imgCode = et_img_code.getText().toString().trim();
            String ver_code = et_ver_code.getText().toString().trim();

            String formatTel = Utils.formatTel(phone_num);
            // Phone and SMS code must both be non-empty; after code 1000418 the image captcha must
            // also be exactly four characters.
            if (!Utils.isEmpty(phone_num) && !Utils.isEmpty(ver_code)) {
                setBtloginClick(true);
                if (returnCode == 1000418) {
                    if (imgCode.length() != MAXLENGTH_IMGCODE) {
                        setBtloginClick(false);
                    } else setBtloginClick(true);
                }
            } else setBtloginClick(false);
            // The field is rewritten only when the formatted number differs from what was typed.
            if (!phone_num.equals(formatTel)) {
                refresh_Phone(formatTel);
            }
        }
    }

    /**
     * Posts the update to the UI thread and puts the cursor after the last character.
     */
    public void refresh_Phone(final String formatTel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                et_phone_num.setText(formatTel);
                et_phone_num.setSelection(formatTel.length());
            }
        });
    }

    //设置登陆按钮是否可以单击
    private void setBtloginClick(boolean isClick) {
        // The enabled state and the orange or gray background always change together.
        int resId = isClick ? R.drawable.bg_btn_login_orange : R.drawable.bg_btn_login_gray;
        tvLogin.setEnabled(isClick);
        Drawable lDrawable = ContextCompat.getDrawable(mActivity, resId);
        tvLogin.setBackground(lDrawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed return from any request is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 注册返回后,设置用户名,并直接登录
        if (requestCode == REQUEST_REGISTER && data != null) {
            String loginname = data.getStringExtra("loginname");
            String password = data.getStringExtra("password");
            // Auto-login runs only when both extras are present and non-empty; otherwise the
            // fields are left as they were.
            if (loginname != null && password != null && !loginname.isEmpty() && !password.isEmpty()) {
                etjobnumber.setText(loginname);
                etPassWord.setText(password);
                userLogin();
            }
        }
    }
}
