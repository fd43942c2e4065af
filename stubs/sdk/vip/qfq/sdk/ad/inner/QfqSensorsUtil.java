/*
 * Stand-in for the maker's SDK (analytics upload): it logs each event with its properties.
 */
package vip.qfq.sdk.ad.inner;

import android.util.Log;

import org.json.JSONObject;

public class QfqSensorsUtil {
    public static final String TAG = "QfqSensorsUtil";

    public static void track(String event, JSONObject properties) {
        Log.i(TAG, event + " " + properties);
    }
}
