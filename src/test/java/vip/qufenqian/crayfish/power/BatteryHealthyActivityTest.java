/*
 * Tests the battery maintenance pages. The check animation rises and settles on the score, and the
 * repair ends at 100, saves the totals and opens the success page. A save under two minutes old
 * shows a countdown until the next check. The success page plays a reward video and then asks for
 * the maintenance award. The static helpers here drive the main looper a frame or a second at a
 * time, and BatteryCoolDownActivityTest uses them too. Each test starts with no cached health, no
 * save time, and a battery at 80%, 36.5℃, 4.20 V, 500 mA and 3000 mAh.
 */
package vip.qufenqian.crayfish.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.power.PowerSavingManager;
import lib.common.core.util.PrefsUtil;
import testsupport.AppTestCase;
import vip.qufenqian.crayfish.entities.power.BatteryHealth;
import vip.qufenqian.crayfish.view.BatteryHealthyProgressView;
import vip.qufenqian.powernurser.R;

public class BatteryHealthyActivityTest extends AppTestCase {
    static final String TIME = "LATEST_BATTERY_HEALTHY_TIME";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager's cached health is cleared so the page works from this test's prefs and not
        // from figures left by an earlier test.
        PowerSavingManager.INSTANCE.batteryHealth = null;
        PrefsUtil.putLong(app, TIME, 0L);
        battery(80, 365, 4200, 500, 3000);
    }

    // frame by frame: one long idleFor skips the frames
    static void run(long millis) {
        // Time goes in 16 ms steps, so it is rounded up: run(100) takes 7 steps, which is 112 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    // a second at a time, like the countdowns
    static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Activity open(Class<? extends Activity> page, Intent intent) {
        // setup() takes the page through create, start and resume, and a null intent lets
        // Robolectric build a default one. The frame that follows lets first animations begin.
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        run(16);
        return activity;
    }

    @Test
    public void checkThenRepairSavesAndOpensSuccessPage() {
        // saved long ago: 3 runs, 12.5 hours so far
        PrefsUtil.putString(app, "LATEST_BATTERY_HEALTHY_SCORE_INFO", "60,20,25.0,3,12.5");
        // The last two fields of the record are the run count and the total hours shown below.
        Activity activity = open(BatteryHealthyActivity.class, null);
        BatteryHealth health = PowerSavingManager.INSTANCE.batteryHealth;
        assertEquals("电池保养", text(activity, R.id.toolbar_title));
        assertEquals("3次", text(activity, R.id.totalCountTv));
        assertEquals("12.5小时", text(activity, R.id.totalLifeTv));
        ViewGroup rows = activity.findViewById(R.id.batteryInfoPnl);
        assertEquals(8, rows.getChildCount());
        String[] values = {"80%", "500mA", "4.20V", "36.5℃"};
        for (int i = 0; i < 4; i++) {
            // The values sit in children 1, 3, 5 and 7: 4200 mV shows as 4.20V and 365 tenths as
            // 36.5℃.
            assertEquals(values[i], ((TextView) rows.getChildAt(2 * i + 1).findViewById(R.id.descTv)).getText().toString());
        }
        BatteryHealthyProgressView progress = activity.findViewById(R.id.batteryProgress);
        TextView status = activity.findViewById(R.id.statusTv);
        assertEquals(health.score, progress.progress, 0.01);

        // the check climbs to 100 and falls back to the score
        run(3500);
        assertEquals(health.score, progress.progress, 0.01);
        // The hours are the lifespan cut down to a whole number, for example 25.7 gives "25". This
        // age is in the 20–30 hour band, so whole hours are what the page shows.
        String hours = String.valueOf((int) health.lifespan);
        assertEquals("一键延长" + hours + "小时", status.getText().toString());

        // the repair ends at 100, saves and leaves
        status.performClick();
        run(3500);
        assertEquals(100, progress.progress, 0.01);
        assertTrue(activity.isFinishing());
        BatteryHealth saved = PowerSavingManager.INSTANCE.getBatteryHealth();
        // The stored 3 runs become 4, and the new lifespan is added to the stored 12.5 hours.
        assertEquals(4, saved.totalHealthyCount);
        assertEquals(health.lifespan + 12.5f, saved.totalLifespan, 0.01);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryHealthySuccessActivity.class.getName(), next.getComponent().getClassName());
        Activity success = open(BatteryHealthySuccessActivity.class, next);
        assertEquals("共修复了" + health.problemCount + "项问题", text(success, R.id.infoTv1));
        assertEquals("可令电池寿命提升" + hours + "小时", text(success, R.id.infoTv2));
        assertEquals("maintain_getreward_feed", ((ViewGroup) success.findViewById(R.id.ad_container)).getChildAt(0).getTag());
    }

    @Test
    public void waitAfterSaveCountsDownThenChecksAgain() {
        // A save 1 s old leaves 119 s, shown as 01:59.
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 1000);
        Activity activity = open(BatteryHealthyActivity.class, null);
        View panel = activity.findViewById(R.id.statusFinishedPnl);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // 01:59, less the seconds the page took to start (the app reads the wall clock)
        int left = secondsOf(text(activity, R.id.statusFinishedTv));
        assertTrue(left <= 119 && left > 60);
        seconds(1);
        assertEquals(left - 1, secondsOf(text(activity, R.id.statusFinishedTv)));

        // idleFor does not move the wall clock the app reads: put the save where it is at the end
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 125_000);
        // After one second the text showed left − 1, so left − 2 more seconds bring it to 00:01.
        seconds(left - 2);
        assertEquals("00:01", text(activity, R.id.statusFinishedTv));
        // The last tick hides the panel and starts a new check. With the save now 125 s old, that
        // check falls in the 90–97 band.
        seconds(1);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("检测中...", text(activity, R.id.statusTv));
        int score = PowerSavingManager.INSTANCE.batteryHealth.score;
        assertTrue(score >= 90 && score <= 97);
    }

    static int secondsOf(String mmss) {
        // For example, "01:59" gives 1 × 60 + 59 = 119.
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3, 5));
    }

    @Test
    public void rewardPlaysVideoThenRequestsMaintenanceAward() {
        Activity page = open(BatteryHealthySuccessActivity.class, new Intent(app, BatteryHealthySuccessActivity.class)
                .putExtra("problemCount", "3").putExtra("life", "1"));
        View button = page.findViewById(R.id.rewardBtn);
        button.performClick();
        AlertDialog video = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("激励视频 maintain_reward", shadowOf(video).getTitle().toString());
        // closed before its end: no award
        video.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The positive button counts as watching to the end, so the reward button hides and the
        // award request goes to the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(View.GONE, button.getVisibility());
        // page type 2 is the maintenance award: mission 6, 30 coins
        waitFor(() -> "+30金币".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(1, server.missions.get(5).completionCount);
    }

    @Test
    public void totalOpensUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under this locale 12.5 would be written 12,5. The record still has to be read from its
        // commas, and the total still has to show with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            PrefsUtil.putString(app, "LATEST_BATTERY_HEALTHY_SCORE_INFO", "60,20,25.0,3,12.5");
            assertEquals("12.5小时", text(open(BatteryHealthyActivity.class, null), R.id.totalLifeTv));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void lifespanTextIsWholeFromOneHourAndOneDecimalBelow() {
        // the 2–5 min band gives 0.5–1.0 hours
        PrefsUtil.putLong(app, TIME, System.currentTimeMillis() - 200_000);
        assertEquals("一键延长1小时", extendText(1.0f));
        assertEquals("一键延长0.5小时", extendText(0.5f));
    }

    String extendText(float lifespan) {
        // a score within the band is kept with its figures
        BatteryHealth health = new BatteryHealth();
        health.score = 95;
        health.problemCount = 3;
        health.lifespan = lifespan;
        PowerSavingManager.INSTANCE.batteryHealth = health;
        Activity activity = open(BatteryHealthyActivity.class, null);
        // The check animation must finish before the status text shows the extend offer.
        run(3500);
        return text(activity, R.id.statusTv);
    }
}
