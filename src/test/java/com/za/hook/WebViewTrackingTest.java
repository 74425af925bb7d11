/*
 * Checks that a page loaded through a hooked WebView provider produces an H5 page event. The test
 * installs proxies of the hidden WebViewFactoryProvider and WebViewProvider interfaces as the
 * factory's provider instance, starts the SDK so it can replace that instance, then calls
 * createWebView and loadUrl on whatever the factory now holds, recording the URLs that reach the
 * inner proxy. tearDown clears the static field so later tests do not see the proxy.
 */
package com.za.hook;

import static com.za.ZaTests.await;
import static com.za.ZaTests.event;
import static com.za.ZaTests.session;
import static com.za.ZaTests.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.draterio.android.insurance.webview.ZAWebView;
import com.za.ZaTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * J33. Robolectric's WebView never asks WebViewFactory for its provider, so a plain provider stands in
 * for the system's, and the test makes the call WebView makes on a device: createWebView, then loadUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTrackingTest {
    /**
     * Hidden framework class, reached by name through reflection because it is not public API.
     */
    private static final String FACTORY = "android.webkit.WebViewFactory";

    @After
    public void tearDown() throws Exception {
        ZaTests.stopHooks();
        ReflectionHelpers.setStaticField(Class.forName(FACTORY), "sProviderInstance", null);
    }

    @Test
    public void aPageLoadedInAZAWebViewSendsAnH5PageEvent() throws Exception {
        Class<?> providerType = Class.forName("android.webkit.WebViewProvider");
        Class<?> factoryType = Class.forName("android.webkit.WebViewFactoryProvider");
        Class<?> access = Class.forName("android.webkit.WebView$PrivateAccess");
        List<String> loaded = new ArrayList<>();
        // Inner provider: records every loadUrl argument and returns null for every call.
        Object webProvider = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{providerType},
                (p, m, a) -> {
                    if (m.getName().equals("loadUrl")) loaded.add((String) a[0]);
                    return null;
                });
        // Factory proxy: createWebView hands out the recording provider, every other method
        // returns null.
        Object system = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{factoryType},
                (p, m, a) -> m.getName().equals("createWebView") ? webProvider : null);
        // Set before the SDK starts so the start finds a provider to wrap.
        ReflectionHelpers.setStaticField(Class.forName(FACTORY), "sProviderInstance", system);
        ZAWebView view = new ZAWebView(ZaTests.startSdk()); // the start hooks the provider
        // Read back after the start, so this may be the SDK's wrapper rather than the proxy set
        // above.
        Object hooked = ReflectionHelpers.getStaticField(Class.forName(FACTORY), "sProviderInstance");
        // The same call a device WebView makes, with a PrivateAccess built for this view; the
        // returned provider is what the rest of the test drives.
        Object provider = factoryType.getMethod("createWebView", WebView.class, access)
                .invoke(hooked, view, access.getDeclaredConstructor(WebView.class).newInstance(view));
        // The nanoTime fragment makes the URL unique, so beacons from earlier runs against the
        // same server cannot match.
        String url = ZaTests.SERVER + "/mobile/index.html#" + System.nanoTime();
        providerType.getMethod("loadUrl", String.class).invoke(provider, url);

        await("beacons", b -> event(session(), 0).test(b) && url.equals(str(b, "page_biz_id")));
        assertTrue(loaded.contains(url));
        // The first URL the inner provider received is a javascript: URL, sent ahead of the page
        // itself.
        assertTrue(loaded.get(0).startsWith("javascript:"));

        // the app calls back into the page with a javascript: load; the next page's ref is still the page
        providerType.getMethod("loadUrl", String.class).invoke(provider, "javascript:cbLogin('token','/order')");
        String next = url + "-next";
        providerType.getMethod("loadUrl", String.class).invoke(provider, next);
        // The javascript: callback in between did not become the referring page: the next page's
        // ref1 is still url.
        assertEquals(url, str(await("beacons", b -> next.equals(str(b, "page_biz_id"))), "ref1_biz_id"));
    }
}
