/*
 * Reads and writes typed values in one private SharedPreferences file named power_saver. Each call
 * looks the file up again. Writes use apply, so the in-memory value changes at once while saving
 * to disk happens asynchronously.
 */
package lib.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static final String NAME = "power_saver";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // A key never stored reads as 0.
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        // A key holding another type makes getLong throw ClassCastException instead of returning
        // the default.
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
