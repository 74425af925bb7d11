/*
 * Checks the start beacon (event 1) with its device, app and network fields, fragment page start
 * and end events, the page for a wrapped fragment, and a login account kept across a restart.
 * setUp starts the SDK, and tests that need different device state set it and call startSdk again.
 * tearDown undoes the hooks, resets the init tab activity to a name matching no screen and clears
 * FragmentFilterUtil.isInnerActivity, since the fragment test changes both.
 */
package com.za.zastatistics;

import static com.za.ZaTests.await;
import static com.za.ZaTests.event;
import static com.za.ZaTests.session;
import static com.za.ZaTests.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;

import com.draterio.android.insurance.fragment.SplashFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minofen.appbasemodule.ui.fragment.ChooseAreaAddressFragment;
import com.za.ZaTests;
import com.za.deviceinfo.EventManager;
import com.za.hook.ZAFragment;
import com.za.util.FragmentFilterUtil;
import com.za.visual.SDKLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** J28 start, J30 fragment pages, J31 identity. */
@RunWith(RobolectricTestRunner.class)
public class ZAStatisticsManagerTest {
    /**
     * A singleton shared across tests, which is why tearDown resets what the tests change on it.
     */
    private final ZAStatisticsManager za = ZAStatisticsManager.getInstance();

    @Before
    public void setUp() {
        ZaTests.startSdk();
    }

    @After
    public void tearDown() {
        ZaTests.stopHooks();
        za.initTabActivity("none");
        FragmentFilterUtil.isInnerActivity = false;
    }

    @Test
    public void initSendsTheStartEventWithTheDeviceAndLaterEventsCarryTheLookedUpIp() {
        JsonObject start = await("beacons", event(session(), 1));
        assertEquals(Build.MODEL, str(start, "device_model"));
        assertEquals("Android", str(start, "os"));
        assertEquals("draterio_insurance", str(start, "app_key"));
        assertEquals("official", str(start, "market_id"));
        assertEquals("com.draterio.android.insurance", str(start, "package_name"));
        // LTE comes from the network type that startSdk sets on the telephony shadow.
        assertEquals("LTE", str(start, "network"));

        // Waits for the IP lookup to finish; the custom point sent after it is expected to carry
        // the looked-up value.
        ZaTests.waitUntil(() -> "127.0.0.1(P:C)".equals(EventManager.getInstance().getIp()));
        za.setCustomPoint("after-ip");
        // A custom point goes out as event 97 with its text in extra_info.
        JsonObject custom = await("beacons", event(session(), 97));
        assertEquals("127.0.0.1(P:C)", str(custom, "client_ip"));
        assertEquals("after-ip", str(custom, "extra_info"));
    }

    @Test
    public void aThreeGConnectionAndTheNetworkLocationOfACoarseGrantAreRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the coarse grant, so the gps fix is expected to be passed over and the network fix
        // recorded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLongitude(provider.length()); // gps 3.0 (it needs the fine grant), network 7.0
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, fix);
        }
        // A second start after the new state, so the start beacon reflects UMTS and the location.
        ZaTests.startSdk();
        JsonObject start = await("beacons", event(session(), 1));
        // UMTS on a mobile connection is reported as 3g.
        assertEquals("3g", str(start, "access"));
        assertEquals("7.0", str(start, "longitude"));
    }

    @Test
    public void fragmentPagesSendStartAndEndExceptInTheInitActivity() {
        String session = session();
        SplashFragment fragment = new SplashFragment();
        // Outside the init activity, pageStart and pageEnd send events 95 and 94, both naming the
        // fragment class.
        za.pageStart(fragment);
        za.pageEnd(fragment);
        assertEquals(SplashFragment.class.getName(), str(await("beacons", event(session, 95)), "page_biz_id"));
        assertEquals(SplashFragment.class.getName(), str(await("beacons", event(session, 94)), "page_biz_id"));

        // From here on the log screen counts as the init tab activity, and it is also the current
        // screen.
        za.initTabActivity(SDKLogActivity.class.getName());
        Robolectric.buildActivity(SDKLogActivity.class).setup();
        ChooseAreaAddressFragment inInit = new ChooseAreaAddressFragment();
        za.pageStart(inInit);
        za.pageEnd(inInit);
        // A marker: once its event 97 is on the server, the loop below checks the beacons list.
        za.setCustomPoint("marker");
        await("beacons", event(session, 97));
        // No beacon in this session may name the fragment shown inside the init activity.
        for (JsonElement b : ZaTests.list("beacons")) {
            assertEquals(false, session.equals(str(b.getAsJsonObject(), "session_id"))
                    && ChooseAreaAddressFragment.class.getName().equals(str(b.getAsJsonObject(), "page_biz_id")));
        }
    }

    @Test
    public void aWrappedFragmentStartsAsItsOwnPageAndIsMadeAgainWithItsActivity() {
        String session = session();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A ListFragment wrapped in ZAFragment, added with commitNow so it attaches at once.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(new ZAFragment(new ListFragment()), "za").commitNow();
        // The page id is the wrapped ListFragment's class, not ZAFragment's.
        await("beacons", b -> event(session, 0).test(b) && ListFragment.class.getName().equals(str(b, "page_biz_id")));
        // Recreating the activity rebuilds its fragments; the test expects this to complete
        // without throwing.
        host.recreate();
    }

    @Test
    public void loginSendsEvent97AndTheAccountSurvivesARestartUntilLogout() {
        String user = "u" + System.nanoTime();
        // login sends event 97 with extra_info eventid:5 and the account id.
        za.login(user);
        JsonObject login = await("beacons", event(session(), 97));
        assertEquals("eventid:5", str(login, "extra_info"));
        assertEquals(user, str(login, "account_id"));

        // Clearing the singleton makes the next start build a fresh EventManager, as a restarted
        // app would; the account still appears in its start beacon, so it is kept outside that
        // instance.
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ZaTests.startSdk();
        assertEquals(user, str(await("beacons", event(session(), 1)), "account_id"));

        // After logout the same restart produces a start beacon with no account_id.
        za.logout();
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ZaTests.startSdk();
        assertNull(str(await("beacons", event(session(), 1)), "account_id"));
    }
}
