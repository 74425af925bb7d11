package com.za.hook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands around the WebView factory provider: every call goes on to the real provider, and each
 * WebViewProvider it creates is wrapped with a HookHandler, so page loads are reported.
 */
public class ProxyHandle implements InvocationHandler {

    private final Object provider;

    public ProxyHandle(Object provider) {
        this.provider = provider;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(provider, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        if ("createWebView".equals(method.getName()) && result != null) {
            Class<?> webViewProvider = Class.forName("android.webkit.WebViewProvider");
            return Proxy.newProxyInstance(webViewProvider.getClassLoader(),
                    new Class[]{webViewProvider}, new HookHandler(result));
        }
        return result;
    }
}
