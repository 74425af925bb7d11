package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush Android SDK's JPushInterface (cn.jiguang.sdk:jpush, not served by any
 * registry here). It keeps the alias and tags the app hands it, in place of the push server, and
 * names the broadcast the SDK sends when the user opens a notification (ACTION_NOTIFICATION_OPENED,
 * with the message's extras as a JSON string in EXTRA_EXTRA).
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<String>();

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(filterValidTags(newTags));
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
    }

    /** Drops null and empty tags. */
    public static Set<String> filterValidTags(Set<String> tagSet) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tagSet == null) return valid;
        for (String tag : tagSet) {
            if (tag != null && tag.trim().length() > 0) valid.add(tag.trim());
        }
        return valid;
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
    }
}
