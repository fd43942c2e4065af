package core.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.device.battery.event.BatteryInfo;
import lib.device.battery.event.BatteryListener;

/**
 * Follows the ACTION_BATTERY_CHANGED broadcast and hands each reading to its listeners.
 */
public class BatteryMonitor extends BroadcastReceiver {
    public static final BatteryMonitor INSTANCE = new BatteryMonitor();

    public final List<BatteryListener> listeners = new CopyOnWriteArrayList<>();
    public volatile BatteryInfo status;

    public static BatteryMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registers for the broadcast; its sticky intent gives the first reading at once.
     */
    public void start(Context context) {
        Intent sticky = context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            onReceive(context.getApplicationContext(), sticky);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        status = BatteryInfo.from(context, intent);
        for (BatteryListener listener : listeners) {
            listener.onBatteryChanged(status);
        }
    }

    /**
     * The last reading, or null before the first broadcast.
     */
    public BatteryInfo getStatus() {
        return status;
    }

    /**
     * Like the sticky broadcast, a new listener is handed the last reading at once.
     */
    public void addListener(BatteryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (status != null) {
                listener.onBatteryChanged(status);
            }
        }
    }

    public void removeListener(BatteryListener listener) {
        listeners.remove(listener);
    }
}
