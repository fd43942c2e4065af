/*
 * Exposes a JavaScript entry point for a web page hosted in a fragment. openActivity maps a fixed
 * set of names to activity launches through ActivityUtil, while the name "bottomTab" posts a
 * TabSwitchEvent carrying param on the default EventBus. The host activity is captured once, at
 * construction, and held weakly. Every call first checks that it is still alive.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import app.core.util.ActivityUtil;

import vip.qufenqian.crayfish.power.BatteryCoolDownActivity;
import vip.qufenqian.crayfish.power.BatteryHealthyActivity;
import vip.qufenqian.crayfish.power.DailyMissionListActivity;
import vip.qufenqian.crayfish.power.SuperPowerSaverActivity;

public class JsBridge {

    /**
     * Weak so the bridge does not keep the activity from being collected; get() returns null once
     * it has been.
     */
    public WeakReference<Activity> activityRef;

    public JsBridge(Fragment fragment) {
        activityRef = new WeakReference<>(fragment.getActivity());
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * True when the fragment had no activity at construction, the activity was collected, or it is
     * finishing or destroyed.
     */
    public boolean isActivityUnavailable() {
        return activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed() || activityRef.get().isFinishing();
    }

    @JavascriptInterface
    public void openActivity(String activityName, String param) {
        // Unknown names fall through the switch and do nothing, and any exception from a launch or
        // a post is swallowed.
        if (isActivityUnavailable() || TextUtils.isEmpty(activityName)) {
            return;
        }
        try {
            switch (activityName) {
                case "BatteryHealthyActivity":
                    ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), BatteryHealthyActivity.class));
                    break;
                case "BatteryCoolDownActivity":
                    ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), BatteryCoolDownActivity.class));
                    break;
                case "SuperPowerSaverActivity":
                    ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), SuperPowerSaverActivity.class));
                    break;
                case "DailyMissionListActivity":
                    ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), DailyMissionListActivity.class));
                    break;
                case "bottomTab":
                    EventBus.getDefault().post(new TabSwitchEvent(param));
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
