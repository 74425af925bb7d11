/*
 * Immutable request parameter; name and value are fixed at construction, and either may be null,
 * since nothing checks them.
 */
package com.minofen.appbasemodule.net;

/**
 * 请求参数：名称与值
 */
public class ZANameValuePair {
    private final String name;
    private final String value;

    public ZANameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
