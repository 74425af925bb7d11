/*
 * Builds a short toast from the application context rather than the caller's, so any Context can
 * be passed.
 */
package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.widget.Toast;

/** The app's toast; callers show it. */
public class MyToast {
    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }
}
