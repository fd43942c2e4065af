/*
 * Keeps the running application in a static field for getInstance, then starts battery monitoring
 * and the foreground service.
 */
package vip.qufenqian.crayfish.application;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import core.battery.BatteryMonitor;
import vip.qufenqian.crayfish.power.PowerSaverService;

public class MyApplication extends Application {
    public static MyApplication instance;

    /**
     * Returns null until onCreate has run, since the field is set only there.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BatteryMonitor.getInstance().start(this);
        // The service keeps the battery notification up; nothing else starts it.
        ContextCompat.startForegroundService(this, new Intent(this, PowerSaverService.class));
    }
}
