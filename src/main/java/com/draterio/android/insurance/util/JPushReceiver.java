package com.draterio.android.insurance.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draterio.android.insurance.activity.MainActivity;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens a push notification the user taps: its extras' "msgUrl" goes to MainActivity, which shows it.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) return;
        Intent main = new Intent(context, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            main.putExtra("msgUrl", new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("msgUrl"));
        } catch (Exception e) {
            // no extras: just open the app
        }
        context.startActivity(main);
    }
}
