/*
 * Tests the battery cooldown pages. The temperature comes from the sticky battery broadcast, and
 * the cooldown page passes it to the cooling page. The cooling page plays its cup animation and
 * then its main one, saves the time and temperature to prefs, and opens the success page. A
 * 120-second limit after the last cooling sends the user between the cooldown page and the waiting
 * page. The page helpers open, run, seconds, text and secondsOf come from
 * BatteryHealthyActivityTest. Each test starts with no recent cooling, a saved temperature of
 * 36.5℃ and a battery at 41.5℃.
 */
package vip.qufenqian.crayfish.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vip.qufenqian.crayfish.power.BatteryHealthyActivityTest.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lib.common.core.util.PrefsUtil;
import lib.power.core.notify.PowerNotificationHelper;
import testsupport.AppTestCase;
import vip.qufenqian.powernurser.R;

public class BatteryCoolDownActivityTest extends AppTestCase {
    /**
     * These prefs hold the time of the last cooling in milliseconds and the temperature it ended
     * at.
     */
    static final String TIME = "LATEST_BATTERY_COOLING_TIME";
    static final String TEMPERATURE = "LATEST_BATTERY_COOLING_TEMPERATURE";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A time of 0 puts the last cooling far in the past, so the cooldown page opens instead of
        // sending the user on.
        PrefsUtil.putLong(app, TIME, 0L);
        PrefsUtil.putFloat(app, TEMPERATURE, 36.5f);
        // 415 tenths gives the 41.5℃ the cooldown page shows; the waiting page shows the saved
        // 36.5℃.
        battery(80, 415, 4200, 500, 3000);
    }

    static String started(Activity activity) {
        // The next started activity is taken off the queue, so a second call returns the one after
        // it or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void warningOpensCoolDownWhoseButtonStartsCooling() {
        // the temperature warning's click opens the page
        PowerNotificationHelper.handleClick(app, 1);
        // The click comes from no activity, so the page it opens is taken from the application's
        // shadow.
        Activity page = open(BatteryCoolDownActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("41.5℃", text(page, R.id.temperatureTv));

        page.findViewById(R.id.coolDownBtn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BatteryCoolingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(41.5f, next.getFloatExtra("temperature", 0), 0.01);
        float lower = next.getFloatExtra("newTemperature", 99);
        // The target is 1.0 to 2.9 degrees lower: 41.5 − 2.9 = 38.6 and 41.5 − 1.0 = 40.5.
        assertTrue(lower >= 38.6f && lower <= 40.5f);
        assertTrue(page.isFinishing());
    }

    @Test
    public void coolingPlaysCupThenMainThenSavesAndShowsSuccess() {
        BatteryCoolingActivity cooling = (BatteryCoolingActivity) open(BatteryCoolingActivity.class,
                new Intent(app, BatteryCoolingActivity.class).putExtra("temperature", 38.3f).putExtra("newTemperature", 36.5f));
        View panel = cooling.findViewById(R.id.statusPnl);
        // the animation files load on a background thread
        waitFor(() -> {
            run(16);
            return cooling.cupAnimView.isAnimating();
        });
        assertEquals(View.GONE, panel.getVisibility());
        // Back is ignored while the cup animation plays, so the page stays open.
        cooling.onBackPressed();
        assertFalse(cooling.isFinishing());

        waitFor(() -> {
            run(16);
            return !cooling.cupAnimView.isAnimating();
        });
        assertTrue(cooling.mainAnimView.isAnimating());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("38.3℃", text(cooling, R.id.infoTv));
        // Nothing is saved until the main animation has run.
        assertEquals(0, PrefsUtil.getLong(app, TIME));

        // After 2.5 s of frames the text shows the new temperature. By then the time and
        // temperature are saved, the page is finishing, and the success page has been started.
        run(2500);
        assertEquals("36.5℃", text(cooling, R.id.infoTv));
        assertTrue(PrefsUtil.getLong(app, TIME) > 0);
        assertEquals(36.5f, PrefsUtil.getFloat(app, TEMPERATURE, 0), 0.01);
        assertTrue(cooling.isFinishing());
        Activity success = open(BatteryCoolDownSuccessActivity.class, shadowOf(cooling).getNextStartedActivity());
        assertEquals("手机温度已降至36.5℃", text(success, R.id.infoTv1));
        // The ad container's first child is tagged with the slot name it was loaded for.
        assertEquals("cooling_getreward_feed", ((ViewGroup) success.findViewById(R.id.ad_container)).getChildAt(0).getTag());
    }

    @Test
    public void coolDownWithin120sWaitsThenGoesBack() {
        // A cooling 30 s ago is inside the 120 s limit, which leaves 90 s, shown as 01:30.
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 30_000);
        Activity page = open(BatteryCoolDownActivity.class, null);
        assertTrue(page.isFinishing());
        Activity wait = open(BatteryCoolDownWaitingActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("当前温度：36.5℃", text(wait, R.id.infoTv1));
        // 01:30, less the seconds the pages took to start (the app reads the wall clock)
        String line = text(wait, R.id.infoTv2);
        // secondsOf reads the mm:ss in the first five characters.
        int left = secondsOf(line);
        assertTrue(left <= 90 && left > 60);
        seconds(1);
        line = text(wait, R.id.infoTv2);
        assertEquals(left - 1, secondsOf(line));
        assertEquals(" 后可以再次降温", line.substring(5));

        // After left − 1 more seconds the full wait has passed. The countdown then gives way to a
        // two-second notice, and the cooldown page starts only after that.
        seconds(left - 1);
        assertEquals("2秒后自动前往降温页面...", text(wait, R.id.infoTv2));
        assertNull(started(wait));
        seconds(2);
        assertEquals(BatteryCoolDownActivity.class.getName(), started(wait));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void bothPagesHoldTheWaitTo120Seconds() {
        // 121 s after a cooling: the page shows, and the wait page sends the user straight on
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 121_000);
        Activity page = open(BatteryCoolDownActivity.class, null);
        assertFalse(page.isFinishing());
        Activity wait = open(BatteryCoolDownWaitingActivity.class, null);
        assertEquals(BatteryCoolDownActivity.class.getName(), started(wait));
        assertTrue(wait.isFinishing());

        // 120 s: both keep the user waiting
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 120_000);
        page = open(BatteryCoolDownActivity.class, null);
        assertEquals(BatteryCoolDownWaitingActivity.class.getName(), started(page));
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 120_000);
        wait = open(BatteryCoolDownWaitingActivity.class, null);
        assertFalse(wait.isFinishing());
        assertEquals("2秒后自动前往降温页面...", text(wait, R.id.infoTv2));
    }

    @Test
    public void countdownKeepsItsFiveCharacters() {
        // a cooling stamped ahead of a clock set back since: the wait tops out at 99:59
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() + 7_200_000);
        Activity wait = open(BatteryCoolDownWaitingActivity.class, null);
        assertEquals("99:59 后可以再次降温", text(wait, R.id.infoTv2));
        seconds(1);
        assertEquals("99:59 后可以再次降温", text(wait, R.id.infoTv2));
    }

    @Test
    public void lowBatteryWarningOpensSuperPowerSaver() {
        // Case 0 of the click opens the super power saver page, with a title and a visible back
        // button.
        PowerNotificationHelper.handleClick(app, 0);
        Activity page = open(SuperPowerSaverActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("超级省电", text(page, R.id.toolbar_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.toolbar_back).getVisibility());
    }
}
