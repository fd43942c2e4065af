package lib.power.core.notify;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import app.memory.MemoryUtil;
import app.power.PowerSavingManager;
import core.battery.BatteryMonitor;
import lib.common.core.util.PrefsUtil;
import lib.device.battery.event.BatteryInfo;
import lib.power.core.saving.PowerSavingListener;
import vip.qufenqian.crayfish.power.BatteryCoolDownActivity;
import vip.qufenqian.crayfish.power.BatteryHealthyActivity;
import vip.qufenqian.crayfish.power.SuperPowerSaverActivity;
import vip.qufenqian.powersaver.MainActivity;

/**
 * Picks the battery warning to show and handles a click on it.
 */
public class PowerNotificationHelper {
    public static final String LATEST_CLICK_WARNING_VIEW_TIME = "LATEST_CLICK_WARNING_VIEW_TIME";
    public static final long QUIET_MILLIS = 5 * 60 * 1000;

    /**
     * The running notification service, told to redraw after a click.
     */
    public static PowerSavingListener service;

    /**
     * -1 for none, else the first that applies: 0 level under 20 %, 1 temperature over 40 ℃,
     * 2 battery health below 100, 3 memory low. With quietAfterClick, no warning shows within 5
     * minutes of the last click on one.
     */
    public static int getWarningType(Context context, boolean quietAfterClick) {
        if (quietAfterClick && System.currentTimeMillis() - PrefsUtil.getLong(context, LATEST_CLICK_WARNING_VIEW_TIME) < QUIET_MILLIS) {
            return -1;
        }
        BatteryInfo info = BatteryMonitor.getInstance().getStatus();
        if (info != null && info.getLevel() < 20) {
            return 0;
        }
        if (info != null && info.getTemperature() > 40) {
            return 1;
        }
        if (PowerSavingManager.INSTANCE.getBatteryHealth().score < 100) {
            return 2;
        }
        ActivityManager.MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo(context);
        if (memoryInfo.lowMemory) {
            return 3;
        }
        return -1;
    }

    public static void markClicked(Context context, int type) {
        PrefsUtil.putLong(context, LATEST_CLICK_WARNING_VIEW_TIME, System.currentTimeMillis());
    }

    /**
     * Opens the page that deals with the warning, and lets the notification go back to normal.
     */
    public static void handleClick(Context context, int type) {
        Class<?> page;
        switch (type) {
            case 0:
                page = SuperPowerSaverActivity.class;
                break;
            case 1:
                page = BatteryCoolDownActivity.class;
                break;
            case 2:
                page = BatteryHealthyActivity.class;
                break;
            case 3:
                page = MainActivity.class;
                break;
            default:
                return;
        }
        markClicked(context, type);
        context.startActivity(new Intent(context, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (service != null) {
            service.onStateChanged();
        }
    }
}
