/*
 * Drives LoginActivity under Robolectric through password login, SMS-code login with an image
 * captcha, login handed back from the register web page, and the login button's enable rules,
 * checking results against the HTTP server at AppConstant.getServer(). Each test that logs in
 * first creates a user through the register endpoint, then types into fields and clicks views by
 * id. type and click drain the main looper so the activity's reactions run before the next
 * assertion. Network answers arrive on other threads, so waitUntil polls a condition while idling
 * the looper. captcha and sms read the codes the server currently expects from its /stub
 * endpoints, so a test can enter them as a user would.
 */
package com.draterio.android.insurance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.datacontrol.AppDataControl;
import com.draterio.android.insurance.jsonbean.UserProfile;
import com.draterio.android.insurance.webview.WebPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** J5 password login, J6 SMS-code login, J7 register result: LoginActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh, resumed activity, and
     * every helper reads its views from it.
     */
    private LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @Test
    public void rightPasswordLogsInAndKeepsTheProfile() throws Exception {
        // A fresh name per run keeps tests from colliding with users created earlier.
        String name = register();
        type(R.id.etjobnumber, name);
        type(R.id.etPassWord, "secret1");
        click(R.id.tv_login);
        // Finishing is the activity's sign of a successful login; the request is asynchronous, so
        // it is polled.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = AppManager.getAppDataControl().getUserProfile().getToken();
        // The token the app kept must be one the server accepts, answering with code 0.
        assertTrue(http("/check/token?token=" + token, null).contains("\"code\":0"));
        // A new AppDataControl over the application shows what was stored, separate from the
        // instance AppManager holds.
        UserProfile stored = new AppDataControl(RuntimeEnvironment.getApplication()).getUserProfile();
        assertEquals(name, stored.getLoginName());
        assertEquals(token, stored.getToken());
        assertEquals("alias_" + name, stored.getAlias());

        // logout ends the session on the server; the name stays for the next login screen
        AppManager.getAppDataControl().logout();
        // The local login state drops at once, while the server-side session ends later, hence the
        // wait that follows.
        assertFalse(AppManager.getAppDataControl().isUserLogined());
        // Polls until the token check no longer answers 0 and answers with code 1000401.
        waitUntil(() -> http("/check/token?token=" + token, null).contains("1000401"));
        // A new login screen must prefill the name field with the last login name even after
        // logout.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(name, ((TextView) next.findViewById(R.id.etjobnumber)).getText().toString());
    }

    @Test
    public void wrongPasswordAsksForTheCaptchaThenLogsIn() throws Exception {
        String name = register();
        type(R.id.etjobnumber, name);
        type(R.id.etPassWord, "wrong12");
        click(R.id.tv_login);
        // The captcha row is looked up now; its visibility is checked only after the server's
        // answer has arrived.
        View captcha = login.findViewById(R.id.ll_imgCode);
        // A loaded BitmapDrawable in the captcha image is the sign that the failed login and the
        // captcha fetch have both completed.
        waitUntil(() -> ((ImageView) login.findViewById(R.id.sdv_imgCode)).getDrawable() instanceof BitmapDrawable);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, captcha.getVisibility());
        type(R.id.etPassWord, "secret1");
        // With the captcha row shown, "ABC" keeps the button disabled, while the code fetched from
        // the server enables it.
        type(R.id.et_imgCodevalue, "ABC");
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        type(R.id.et_imgCodevalue, captcha());
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
        click(R.id.tv_login);
        waitUntil(login::isFinishing);
        assertEquals(name, AppManager.getAppDataControl().getUserProfile().getLoginName());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        // nextInt(89999999) gives 0 to 89999998, so the suffix spans 10000000 to 99999998 and the
        // phone always has 11 digits, e.g. "13910000000".
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        register(phone);
        // Switching to the SMS tab loads the image captcha, which is awaited before any code
        // request.
        click(R.id.tab_ver_code);
        waitUntil(() -> ((ImageView) login.findViewById(R.id.sd_img_code)).getDrawable() instanceof BitmapDrawable);
        TextView getCode = login.findViewById(R.id.btn_ver_code);
        // Seven digits are rejected locally with a toast, and the code button stays enabled since
        // no request went out.
        type(R.id.et_phone_num, "1391234");
        click(R.id.btn_ver_code);
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        // The space after the prefix is dropped by the field, as the next assertion shows.
        type(R.id.et_phone_num, phone.substring(0, 3) + " " + phone.substring(3));
        assertEquals(phone, ((TextView) login.findViewById(R.id.et_phone_num)).getText().toString());
        click(R.id.btn_ver_code);
        assertFalse(getCode.isEnabled());
        waitUntil(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // a wrong code asks for the image captcha (1000418), which the next code request then needs
        type(R.id.et_ver_code, "000000".equals(sms(phone)) ? "111111" : "000000");
        ImageView image = login.findViewById(R.id.sd_img_code);
        // The current bitmap is kept to detect its replacement by reference.
        Object first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        click(R.id.tv_login);
        // The wrong code makes the app fetch a new captcha image, so a different Bitmap object
        // shows the answer has been handled.
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != first);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_imgCode_c).getVisibility());
        type(R.id.et_img_code, "AB");
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        type(R.id.et_img_code, captcha());
        // Requests a new SMS code, now with the typed image captcha.
        click(R.id.btn_ver_code);
        waitUntil(() -> sms(phone) != null);
        type(R.id.et_ver_code, sms(phone));
        click(R.id.tv_login);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, AppManager.getAppDataControl().getUserProfile().getLoginName());
    }

    @Test
    public void registerPageLoginLogsInWithTheNewCredentials() throws Exception {
        String name = register();
        click(R.id.tv_register);
        // The register link opens a page for a result under REQUEST_REGISTER, with a url extra
        // pointing at the register page.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_REGISTER, started.requestCode);
        assertTrue(started.intent.getStringExtra("url").contains("mobile/register"));
        // the register page's answer to the form calls DraterioApp.login(name, password, '', '')
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(started.intent)).setup().get();
        WebPages.bridge(page).login(name, "secret1", "", "");
        waitUntil(page::isFinishing);
        // Hands the page's result code and intent back to LoginActivity as onActivityResult, after
        // which it logs in and finishes.
        shadowOf(login).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitUntil(login::isFinishing);
        assertEquals(name, AppManager.getAppDataControl().getUserProfile().getLoginName());
    }

    @Test
    public void loginButtonFollowsTheFieldRules() {
        View button = login.findViewById(R.id.tv_login);
        // A valid-length password alone leaves the button off while the name is empty.
        type(R.id.etPassWord, "123456");
        assertFalse(button.isEnabled());
        type(R.id.etjobnumber, "someone");
        // With a name set, five password characters leave the button off and six turn it on.
        type(R.id.etPassWord, "12345");
        assertFalse(button.isEnabled());
        type(R.id.etPassWord, "123456");
        assertTrue(button.isEnabled());

        // In SMS mode the button needs both a phone number and a non-empty code; "1234" is enough
        // here.
        click(R.id.tab_ver_code);
        type(R.id.et_phone_num, "13800138000");
        type(R.id.et_ver_code, "");
        assertFalse(button.isEnabled());
        type(R.id.et_ver_code, "1234");
        assertTrue(button.isEnabled());
    }

    /**
     * Setting text and then draining the looper lets text watchers and posted work update the
     * button before the caller checks it.
     */
    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each round so
     * callbacks posted from network threads run; the last check fails with "timed out".
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String register() {
        // Base 36 keeps names short, e.g. a nanoTime of 1295 gives "uzz".
        return register("u" + Long.toString(System.nanoTime(), 36));
    }

    /** What the register page's form does: a new user with the password secret1. */
    private static String register(String name) {
        // The form is posted as the register page would post it; success is judged by the answer
        // containing the DraterioApp.login call.
        assertTrue(http("/mobile/register.html", "loginName=" + name + "&password=secret1").contains("DraterioApp.login"));
        return name;
    }

    private static String captcha() {
        // The regex replaces the whole body with the code's word characters, e.g. {"code":"AB12"}
        // gives "AB12"; with no match the body comes back unchanged.
        return http("/stub/captcha", null).replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
    }

    private static String sms(String phone) {
        // Same extraction limited to digits; an unmatched body still starts with "{", and that
        // case is returned as null to mean no code yet.
        String code = http("/stub/sms?phone=" + phone, null).replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        return code.startsWith("{") ? null : code;
    }

    /**
     * Checked exceptions become an AssertionError so this can run inside BooleanSupplier lambdas
     * and still fail the test.
     */
    static String http(String path, String form) {
        try {
            return send(path, form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String send(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConstant.getServer() + path).openConnection();
        // With a form, setDoOutput and writing the body turn the request into a POST; without one
        // it stays a GET.
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A non-2xx status makes getInputStream throw, which http turns into a test failure.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
