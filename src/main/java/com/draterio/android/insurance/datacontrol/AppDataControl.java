/*
 * Runs the app's server calls and keeps the logged-in user's profile. Each public request method
 * fills a request item and hands it to send. send builds the URL and form parameters on the
 * calling thread, runs execute on a shared pool and posts the result back to the main thread.
 * There onResult updates the shared state first, and then the caller's callback runs. All requests
 * share one OkHttp client, and its in-memory cookie jar carries the session from call to call.
 */
package com.draterio.android.insurance.datacontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.datacontrol.requestitems.AppUpdateRequest;
import com.draterio.android.insurance.datacontrol.requestitems.ImageCaptchaRequest;
import com.draterio.android.insurance.datacontrol.requestitems.MessageNumRequest;
import com.draterio.android.insurance.datacontrol.requestitems.MsgAuthRequest;
import com.draterio.android.insurance.datacontrol.requestitems.TotalMoneyRequest;
import com.draterio.android.insurance.datacontrol.requestitems.UserLoginRequest;
import com.draterio.android.insurance.datacontrol.requestitems.UserLoginWithMsgRequest;
import com.draterio.android.insurance.datacontrol.requestitems.UserLogoutRequest;
import com.draterio.android.insurance.jsonbean.UserProfile;
import com.minofen.appbasemodule.net.ZAHttpResult;
import com.minofen.appbasemodule.net.ZANameValuePair;
import com.minofen.appbasemodule.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IAppDataControl 的实现：请求在线程池中用 OkHttp 发出（POST 表单，会话 cookie 保留，
 * 图形验证码与会话绑定），结果回到主线程。登录成功后用户资料存入 SharedPreferences。
 */
public class AppDataControl implements IAppDataControl {
    /**
     * The profile is stored as Gson JSON under KEY_PROFILE in this private preferences file.
     */
    private static final String PREFS = "user_profile";
    private static final String KEY_PROFILE = "profile";

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance shares at most three worker threads; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AppDataControl");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * One client per instance, so every request shares its cookie jar; a connect or read timeout
     * after 15 seconds ends in the network error path of execute.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new SessionCookieJar())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private UserProfile userProfile;

    public AppDataControl(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing stored, "{}" gives an empty profile, so getUserProfile has an object to
        // return before any login.
        userProfile = GsonUtil.gson.fromJson(prefs.getString(KEY_PROFILE, "{}"), UserProfile.class);
    }

    @Override
    public UserProfile getUserProfile() {
        return userProfile;
    }

    @Override
    public boolean isUserLogined() {
        String token = userProfile.getToken();
        return token != null && !token.isEmpty();
    }

    @Override
    public void logout() {
        // The logout request builds its parameters before the token is cleared, so it still
        // carries the token; the local logout does not wait for the server.
        send(new UserLogoutRequest(), null);
        userProfile.setToken(null);
        saveProfile(userProfile);
    }

    @Override
    public void userLogin(String loginName, String password, String imgCode, DataControlCallback callback) {
        UserLoginRequest request = new UserLoginRequest();
        request.loginName = loginName;
        request.password = password;
        request.imgCode = imgCode;
        send(request, callback);
    }

    @Override
    public void codeLogin(String phone, String securityCode, DataControlCallback callback) {
        UserLoginWithMsgRequest request = new UserLoginWithMsgRequest();
        request.loginName = phone;
        request.securityCode = securityCode;
        send(request, callback);
    }

    @Override
    public void getMsgCode(String mobile, String imgCode, DataControlCallback callback) {
        MsgAuthRequest request = new MsgAuthRequest();
        request.loginName = mobile;
        request.msgType = "4";
        // execute drops parameters whose value is null, so a null image code becomes an empty
        // string to keep the parameter in the form.
        request.imgCode = imgCode == null ? "" : imgCode;
        send(request, callback);
    }

    @Override
    public void getImageCaptcha(DataControlCallback callback) {
        send(new ImageCaptchaRequest(), callback);
    }

    @Override
    public void getTotalMoney(DataControlCallback callback) {
        send(new TotalMoneyRequest(), callback);
    }

    @Override
    public void getUnreadMsgNum(DataControlCallback callback) {
        send(new MessageNumRequest(), callback);
    }

    @Override
    public void getLatestVersion(DataControlCallback callback) {
        send(new AppUpdateRequest(), callback);
    }

    private void saveProfile(UserProfile profile) {
        prefs.edit().putString(KEY_PROFILE, GsonUtil.gson.toJson(profile)).apply();
    }

    /**
     * 地址和参数在调用线程生成，请求在线程池执行，结果在主线程处理并回调
     */
    private void send(final RequestBaseItem item, final DataControlCallback callback) {
        // The URL and parameters are built now, on the caller's thread, so they capture the token
        // as it is at call time.
        final String url = item.buildTargetUrl(AppConstant.getServer());
        final List<ZANameValuePair> params = new ArrayList<>();
        item.buildParams(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ZAHttpResult result = execute(item, url, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onResult runs before the callback, so a login callback already sees the
                        // saved profile.
                        onResult(item, result);
                        if (callback != null) {
                            callback.dataControlCallback(result.getErrNo(), result.getErrInfo(), result.getObj(), item);
                        }
                    }
                });
            }
        });
    }

    private void onResult(RequestBaseItem item, ZAHttpResult result) {
        // A login counts as successful only with errNo 0 and a data text. That text is parsed as
        // the new profile and saved; a failed login keeps the old profile.
        boolean isLogin = item instanceof UserLoginRequest || item instanceof UserLoginWithMsgRequest;
        if (isLogin && result.getErrNo() == 0 && result.getObj() != null) {
            userProfile = GsonUtil.gson.fromJson((String) result.getObj(), UserProfile.class);
            saveProfile(userProfile);
        }
        if (item instanceof MsgAuthRequest && result.getObj() == null) {
            // LoginActivity 只处理 returnObj 不为 null 的应答
            result.setObj("");
        }
    }

    private ZAHttpResult execute(RequestBaseItem item, String url, List<ZANameValuePair> params) {
        ZAHttpResult result = new ZAHttpResult();
        FormBody.Builder form = new FormBody.Builder();
        for (ZANameValuePair pair : params) {
            if (pair.getValue() != null) {
                form.add(pair.getName(), pair.getValue());
            }
        }
        try {
            Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
            // A non-2xx status becomes errNo itself, e.g. 500, so callers see it like a server
            // error code; the unread body is closed.
            if (!response.isSuccessful()) {
                response.body().close();
                result.setErrNo(response.code());
                result.setErrInfo("服务器错误（" + response.code() + "）");
                return result;
            }
            // The body text is stored first, and parseHttpResultBody then replaces it with the
            // envelope's code, msg and data.
            result.setObj(response.body().string());
            item.parseHttpResultBody(result);
        } catch (Exception e) {
            result.setErrNo(RequestBaseItem.ERR_NETWORK);
            result.setErrInfo("网络连接失败");
            result.setObj(null);
        }
        return result;
    }

    /** 内存中的会话 cookie */
    private static class SessionCookieJar implements CookieJar {
        /**
         * Both methods are synchronized because OkHttp calls them from whichever worker thread
         * runs the call.
         */
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            // A new cookie replaces any stored one with the same name, domain and path, so a
            // renewed session cookie does not pile up.
            for (Cookie cookie : list) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // Expired cookies are skipped; matches applies OkHttp's domain, path and secure
                // rules to the URL.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
