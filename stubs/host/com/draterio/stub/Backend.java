// Stand-in (test host side): part of the backend stand-in that replaces the app's server and the analytics SDK's servers.
package com.draterio.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (and, through the same port, the time server and the
 * analytics SDK's servers, see {@link Analytics}): a small HTTP server on 127.0.0.1 with its own
 * users, sessions, captchas, SMS codes, tokens and files. It replaces the real backend, which is
 * not available here. Started once per JVM by {@link #ensureStarted()}, which sets the system
 * property draterio.server to its address. Its state is read over HTTP under /stub/... (tests must
 * not read static fields: Robolectric may load this class more than once).
 */
public class Backend {
    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class User {
        String loginName, password, alias, tag, userType = "1", money = "0.00";
        int unread;
    }

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();      // token -> login name
    private static final Map<String, String> captchas = new HashMap<>();    // session -> captcha
    private static final Map<String, Integer> loginFails = new HashMap<>(); // login name -> fails
    private static final Map<String, String> smsCodes = new HashMap<>();    // phone -> code
    private static final Set<String> smsSent = new HashSet<>();
    private static String lastCaptcha = "";
    private static String versionName = "1.0.0";
    private static int versionCode = 1;

    public static synchronized void ensureStarted() {
        if (System.getProperty("draterio.server") != null) return;
        System.setProperty("java.awt.headless", "true");
        addUser("13800138000", "abc123456", "9999.00", 3);
        addUser("zhangsan", "123456", "100.50", 0);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.setProperty("draterio.server", "http://127.0.0.1:" + server.getAddress().getPort());
            System.out.println("[backend] listening on " + System.getProperty("draterio.server"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static User addUser(String name, String password, String money, int unread) {
        User u = new User();
        u.loginName = name;
        u.password = password;
        u.alias = "alias_" + name;
        u.tag = "tag_user";
        u.money = money;
        u.unread = unread;
        users.put(name, u);
        return u;
    }

    /** One request: path, merged query and form parameters, raw body, session id. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new HashMap<>();
        byte[] body;
        String sid;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!path.startsWith("/manager/") && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";\\s*")) {
                    if (c.startsWith("SID=")) sid = c.substring(4);
                }
            }
            if (sid == null) {
                sid = UUID.randomUUID().toString();
                ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                if (!params.containsKey(k)) params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        void send(int status, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(data);
                }
            }
            ex.close();
        }

        void json(Object o) throws IOException {
            send(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        void html(String title, String body) throws IOException {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3>" + body + "</body></html>";
            send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            synchronized (Backend.class) {
                if (!Analytics.handle(c) && !app(c) && !pages(c) && !stub(c)) {
                    if (c.path.equals("/")) c.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                    else c.send(404, "text/plain", ("no such path " + c.path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> profile(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.loginName);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("loginName", u.loginName);
        m.put("alias", u.alias);
        m.put("tag", u.tag);
        m.put("userType", u.userType);
        return m;
    }

    /** The captcha of this session matches; either way it is used up. */
    private static boolean captchaOk(Call c, String code) {
        String expected = captchas.remove(c.sid);
        return expected != null && expected.equalsIgnoreCase(code);
    }

    /** The app's JSON API. */
    private static boolean app(Call c) throws IOException {
        User me = users.get(tokens.get(c.p("token")));
        switch (c.path) {
            case "/user/login": {
                String name = c.p("loginName");
                int fails = loginFails.getOrDefault(name, 0);
                User u = users.get(name);
                if (fails > 0 && !captchaOk(c, c.p("imgCode"))) {
                    c.json(envelope(1000206, "图形验证码错误", null));
                } else if (u == null || !u.password.equals(c.p("password"))) {
                    loginFails.put(name, fails + 1);
                    c.json(envelope(1000203, "用户名或密码错误", null));
                } else {
                    loginFails.remove(name);
                    c.json(envelope(0, "登录成功", profile(u)));
                }
                return true;
            }
            case "/string/img": {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 4; i++) sb.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
                lastCaptcha = sb.toString();
                captchas.put(c.sid, lastCaptcha);
                c.json(envelope(0, "", java.util.Base64.getEncoder().encodeToString(Files.captcha(lastCaptcha))));
                return true;
            }
            case "/user/genMsgAuthCode": {
                String phone = c.p("loginName");
                boolean login = "4".equals(c.p("msgType"));
                if (!phone.matches("1[3-9]\\d{9}")) {
                    c.json(envelope(1000401, "手机号不合法", null));
                } else if (!users.containsKey(phone)) {
                    c.json(envelope(1000404, "该手机号未注册", null));
                } else if (login && smsSent.contains(phone) && !captchaOk(c, c.p("imgCode"))) {
                    c.json(envelope(1000418, "请输入正确的图形验证码", null));
                } else {
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    smsCodes.put(phone, code);
                    smsSent.add(phone);
                    // The code goes only to standard output, and no text message is sent; tests
                    // read it back through /stub/sms, which returns the stored code for that
                    // phone.
                    System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
                    c.json(envelope(0, "短信验证码已发送", null));
                }
                return true;
            }
            case "/user/code/login": {
                String phone = c.p("loginName");
                String code = smsCodes.remove(phone);
                if (code == null || !code.equals(c.p("securityCode")) || !users.containsKey(phone)) {
                    smsSent.add(phone);
                    c.json(envelope(1000418, "短信验证码错误，请重新获取", null));
                } else {
                    c.json(envelope(0, "登录成功", profile(users.get(phone))));
                }
                return true;
            }
            case "/loginuser/loginout":
            case "/check/token":
                if (me == null) {
                    c.json(envelope(1000401, "登录已失效", null));
                } else {
                    if (c.path.equals("/loginuser/loginout")) tokens.remove(c.p("token"));
                    c.json(envelope(0, "", me.loginName));
                }
                return true;
            case "/message/countMessage":
            case "/finance/getTotalMoney":
                if (me == null) c.json(envelope(1000401, "请先登录", null));
                else c.json(envelope(0, "", c.path.startsWith("/message") ? (Object) me.unread : me.money));
                return true;
            case "/version/queryLatestVersionRecord": {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("versionName", versionName);
                v.put("versionCode", versionCode);
                v.put("downloadUrl", server() + "/files/app.apk");
                v.put("description", "版本 " + versionName);
                c.json(envelope(0, "", v));
                return true;
            }
            default:
                if (c.path.startsWith("/files/")) {
                    byte[] data = Files.file(c.path.substring(7));
                    if (data == null) c.send(404, "text/plain", new byte[0]);
                    else c.send(200, Files.type(c.path), data);
                    return true;
                }
                return false;
        }
    }

    static String server() {
        return System.getProperty("draterio.server");
    }

    /** Web pages: home, register and forgotten password. */
    private static boolean pages(Call c) throws IOException {
        boolean post = "POST".equals(c.ex.getRequestMethod());
        switch (c.path) {
            case "/mobile/index.html":
                c.html("首页", "<p><a href=\"javascript:DraterioApp.appLogin('onLogin','')\">登录</a></p>"
                        + "<p><a href=\"javascript:DraterioApp.appLogout()\">退出</a></p>"
                        + "<p><a href=\"javascript:DraterioApp.openPDFWithUrl('保单','" + server() + "/files/doc.pdf')\">保单</a></p>"
                        + "<p id=\"msg\"></p><script>function onLogin(t,r){document.getElementById('msg').innerText=t?'已登录':'未登录';}"
                        + "function onMsgClick(){location.href='/mobile/index.html#msg';}"
                        + "function onFortuneClick(){location.href='/mobile/index.html#fortune';}</script>");
                return true;
            case "/mobile/register.html": {
                String name = c.p("loginName"), pwd = c.p("password");
                if (post && !name.isEmpty() && pwd.length() >= 6 && !users.containsKey(name)) {
                    addUser(name, pwd, "0.00", 0);
                    c.html("注册成功", "<script>window.DraterioApp&&DraterioApp.login(" + GSON.toJson(name) + ","
                            + GSON.toJson(pwd) + ",'','');</script>");
                } else {
                    c.html("注册", (post ? "<p>注册失败：用户已存在或密码少于6位</p>" : "")
                            + "<form method=\"post\"><input name=\"loginName\" placeholder=\"手机号\">"
                            + "<input name=\"password\" type=\"password\" placeholder=\"密码\"><button>注册</button></form>");
                }
                return true;
            }
            case "/mobile/forgetPwd.html": {
                String name = c.p("loginName");
                String code = smsCodes.get(name);
                if (post && users.containsKey(name) && code != null && code.equals(c.p("securityCode"))
                        && c.p("password").length() >= 6) {
                    smsCodes.remove(name);
                    users.get(name).password = c.p("password");
                    c.html("密码已重置", "<p>请返回登录</p>");
                } else {
                    c.html("忘记密码", (post ? "<p>验证码错误</p>" : "") + "<form method=\"post\">"
                            + "<input name=\"loginName\" id=\"n\" placeholder=\"手机号\"><button type=\"button\" onclick=\""
                            + "fetch('/user/genMsgAuthCode?msgType=2&loginName='+document.getElementById('n').value,{method:'POST'})\">"
                            + "获取验证码</button><input name=\"securityCode\" placeholder=\"验证码\">"
                            + "<input name=\"password\" type=\"password\" placeholder=\"新密码\"><button>提交</button></form>");
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Inspection and settings for tests and the start. */
    private static boolean stub(Call c) throws IOException {
        switch (c.path) {
            case "/stub/sms": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("phone", c.p("phone"));
                m.put("code", smsCodes.get(c.p("phone")));
                c.json(m);
                return true;
            }
            case "/stub/captcha":
                c.json(java.util.Collections.singletonMap("code", lastCaptcha));
                return true;
            case "/stub/version":
                // without code= a new name counts one version up
                if (!c.p("code").isEmpty()) versionCode = Integer.parseInt(c.p("code"));
                else if (!c.p("name").equals(versionName)) versionCode++;
                versionName = c.p("name");
                c.json(envelope(0, "", versionName));
                return true;
            default:
                return false;
        }
    }
}
