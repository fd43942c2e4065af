/*
 * Shows the battery-maintenance layout under a toolbar titled 电池保养; when its host is this
 * activity, BatteryHealthyFragment closes it after a run instead of redrawing itself.
 */
package vip.qufenqian.crayfish.power;

import android.os.Bundle;

import androidx.annotation.Nullable;

import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

public class BatteryHealthyActivity extends BaseActivity {

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity_battery_healthy);

        setupToolbar("电池保养", null, 0, true, 0);
    }
}
