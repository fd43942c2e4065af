package lib.device.battery.event;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.Locale;

/**
 * One reading of the battery: the level in percent, the current drawn in mA, the full capacity
 * in mAh, the voltage in mV and the temperature in ℃. A figure the device does not report is 0.
 */
public class BatteryInfo {
    public float level;
    public int current;
    public int capacity;
    public int voltage;
    public float temperature;

    /**
     * Reads the ACTION_BATTERY_CHANGED intent, and the current and the charge counter from the
     * BatteryManager.
     */
    public static BatteryInfo from(Context context, Intent intent) {
        BatteryInfo info = new BatteryInfo();
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        info.level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100f / scale : 0;
        info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager != null) {
            // Both are reported in micro units; Integer.MIN_VALUE means not supported.
            int currentNow = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            info.current = currentNow == Integer.MIN_VALUE ? 0 : Math.abs(currentNow) / 1000;
            int chargeCounter = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            if (chargeCounter > 0 && info.level > 0) {
                // The charge left in µAh at this level gives the full capacity in mAh.
                info.capacity = Math.round(chargeCounter / (10f * info.level));
            }
        }
        return info;
    }

    public float getLevel() {
        return level;
    }

    public int getCurrent() {
        return current;
    }

    public int getCapacity() {
        return capacity;
    }

    public float getTemperature() {
        return temperature;
    }

    public String getLevelText() {
        return String.format(Locale.getDefault(), "%.0f%%", level);
    }

    public String getCurrentText() {
        return current + "mA";
    }

    public String getVoltageText() {
        return String.format(Locale.getDefault(), "%.2fV", voltage / 1000f);
    }

    public String getTemperatureText() {
        return String.format(Locale.getDefault(), "%.1f℃", temperature);
    }
}
