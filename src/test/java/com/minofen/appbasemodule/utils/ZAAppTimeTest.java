package com.minofen.appbasemodule.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/** J25: the app time is taken from the time server's Date header (the backend stand-in here). */
@RunWith(RobolectricTestRunner.class)
public class ZAAppTimeTest {
    @Test
    public void takesTimeFromServerDateHeader() throws Exception {
        ZAAppTime time = ZAAppTime.instance();
        time.syncAppTime();
        for (int i = 0; i < 200 && !time.isDateFaked(); i++) Thread.sleep(25);
        assertTrue(time.isDateFaked());

        long appTime = ZAAppTime.getDate().getTime();
        long serverDate = new URL(System.getProperty("draterio.server")).openConnection().getDate();
        assertEquals(0, appTime % 1000); // a Date header has whole seconds
        assertTrue(Math.abs(serverDate - appTime) <= 2000);
    }
}
