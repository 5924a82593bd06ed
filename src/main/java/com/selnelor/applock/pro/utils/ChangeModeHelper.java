/*
 * Saves and reads one int mode in the private "config_mode" preferences under the key "mode".
 */
package com.selnelor.applock.pro.utils;

import android.content.Context;

public class ChangeModeHelper {
    private static String Mode = "mode";

    public static void setChangeMode(Context context, int mode) {
        // apply writes asynchronously.
        context.getSharedPreferences("config_mode", Context.MODE_PRIVATE).edit().putInt(Mode, mode).apply();
    }

    /**
     * Falls back to AppMode.Dark's value when no mode has been saved yet.
     */
    public static int getChangeMode(Context context) {
        return context.getSharedPreferences("config_mode", Context.MODE_PRIVATE).getInt(Mode, AppMode.Dark.getValue());
    }
}
