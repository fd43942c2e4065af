package app.core.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

    /**
     * Starts the screen on the activity's main thread; a finished activity starts nothing.
     */
    public static void startActivity(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }
}
