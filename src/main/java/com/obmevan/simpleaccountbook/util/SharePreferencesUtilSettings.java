/*
 * Reads and writes int, boolean and string settings in one private preferences file named by
 * SETTINGS, opening it through the given Context on each call. Which overload runs depends on the
 * static type of the value or default passed in. Reading a key with a different type than it was
 * stored under makes SharedPreferences throw ClassCastException. Every write is saved with commit.
 */
package com.obmevan.simpleaccountbook.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtilSettings {
    public static final String SETTINGS = "Settings";

    /**
     * 这几个重载函数需要在调用的时候判断类型
     **/
    public static void putValue(Context context, String key, int value){
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread; its boolean success result is
        // ignored here.
        editor.commit();
    }

    public static void putValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getValue(Context context, String key, int defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static boolean getValue(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // DataUtil.backupDatabase reads the "folder" setting through this overload.
        return sharedPreferences.getString(key, defaultValue);
    }
}
