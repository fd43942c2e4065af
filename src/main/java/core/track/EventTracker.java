/*
 * Builds one analytics event through chained put calls; send then passes the name and the gathered
 * properties to QfqSensorsUtil.track.
 */
package core.track;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.sdk.ad.inner.QfqSensorsUtil;

/**
 * Collects the properties of one analytics event, then sends it.
 */
public class EventTracker {
    public final String name;
    public final JSONObject properties = new JSONObject();

    public EventTracker(String name) {
        this.name = name;
    }

    public static EventTracker create(String name) {
        return new EventTracker(name);
    }

    public EventTracker put(String key, Object value) {
        try {
            // A value JSONObject rejects, such as a non-finite number, is dropped after its trace
            // prints, and the chain continues.
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void send() {
        QfqSensorsUtil.track(name, properties);
    }
}
