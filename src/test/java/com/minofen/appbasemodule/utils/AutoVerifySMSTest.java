/*
 * Registers AutoVerifySMS against a fake SMS content provider, fires a change notification on the
 * inbox URI and checks that the listener receives the digits from the message body. The provider
 * answers every query with one fixed row whose body the test sets beforehand, so the code under
 * test reads that row once it sees the change.
 */
package com.minofen.appbasemodule.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J24: the code is read from the newest unread SMS that holds the keys. */
@RunWith(RobolectricTestRunner.class)
public class AutoVerifySMSTest {
    /** The SMS inbox: one unread message. */
    public static class SmsProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the body
         * before triggering the read.
         */
        static String body;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor takes the caller's projection as its columns, so the six row values are
            // matched by position and the query has to ask for exactly six columns, otherwise
            // addRow throws.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "10690000", body, 0, 0, "1700000000000"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void readsCodeAfterSecondKey() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        SmsProvider.body = "【多荟保】您的验证码:123456，5分钟内有效";
        List<String> codes = new ArrayList<>();
        new AutoVerifySMS(RuntimeEnvironment.getApplication()).registerListenSMS(codes::add);

        // Notifying the inbox URI wakes any observer registered for it; idling the main looper
        // then runs the callbacks posted there before the assertions.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        // The result is 123456 alone; the later digit 5 in the body is not part of it.
        assertEquals("123456", codes.get(0));
    }
}
