/*
 * Declares the app's server requests and profile access; results come back through
 * DataControlCallback.
 */
package com.draterio.android.insurance.datacontrol;

import com.draterio.android.insurance.jsonbean.UserProfile;

/**
 * 数据控制：用户资料与服务端请求。回调都在主线程执行。
 */
public interface IAppDataControl {

    interface DataControlCallback {
        /**
         * errNo is 0 on success and otherwise holds a server code, an HTTP status or a negative
         * RequestBaseItem code. returnObj is the response data, and exObject is the request item
         * that was sent.
         */
        void dataControlCallback(int errNo, String errInfo, Object returnObj, Object exObject);
    }

    /** 当前用户资料，不为 null */
    UserProfile getUserProfile();

    boolean isUserLogined();

    /** 退出登录：清除 token，保留登录名 */
    void logout();

    void userLogin(String loginName, String password, String imgCode, DataControlCallback callback);

    void codeLogin(String phone, String securityCode, DataControlCallback callback);

    /** 短信验证码；成功和失败时 returnObj 都不为 null */
    void getMsgCode(String mobile, String imgCode, DataControlCallback callback);

    /** 图形验证码，returnObj 为 Bitmap */
    void getImageCaptcha(DataControlCallback callback);

    void getTotalMoney(DataControlCallback callback);

    void getUnreadMsgNum(DataControlCallback callback);

    /** 最新版本记录（AppUpdateRequest），returnObj 为 data 的 JSON 文本 */
    void getLatestVersion(DataControlCallback callback);
}
