package lib.app.main.util;

import android.content.Context;

import java.util.Locale;

import lib.common.core.util.PrefsUtil;

public class SpUtils {

    /**
     * Always five characters, "mm:ss": 119 gives "01:59"; past 99:59 it stays there.
     */
    public static String formatSeconds(long seconds) {
        long value = Math.max(0, Math.min(seconds, 99 * 60 + 59));
        return String.format(Locale.US, "%02d:%02d", value / 60, value % 60);
    }

    /**
     * True when the expiry time stored under the key has passed, or none is stored.
     */
    public static boolean isExpired(Context context, String key) {
        return System.currentTimeMillis() >= PrefsUtil.getLong(context, key);
    }

    /**
     * Stores an expiry time the given number of hours from now.
     */
    public static void setExpireTime(Context context, String key, int hours) {
        PrefsUtil.putLong(context, key, System.currentTimeMillis() + hours * 3600 * 1000L);
    }
}
