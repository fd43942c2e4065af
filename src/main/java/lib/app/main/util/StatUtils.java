package lib.app.main.util;

import android.content.Context;

import core.track.EventTracker;

/**
 * Sends a named event, such as a page shown or a button pressed.
 */
public class StatUtils {

    public static void trackEvent(Context context, String event) {
        trackEvent(event);
    }

    public static void trackEvent(String event) {
        EventTracker.create(event).send();
    }
}
