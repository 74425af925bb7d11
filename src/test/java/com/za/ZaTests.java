package com.za;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.za.deviceinfo.EventManager;
import com.za.hook.PointInstrumentation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the SDK as the app does after its permissions, and reads what the backend stand-in received. */
public final class ZaTests {
    public static final String SERVER = System.getProperty("draterio.server");

    /** The app's start (MainActivity after its permissions), on a phone with an LTE network. */
    public static Application startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        EventManager.getInstance().getAutoPointInfo().setClient_ip(null);
        // set on a device; HookUtil finds the app's ActivityThread through it
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
        AppBaseApplication.initAppData(app);
        return app;
    }

    /** Puts Robolectric's own instrumentation back (it finishes it after each test), and its null thread field. */
    public static void stopHooks() {
        Object thread = RuntimeEnvironment.getActivityThread();
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", null);
        Object ins;
        while ((ins = ReflectionHelpers.getField(thread, "mInstrumentation")) instanceof PointInstrumentation) {
            ReflectionHelpers.setField(thread, "mInstrumentation", ReflectionHelpers.getField(ins, "mBase"));
        }
    }

    public static String session() {
        return EventManager.getInstance().getAutoPointInfo().getSession_id();
    }

    /** A beacon of this session with this event id. */
    public static Predicate<JsonObject> event(String session, int eventId) {
        return b -> session.equals(str(b, "session_id")) && b.get("event_id").getAsInt() == eventId;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The first entry of /stub/{what} (beacons, perf, visual) that matches, waited for up to 15 s. */
    public static JsonObject await(String what, Predicate<JsonObject> match) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; pause()) {
            for (JsonElement e : list(what)) {
                if (e.isJsonObject() && match.test(e.getAsJsonObject())) return e.getAsJsonObject();
            }
        }
        fail("nothing matching at /stub/" + what);
        return null;
    }

    public static void waitUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); pause()) {
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    public static JsonArray list(String what) {
        try (InputStream in = new URL(SERVER + "/stub/" + what).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run what the SDK's threads posted to it. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
