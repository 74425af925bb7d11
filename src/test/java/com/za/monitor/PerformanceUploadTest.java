/*
 * Feeds requests through the OkHttpHooker and NetworkMonitor entry points directly, calling them
 * as the woven code would, and checks both what reaches the performance upload and what the hooks
 * retain. One test sends thirty-one requests and expects an upload of thirty NET entries, another
 * checks that a refused connection's exception passes through both OkHttp hook forms and that an
 * unsent HttpEngine is rejected, and the last checks that the hooks' report maps shrink once
 * finished requests can be collected.
 */
package com.za.monitor;

import static com.za.ZaTests.SERVER;
import static com.za.ZaTests.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.za.ZaTests;
import com.za.deviceinfo.EventManager;
import com.za.zastatistics.ZAStatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ConnectException;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.http.HttpEngine;

/** J34: requests measured by the woven OkHttp and HttpURLConnection hooks reach the performance upload. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceUploadTest {

    @After
    public void tearDown() {
        ZaTests.stopHooks();
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(false);
    }

    @Test
    public void thirtyEntriesFlushAsGzipJsonWithoutTheFilteredRequests() throws Exception {
        ZaTests.startSdk();
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(true);
        // With this filter set, the text/plain request below is absent from the upload while the
        // other thirty requests are present.
        Monitor.getInstance().setFilter(1);
        // Flushes earlier performance data first; the post awaited below must hold exactly thirty
        // entries.
        EventManager.getInstance().flushAppPerData();
        ZaTests.waitUntil(() -> EventManager.getInstance().getIp() != null); // the start's own lookup is done
        EventManager.getInstance().getAutoPointInfo().setClient_ip("");
        // A unique path prefix identifies this run's entries in the upload.
        String tag = "/za-perf-" + System.nanoTime();
        // what the weaver puts in place of chain.proceed(request)
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request())).build();
        client.newCall(new Request.Builder().url(SERVER + tag + "/text").header("Content-Type", "text/plain").build())
                .execute().body().close();
        // One HttpURLConnection request through the NetworkMonitor hooks; its entry is expected in
        // the upload but is left out of the ip check.
        NetworkMonitor.getResponseCode(NetworkMonitor.openConnection(new URL(SERVER + tag + "/conn")));
        // Twenty-nine more calls bring the counted entries to 1 + 29 = 30 once the text request is
        // filtered, the count the test expects to trigger the upload.
        for (int i = 0; i < 29; i++) {
            client.newCall(new Request.Builder().url(SERVER + tag + "/" + i).build()).execute().body().close();
        }

        JsonObject post = ZaTests.await("perf", p -> p.toString().contains(tag));
        JsonArray net = post.getAsJsonArray("NET");
        assertEquals(30, net.size());
        assertFalse(post.toString().contains(tag + "/text"));
        assertTrue(post.toString().contains(tag + "/conn"));
        for (JsonElement e : net) {
            if (!str(e.getAsJsonObject(), "url").endsWith("/conn")) {
                assertEquals("127.0.0.1(P:C)", str(e.getAsJsonObject(), "ip"));
            }
        }
    }

    @Test
    public void aFailedRequestKeepsItsErrorThroughTheHooks() {
        ZaTests.startSdk();
        // Port 1 on localhost is expected to refuse the connection, giving a ConnectException.
        Request refused = new Request.Builder().url("http://127.0.0.1:1/").build();
        OkHttpClient proceed = new OkHttpClient.Builder()
                .addInterceptor(chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request())).build();
        // The chain-and-request form rethrows the original exception type.
        assertThrows(ConnectException.class, () -> proceed.newCall(refused).execute());
        // The interceptor-and-chain form, here wrapping an interceptor that only proceeds.
        OkHttpClient intercept = new OkHttpClient.Builder().addInterceptor(chain -> OkHttpHooker
                .hookCallProceedOk3dot2(c -> c.proceed(c.request()), chain)).build();
        assertThrows(ConnectException.class, () -> intercept.newCall(refused).execute());
        // An engine that was never sent: the single-argument hook throws IllegalStateException for
        // it.
        HttpEngine unsent = new HttpEngine(proceed, refused, false, false, false, null, null, null);
        assertThrows(IllegalStateException.class, () -> OkHttpHooker.hookCallProceedOk3dot2(unsent));
    }

    @Test
    public void theHooksLetGoOfFinishedRequests() throws Exception {
        ZaTests.startSdk();
        String tag = "/za-gone-" + System.nanoTime();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request())).build();
        for (int i = 0; i < 10; i++) {
            client.newCall(new Request.Builder().url(SERVER + tag + "/" + i).build()).execute().body().close();
            NetworkMonitor.getResponseCode(NetworkMonitor.openConnection(new URL(SERVER + tag + "/conn" + i)));
        }
        // Static maps in which the hooks keep per-request reports, read reflectively.
        Map<?, ?> calls = ReflectionHelpers.getStaticField(OkHttpHooker.class, "reportContainer");
        Map<?, ?> conns = ReflectionHelpers.getStaticField(NetworkMonitor.class, "reportContainer");
        // Up to five GC rounds 100 ms apart, stopping early once both maps are empty.
        for (int i = 0; i < 5 && calls.size() + conns.size() > 0; i++) {
            System.gc();
            Thread.sleep(100);
        }
        // Each map must hold fewer entries than the ten requests made, so at least some finished
        // requests were released.
        assertTrue(calls.size() < 10 && conns.size() < 10);
    }
}
