/*
 * Lazily created singleton that gives typed get and put access to the private preferences file
 * "minetro". Every call reaches the file through AppConfig.appContext. Each put uses apply, so a
 * read made right after it already sees the new value in memory.
 */
package com.minetro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.minetro.common.AppConfig;

// 偏好存储：应用的 SharedPreferences
public class Prefs {
    private static Prefs instance;

    public static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    // 每次都从当前的应用上下文取，应用上下文更换后仍然有效
    private SharedPreferences prefs() {
        // AppConfig.appContext is dereferenced here, so it must be set before any get or put.
        return AppConfig.appContext.getSharedPreferences("minetro", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background without reporting a
        // result.
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
