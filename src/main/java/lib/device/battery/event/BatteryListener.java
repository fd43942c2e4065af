/*
 * Receives each battery reading BatteryMonitor dispatches, and the last one at once when added.
 */
package lib.device.battery.event;

public interface BatteryListener {
    void onBatteryChanged(BatteryInfo info);
}
