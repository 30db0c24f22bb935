/*
 * Static helpers the screens share. Cached values live in one private SharedPreferences file
 * reached through the application context, so every context, or none through Tawjeeh.getApp, sees
 * the same values. Toasts and error logs are thin wrappers, and text fields are read trimmed.
 */
package com.elvinor.tawgeehadmin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.elvinor.tawgeehadmin.Tawjeeh;

/**
 * The app's cached values (one preferences file), toasts, logging and text field helpers.
 */
public class Utils {

    private static final String PREFERENCES = "tawjeeh";
    private static final String TAG = "Tawjeeh";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void cacheString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is seen at once by the next
        // getCachedString.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getCachedString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * Goes through Tawjeeh.getApp, so it only works after the Application's onCreate has run.
     */
    public static String getCachedString(String key, String defaultValue) {
        return getCachedString(Tawjeeh.getApp(), key, defaultValue);
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * type tells the kind of message (1 success, 2 warning, 3 error, 5 information); a plain
     * toast shows them alike.
     */
    public static void showShortToast(Context context, String message, int type) {
        // type is not used here, so every kind of message shows as the same short toast.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void logE(String message) {
        Log.e(TAG, message);
    }

    public static boolean isEmpty(EditText editText) {
        return getText(editText).isEmpty();
    }

    public static String getText(EditText editText) {
        // Trimmed, so a field holding only spaces counts as empty in isEmpty.
        return editText.getText().toString().trim();
    }
}
