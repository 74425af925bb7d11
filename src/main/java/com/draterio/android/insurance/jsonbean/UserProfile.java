/*
 * Holds the logged-in user's data as Gson parses it from the login response and from the stored
 * copy. Only the token can be changed, and logout uses that to sign the user out.
 */
package com.draterio.android.insurance.jsonbean;

/**
 * 登录用户资料（登录应答的 data，Gson 解析）
 */
public class UserProfile {
    private String token;
    private String loginName;
    private String alias;
    private String tag;
    private String userType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getAlias() {
        return alias;
    }

    public String getTag() {
        return tag;
    }

    public String getUserType() {
        return userType;
    }
}
