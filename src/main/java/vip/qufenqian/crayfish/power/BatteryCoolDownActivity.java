/*
 * Reads the last cooling time from preferences to choose between the wait page and this one. It
 * then derives a promised lower temperature from the monitored battery reading and hands both
 * values to the cooling page.
 */
package vip.qufenqian.crayfish.power;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Random;

import core.battery.BatteryMonitor;
import lib.common.core.util.PrefsUtil;
import lib.device.battery.event.BatteryInfo;
import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

/**
 * Shows the battery's temperature and starts a cooling run. Within 120 seconds of the last run
 * it sends the user to the wait page instead.
 */
public class BatteryCoolDownActivity extends BaseActivity {
    public static final long WAIT_SECONDS = 120;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer division drops the fraction, so 120.9 seconds counts as 120 and still redirects.
        long elapsed = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "LATEST_BATTERY_COOLING_TIME")) / 1000;
        if (elapsed <= WAIT_SECONDS) {
            startActivity(new Intent(this, BatteryCoolDownWaitingActivity.class));
            // Finishing removes this page from the back stack, so Back from the wait page does not
            // return to it.
            finish();
            return;
        }
        setContentView(R.layout.battery_activity_battery_cooldown);
        setupToolbar("手机降温", null, 0, true, 0);

        BatteryInfo info = BatteryMonitor.getInstance().getStatus();
        // With no battery status yet, the temperature falls back to 0.
        float temperature = info == null ? 0 : info.getTemperature();
        // The run promises 1.0 to 2.9 ℃ less, kept to one decimal.
        float newTemperature = Math.round((temperature - 1 - new Random().nextInt(20) / 10f) * 10) / 10f;
        setTitleById(R.id.temperatureTv, String.format(Locale.getDefault(), "%.1f℃", temperature));
        findViewById(R.id.coolDownBtn).setOnClickListener(v -> {
            startActivity(new Intent(this, BatteryCoolingActivity.class)
                    .putExtra("temperature", temperature)
                    .putExtra("newTemperature", newTemperature));
            // The page closes once the cooling page is started.
            finish();
        });
    }
}
